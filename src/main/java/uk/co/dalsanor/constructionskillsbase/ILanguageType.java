package uk.co.dalsanor.constructionskillsbase;

/**
 * Represents a language type
 */
public interface ILanguageType<T extends Enum<T>> {

    String getFullName();

    /**
     * @return the run-time name of this enum constant with which it was declared
     */
    String name();


    /**
     * Each language also selects which setting-out video is played.
     */
    SettingOutVideo video();
}
