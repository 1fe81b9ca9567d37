/*
 * Reads a stored text value as a boolean: only "True", in any letter case, gives true, and null
 * gives false.
 */
package uk.co.dalsanor.constructionskillsbase;

public class SQLiteDatabaseUtils {
    public static boolean getBoolean(String value){
        boolean out = false;
        if(value != null){
            if(value.equalsIgnoreCase("True")){
                out = true;
            }
        }
        return out;
    }
}
