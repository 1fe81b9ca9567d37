/*
 * Lists the setting-out training video in one English-subtitled form and fourteen language
 * versions, each holding the full URL of its file. getVideoRelativeUrl returns that stored string
 * unchanged. The subtitled button uses ENG_SUBTITLED, and the voiced button gets its constant from
 * the voiceover language.
 */
package uk.co.dalsanor.constructionskillsbase;

import uk.co.dalsanor.constructionskillsbase.menu.IVideoMenuItem;

public enum SettingOutVideo implements IVideoMenuItem<SettingOutVideo> {
	ENG_SUBTITLED("http://videos.example/media/Videos/OPERATIVES/SettingOut/SettingOut(English-Subtitled).mp4"),
	BUL("http://videos.example/media/Videos/OPERATIVES/SettingOut/SettingOut(Bulgarian).mp4"),
	CSY("http://videos.example/media/Videos/OPERATIVES/SettingOut/SettingOut(Czech).mp4"),
	ENG("http://videos.example/media/Videos/OPERATIVES/SettingOut/SettingOut(English).mp4"),
	FRA("http://videos.example/media/Videos/OPERATIVES/SettingOut/SettingOut(French).mp4"),
	DEU("http://videos.example/media/Videos/OPERATIVES/SettingOut/SettingOut(German).mp4"),
	HUN("http://videos.example/media/Videos/OPERATIVES/SettingOut/SettingOut(Hungarian).mp4"),
	LIT("http://videos.example/media/Videos/OPERATIVES/SettingOut/SettingOut(Lithuanian).mp4"),
	POL("http://videos.example/media/Videos/OPERATIVES/SettingOut/SettingOut(Polish).mp4"),
	PTG("http://videos.example/media/Videos/OPERATIVES/SettingOut/SettingOut(Portuguese).mp4"),
	PAN("http://videos.example/media/Videos/OPERATIVES/SettingOut/SettingOut(Punjabi).mp4"),
	RUM("http://videos.example/media/Videos/OPERATIVES/SettingOut/SettingOut(Romanian).mp4"),
	RUS("http://videos.example/media/Videos/OPERATIVES/SettingOut/SettingOut(Russian).mp4"),
	ESP("http://videos.example/media/Videos/OPERATIVES/SettingOut/SettingOut(Spanish).mp4"),
	WEL("http://videos.example/media/Videos/OPERATIVES/SettingOut/SettingOut(Welsh).mp4");



    /**
     * Not final, so any code can reassign this default, which starts as ENG.
     */
    public static SettingOutVideo DEFAULT = SettingOutVideo.ENG;

    /**
     * Set once by the constructor from the constant's argument.
     */
    public final String url;

    SettingOutVideo(String url) {
        this.url = url;
    }

    @Override
    public String getVideoRelativeUrl() {
        // Returns the absolute URL as stored, despite the method's name.
        return url;
    }

}
