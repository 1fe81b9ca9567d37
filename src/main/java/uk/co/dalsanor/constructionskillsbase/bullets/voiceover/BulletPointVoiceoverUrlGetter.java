/*
 * Builds the download URL of a bullet's voiceover MP3 from the base URL string resource, the
 * current voiceover language and the bullet's external id; the category and Void arguments are
 * ignored.
 */
package uk.co.dalsanor.constructionskillsbase.bullets.voiceover;

import android.content.Context;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.ILanguageType;
import uk.co.dalsanor.constructionskillsbase.LanguageTypeImpl;
import uk.co.dalsanor.constructionskillsbase.VariantConfig;
import uk.co.dalsanor.constructionskillsbase.bullets.data.Bullet;
import uk.co.dalsanor.constructionskillsbase.bullets.data.Category;
import uk.co.dalsanor.mathete.voiceoverplayer.VoiceoverUrlGetter;

public class BulletPointVoiceoverUrlGetter implements VoiceoverUrlGetter<Category,Void,Bullet> {

    public final Context context;

    public BulletPointVoiceoverUrlGetter(Context context) {
        this.context = context;
    }

    @Override
    public String get(Category parentData, Void nullParam, Bullet childData) {
        String baseUrl = context.getString(R.string.voiceovers_base_url);
        String externalId = childData.externalId;

        ILanguageType language = VariantConfig.getCurrentVoiceoverLanguage(context);
        // When no voiceover language is configured, the default language is used, so the URL
        // always has a language part.
        if (language == null) {
            language = LanguageTypeImpl.DEFAULT;
        }

        String languageFullName = language.getFullName();
        String languageName = language.name();

        // Example: base URL "B/", full name "F", name "N" and external id "42" give
        // "B/F/42.N.mp3"; the base URL must end with its own separator, since none is added after
        // it.
        return baseUrl + languageFullName + "/" + externalId + '.' + languageName + ".mp3";
    }
}
