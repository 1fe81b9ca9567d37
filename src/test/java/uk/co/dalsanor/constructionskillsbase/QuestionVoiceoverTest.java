/*
 * Checks that the voice-over menu item in a one-question practice turns auto audio on. It then
 * expects the stem's audio file and each answer's file to be fetched, in the order the answers are
 * shown, from the Welsh folder. With no network the same item shows a toast and fetches nothing.
 * StandInServer records each request; played rebuilds host plus path for every .mp3 request, and
 * url builds what each should be, so the two lists compare directly.
 */
package uk.co.dalsanor.constructionskillsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.QuestionActivity;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;
import uk.co.dalsanor.imagitechlibrary.PreferenceUtils;

/** The auto-audio toggle reads the question out, stem first, in the candidate's language. */
@RunWith(RobolectricTestRunner.class)
public class QuestionVoiceoverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.clear();
        TestSupport.registerCandidate(app);
        // Welsh is stored as the voice-over language. url below builds paths with the Welsh folder
        // and WEL suffix to match.
        PreferenceUtils.getSharedPreference(app).edit().putString("voice_over_language", "Welsh").commit();
        // The candidate has seen the first-use tip of the audio button.
        CITBPreferenceUtils.setGestureFirstAudio(app, true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream to its maximum, so the test does not depend on the host's starting
        // volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    @Test
    public void autoAudioPlaysTheStemThenEachAnswerAsShownInMyLanguage() {
        QuestionActivity activity = openPractice();
        TheoryQuestion question = activity.questionManager.getQuestion(0);

        shadowOf(activity).clickMenuItem(R.id.menu_voiceover);
        assertTrue(CITBPreferenceUtils.getAutoAudio(activity));
        List<String> expected = new ArrayList<>();
        expected.add(url(question, "STEM"));
        // Answers are expected in display order. getAnswerOrdering maps each shown position to an
        // original index, which picks a letter. For example, an ordering of 2, 0, 1 expects files
        // C, A, B after STEM.
        for (int i = 0; i < question.getAnswerCount(); i++) {
            expected.add(url(question, String.valueOf("ABCDEF".charAt(question.getAnswerOrdering().get(i)))));
        }
        // Waits until as many files as expected have been requested, then compares the whole
        // ordered list.
        assertTrue(TestSupport.idleUntil(() -> played().size() == expected.size()));
        assertEquals(expected, played());
    }

    @Test
    public void offlineShowsTheInternetMessageInstead() {
        QuestionActivity activity = openPractice();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the app.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        shadowOf(activity).clickMenuItem(R.id.menu_voiceover);
        // Runs the posted work so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Voice-overs need an internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, played().size());
    }

    /** A practice of one multiple-choice question, as practise-by-style starts it. */
    private QuestionActivity openPractice() {
        Intent intent = new Intent(app, QuestionActivity.class)
                .putExtra("question_type", "tqtNormal")
                .putExtra("selection_type", "practice_questions_by_type")
                .putExtra("question_count", 1);
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
        // Both the question manager and the current screen type must be ready before question 0 is
        // read.
        assertTrue(TestSupport.idleUntil(() -> activity.questionManager != null && activity.updateCurrentScreenType() != null));
        return activity;
    }

    private static String url(TheoryQuestion question, String part) {
        return "voiceovers.example/media/Voiceovers/Welsh/" + question.getExternalID() + "-" + part + ".WEL.mp3";
    }

    private static List<String> played() {
        List<String> urls = new ArrayList<>();
        for (StandInServer.Request request : StandInServer.requests(".mp3")) {
            urls.add(request.host + request.path);
        }
        return urls;
    }
}
