/*
 * Turns a theory question and one voice-over code into the URL of an mp3 file. The filename starts
 * from the external ID: statement codes strip "_Qu", and all other codes append "-". Spaces are
 * then dropped and "&" becomes "-". For code 1024 the selected statements, mapped through the
 * answer ordering, choose one of the statement codes 32 to 256. A fixed chain of hasCode checks
 * then picks the suffix. The URL is the base-URL resource, then the language's full name, then "/"
 * and the filename, with the default language used when none is configured.
 */
package uk.co.dalsanor.constructionskillsbase.voiceover;

import android.content.Context;

import java.util.ArrayList;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.mathete.voiceoverplayer.internal.BitmaskUtils;
import uk.co.dalsanor.constructionskillsbase.ILanguageType;
import uk.co.dalsanor.constructionskillsbase.LanguageTypeImpl;
import uk.co.dalsanor.constructionskillsbase.VariantConfig;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;
import uk.co.dalsanor.mathete.voiceoverplayer.VoiceoverUrlGetter;

public class CitbQuestionVoiceoverUrlGetter implements VoiceoverUrlGetter<TheoryQuestion, boolean[], Integer> {

    public final Context context;

    public CitbQuestionVoiceoverUrlGetter(Context context) {
        this.context = context;
    }

    @Override
    public String get(TheoryQuestion data, boolean[] extra, Integer position) {

        String filename = data.getExternalID();

        // Statement codes (32, 64, 128, 256) and the statements code (1024) use the ID without "_Qu"
        if (BitmaskUtils.hasCode(position, 32) || BitmaskUtils.hasCode(position, 64) || BitmaskUtils.hasCode(position, 128) || BitmaskUtils.hasCode(position, 256) || BitmaskUtils.hasCode(position, 1024)) {
            // replace removes every occurrence of "_Qu", not just a trailing one.
            filename = filename.replace("_Qu", "");
        } else {
            filename = filename + "-";
        }

        // Both patterns have no regex meaning, so they act as plain text replacements.
        filename = filename
                .replaceAll(" ", "")
                .replaceAll("&", "-");
        String baseUrl = context.getResources().getString(R.string.voiceovers_base_url);

        if (BitmaskUtils.hasCode(position, 1024)) {
            // For code 1024, extra must be non-null, and every ordering value for the first
            // getAnswerCount() slots must be below extra.length.
            final boolean[] mappedStatements = new boolean[extra.length];

            final ArrayList<Integer> statementOrdering = data.getAnswerOrdering();
            final int answerCount = data.getAnswerCount();
            for (int i = 0; i < answerCount; i++) {
                // Flags move from slot order back to statement order. Example: ordering [1,0] with
                // extra [true,false] gives mapped [false,true]. The loop below then sets position
                // to 64.
                mappedStatements[statementOrdering.get(i)] = extra[i];
            }

            // The last selected statement decides which statement voice-over is played
            for (int i = 0; i < mappedStatements.length; i++) {
                if (mappedStatements[i]) {
                    // Indices above 3 match no case and leave position unchanged.
                    switch (i) {
                        case 0: {
                            position = 32;
                            break;
                        }
                        case 1: {
                            position = 64;
                            break;
                        }
                        case 2: {
                            position = 128;
                            break;
                        }
                        case 3: {
                            position = 256;
                            break;
                        }
                    }
                }
            }
        }


        ILanguageType voiceoverLanguage = VariantConfig.getCurrentVoiceoverLanguage(context, data);
        if (voiceoverLanguage == null) {
            voiceoverLanguage = LanguageTypeImpl.DEFAULT;
        }

        // The first matching check wins, so the stem code is tested before answers, and answers
        // before statements.
        String code = null;
        if (BitmaskUtils.hasCode(position, 2048)) {
            code = "STEM";
        } else if (BitmaskUtils.hasCode(position, 1)) {
            code = "A";
        } else if (BitmaskUtils.hasCode(position, 2)) {
            code = "B";
        } else if (BitmaskUtils.hasCode(position, 4)) {
            code = "C";
        } else if (BitmaskUtils.hasCode(position, 8)) {
            code = "D";
        } else if (BitmaskUtils.hasCode(position, 16)) {
            code = "E";
        } else if (BitmaskUtils.hasCode(position, 8192)) {
            code = "F";
        } else if (BitmaskUtils.hasCode(position, 32)) {
            code = "A_CLO-STEM";
        } else if (BitmaskUtils.hasCode(position, 64)) {
            code = "B_CLO-STEM";
        } else if (BitmaskUtils.hasCode(position, 128)) {
            code = "C_CLO-STEM";
        } else if (BitmaskUtils.hasCode(position, 256)) {
            code = "D_CLO-STEM";
        }
        // Example: ID "X_Qu" with position 32 and a language named EN gives "XA_CLO-STEM.EN.mp3".
        // Position 1 gives "X_Qu-A.EN.mp3".
        filename = filename + code + "." + voiceoverLanguage.name() + ".mp3";
        Timber.d("Attempting to play voice-over: " + filename);
        return baseUrl + voiceoverLanguage.getFullName() + "/" + filename;
    }
}
