/*
 * Enumerates the supported languages, English and Welsh, each pairing a display name with its
 * SettingOutVideo. Lookups go by the display name, not the constant name. findByNameOrNull scans
 * the constants in declaration order, and findByName wraps it and falls back to DEFAULT when
 * nothing matches.
 */
package uk.co.dalsanor.constructionskillsbase;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public enum LanguageTypeImpl implements ILanguageType<LanguageTypeImpl> {

    ENG("English", SettingOutVideo.ENG),
    WEL("Welsh", SettingOutVideo.WEL);

    public final static LanguageTypeImpl DEFAULT = ENG;

    public final String fullName;

    public SettingOutVideo settingOutVideo;

    LanguageTypeImpl(String full, SettingOutVideo settingOutVideo) {
        this.fullName = full;
        this.settingOutVideo = settingOutVideo;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    public static ILanguageType<LanguageTypeImpl> findByName(String nameToFind) {

        ILanguageType<LanguageTypeImpl> foundObject = findByNameOrNull(nameToFind);
        if (foundObject != null) {
            return foundObject;
        }

        // A null or unknown name such as "French" lands here after findByNameOrNull has logged it
        // and returned null, so callers of findByName get ENG.
        return DEFAULT;
    }

    public static ILanguageType<LanguageTypeImpl> findByNameOrNull(String nameToFind) {
        for (LanguageTypeImpl l : LanguageTypeImpl.values()) {
            // Compares against fullName, so "English" matches ENG but "ENG" matches nothing, and a
            // null argument never matches.
            if (l.fullName.equals(nameToFind)) {
                return l;
            }
        }

        Timber.wtf("Language not found: %s. Returning null", nameToFind);
        return null;

    }

    /**
     * Collects the display names in declaration order, giving ["English", "Welsh"], sized to the
     * number of constants.
     */
    public static List<String> getNameList() {
        LanguageTypeImpl[] languages = LanguageTypeImpl.values();
        List<String> langNames = new ArrayList<>(languages.length);

        for (int i = 0; i < languages.length; i++) {
            LanguageTypeImpl l = languages[i];
            langNames.add(l.getFullName());
        }

        return langNames;
    }

    @Override
    public SettingOutVideo video() {
        return settingOutVideo;
    }
}
