package uk.co.dalsanor.mathete.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.dalsanor.mathete.model.Guid;

public class GuidUtils {

    /**
     * Since the GUIDs can either be in the form 5DBAC3D9-E059-45C9-930E-8535080D7C5E or {5DBAC3D9-E059-45C9-930E-8535080D7C5E}
     * this method simply removes the curly braces.
     *
     * @param guid String
     * @return guid with curly braces, their HTML entities and new lines removed
     */
    public static String process(final String guid) {
        // A null GUID is returned as null.
        String result = guid;
        if (guid != null) {
            // Removes braces, their HTML entities and new lines
            result = result
                    .replaceAll("[{}]", "")
                    .replaceAll("&#123;|&#125;", "")
                    .replaceAll("\\n", "");
        }
        return result;
    }

    /**
     * Every GUID is followed by a comma, the last one too: [A, B] gives "A,B,". A null list gives
     * null and an empty list gives "".
     */
    public static String convertGuidListToString(final List<Guid> guidList) {
        String result = null;
        if (guidList != null) {
            StringBuilder builder = new StringBuilder();
            for (Guid guid : guidList) {
                builder.append(guid.getGuid());
                builder.append(",");
            }
            result = builder.toString();
        }
        return result;
    }

    /**
     * Inverse of convertGuidListToString: "A,B," gives A and B, with no entry for the trailing
     * comma. An empty string gives an empty list, and "A,,B" gives an empty middle entry. The
     * entries are not passed through process.
     */
    public static List<Guid> convertStringToGuidList(final String guidListString) {
        List<Guid> result = null;
        if (guidListString != null) {
            TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
            splitter.setString(guidListString);
            // 50 is only the starting capacity; longer lists still grow.
            result = new ArrayList<>(50);
            for (String s : splitter) {
                Guid guid = new Guid();
                guid.setGuid(s);
                result.add(guid);
            }
        }
        return result;
    }
}
