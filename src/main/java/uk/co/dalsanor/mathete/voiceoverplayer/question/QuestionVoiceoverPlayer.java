package uk.co.dalsanor.mathete.voiceoverplayer.question;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.dalsanor.mathete.question.IQuestion;
import uk.co.dalsanor.mathete.voiceoverplayer.PlaybackQueueOnCompletionListener;
import uk.co.dalsanor.mathete.voiceoverplayer.VoiceoverPlaybackListener;
import uk.co.dalsanor.mathete.voiceoverplayer.VoiceoverPlayer;
import uk.co.dalsanor.mathete.voiceoverplayer.VoiceoverUrlGetter;
import uk.co.dalsanor.mathete.voiceoverplayer.internal.BitmaskUtils;

/**
 * Voiceover Player specifically designed for questions
 */

public abstract class QuestionVoiceoverPlayer<Question extends IQuestion, Extra>
        extends VoiceoverPlayer<Question, Extra, Integer> {

    /**
     * Single-bit codes for answers, indexed by the entries of the question's answer ordering.
     * Index 5 maps to 8192. They must not overlap the instruction code 2048, or hasCode() could
     * not tell them apart.
     */
    public final static List<Integer> ANSWER_CODES = Arrays.asList(
            1, 2, 4, 8, 16, 8192
    );


    /**
     * Create a QuestionVoiceoverPlayer
     * @param context - the context that the player should use
     * @param voiceoverPlaybackListener - the listener to notify when playback starts and stops
     * @param urlGetter - the delegate for getting audio file urls (normally the Question)
     */
    public QuestionVoiceoverPlayer(Context context, VoiceoverPlaybackListener<Integer> voiceoverPlaybackListener, VoiceoverUrlGetter<Question, Extra, Integer> urlGetter) {
        // provideMultipleOnCompletionListener() is called from this constructor, before subclass
        // field initialisers run. Implementations cannot rely on their own fields at that point.
        super(voiceoverPlaybackListener, urlGetter, context);
        multipleOnCompletionListener = provideMultipleOnCompletionListener();
    }


    /**
     *  Play the voiceover for a single item without playing
     *  any other voiceovers that comprise part of this item
     * @param voiceoverCode - the code of the event that needs playing
     */
    public void playQuestionSingleVoiceoverOnly(Integer voiceoverCode, Question data, Extra extra) {
        playSingleItemOnly(voiceoverCode, data, extra);
    }


    /**
     * Play all the voiceovers that comprise this question
     * @param data - the data used to identify this question
     */
    public void playQuestionMultipleVoiceover(Question data, Extra extra) {
        playMultipleItems(data, extra);
    }


    /**
     * Provide the listener to handle playback of multiple items (comprising stem and ordered answers)
     * @return the listener
     */
    public abstract QuestionOnCompletionListener<Question, Extra> provideMultipleOnCompletionListener();


    /**
     * Manages playback of voiceovers starting with the instruction and
     * proceeding through the ordered answers to a question.
     * The stem itself is not part of the playback queue
     */
    public static class QuestionOnCompletionListener<Question extends IQuestion, Extra>
            extends PlaybackQueueOnCompletionListener<Question, Extra, Integer> {

        public QuestionOnCompletionListener(QuestionVoiceoverPlayer<Question, Extra> questionVoiceoverPlayer) {
            super(questionVoiceoverPlayer);
        }


        @Override
        public void setData(Question data) {
            // A null question leaves the previous answerOrderList in place.
            super.setData(data);
            if (data != null) {
                setAnswerOrderList(data.getAnswerOrdering());
            }
        }


        public final void setAnswerOrderList(ArrayList<Integer> answerOrderList) {
            this.answerOrderList = answerOrderList;
        }


        @Override
        public List<Integer> createQueue() {
            // Plays the instruction first, then each answer in the question's order. For example,
            // ordering [2, 0, 1] with 3 answers gives [2048, 4, 1, 2]. Requires data to be set,
            // answerOrderList to have at least getAnswerCount() entries, and each entry to be 0 to
            // 5. Otherwise this throws.
            final List<Integer> queue = new ArrayList<>();
            // Instruction code
            queue.add(2048);

            final int answerCount = ((Question) getData()).getAnswerCount();
            for (int i = 0; i < answerCount; i++) {
                queue.add(ANSWER_CODES.get(answerOrderList.get(i)));
            }

            return queue;
        }

        public ArrayList<Integer> answerOrderList;


        @Override
        public boolean isCurrentItemPlayable(Integer currentItemCode, Question data) {
            // A code is playable if it carries the instruction bit or any answer bit. For example,
            // 0 or 32 is not playable.
            final boolean playInstruction = BitmaskUtils.hasCode(currentItemCode, 2048);

            final boolean playAnswer =
                    BitmaskUtils.hasCode(currentItemCode, ANSWER_CODES.get(0)) ||
                    BitmaskUtils.hasCode(currentItemCode, ANSWER_CODES.get(1)) ||
                    BitmaskUtils.hasCode(currentItemCode, ANSWER_CODES.get(2)) ||
                    BitmaskUtils.hasCode(currentItemCode, ANSWER_CODES.get(3)) ||
                    BitmaskUtils.hasCode(currentItemCode, ANSWER_CODES.get(4)) ||
                    BitmaskUtils.hasCode(currentItemCode, 8192);

            return playInstruction || playAnswer;
        }
    }
}
