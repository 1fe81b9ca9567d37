package uk.co.dalsanor.constructionskillsbase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetaRefreshExtractor {
    public final String mHtmlRedirectSource;

    public MetaRefreshExtractor(String htmlRedirectSource) {
        this.mHtmlRedirectSource = htmlRedirectSource;
    }

    /**
     * Returns the first match only, or null. The lazy .*? stops at the first quote after the URL.
     */
    public String extractLink() {
        Pattern pattern = Pattern.compile("url=(.*?)\"");
        Matcher matcher = pattern.matcher(mHtmlRedirectSource);
        while (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }
}
