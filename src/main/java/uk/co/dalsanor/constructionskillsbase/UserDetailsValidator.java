/*
 * Checks whether a name equals the getName of any type in the given list, using exact
 * case-sensitive matching; an unknown name gives false.
 */
package uk.co.dalsanor.constructionskillsbase;

import java.util.List;

public class UserDetailsValidator {


    public List<? extends ICandidateType> allTypes;

    public UserDetailsValidator(List<? extends ICandidateType> allTypes) {
        this.allTypes = allTypes;
    }


    public boolean isValidCandidateType(final String candidateTypeName) {

        for (ICandidateType candidateType : allTypes) {
            if (candidateType.getName().equals(candidateTypeName)) {
                return true;
            }
        }
        return false;
    }
}
