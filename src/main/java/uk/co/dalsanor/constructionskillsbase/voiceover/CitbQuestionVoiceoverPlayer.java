/*
 * Builds the list of voice-over codes to play, in order, for a theory question, and shows a toast
 * when the device volume is low. The constructor hands the superclass a
 * CitbQuestionVoiceoverUrlGetter, which turns each queued code into a file URL. createQueue picks
 * codes by question type: drag-and-drop image, drag-and-drop text, multiple images or hot area.
 * Each queue built here starts with the stem code, then adds answer or target codes. Any other
 * case falls back to the superclass queue.
 */
package uk.co.dalsanor.constructionskillsbase.voiceover;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.dalsanor.constructionskillsbase.questions.Answer;
import uk.co.dalsanor.constructionskillsbase.questions.CitbQuestionType;
import uk.co.dalsanor.constructionskillsbase.questions.DragAndDropImageQuestionUiHelper;
import uk.co.dalsanor.constructionskillsbase.questions.Target;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;
import uk.co.dalsanor.constructionskillsbase.util.TextUtils;
import uk.co.dalsanor.mathete.voiceoverplayer.VoiceoverPlaybackListener;
import uk.co.dalsanor.mathete.voiceoverplayer.question.QuestionVoiceoverPlayer;

public class CitbQuestionVoiceoverPlayer extends QuestionVoiceoverPlayer<TheoryQuestion, boolean[]> {

    // Voice-over codes for answers A to F, in order
    public static final List<Integer> ANSWER_CODES = Arrays.asList(1, 2, 4, 8, 16, 8192);
    /**
     * Kept so onVolumeLow can build its toast.
     */
    public Context context;

    /**
     * The URL getter passed up here shares this context, so it reads resources and the voice-over
     * language from the same context.
     */
    public CitbQuestionVoiceoverPlayer(Context context, VoiceoverPlaybackListener<Integer> playbackListener) {
        super(context, playbackListener, new CitbQuestionVoiceoverUrlGetter(context));
        this.context = context;
    }

    @Override
    public QuestionOnCompletionListener<TheoryQuestion, boolean[]> provideMultipleOnCompletionListener() {
        return new QuestionOnCompletionListener<TheoryQuestion, boolean[]>(this) {
            @Override
            public List<Integer> createQueue() {
                TheoryQuestion data = getData();
                // 2048 is the voice-over code of the question stem
                if (CitbQuestionType.DRAG_AND_DROP_IMAGE.code.equals(data.getQuestionType()) && DragAndDropImageQuestionUiHelper.hasTargetVoiceovers(data)) {
                    // Every answer slot from 0 to getAnswerCount() - 1 is queued without using the
                    // answer ordering. The count must not exceed six, the size of ANSWER_CODES, or
                    // get throws.
                    List<Integer> queue = new ArrayList<>();
                    queue.add(2048);
                    for (int i = 0; i < data.getAnswerCount(); i++) {
                        queue.add(ANSWER_CODES.get(i));
                    }
                    return queue;
                } else if (CitbQuestionType.DRAG_AND_DROP_TEXT.code.equals(data.getQuestionType())) {
                    // extra holds one flag per answer slot. When it is null this branch returns
                    // nothing and control reaches super.createQueue().
                    boolean[] answers = getExtra();
                    if (answers != null) {
                        List<Integer> queue = new ArrayList<>();
                        queue.add(2048);
                        int answerCount = data.getAnswerCount();
                        ArrayList<Integer> answerOrdering = data.getAnswerOrdering();
                        // Selected slots are queued first, then unselected ones, each mapped
                        // through the answer ordering to its code. Example: ordering [2,0,1] with
                        // flags [false,true,false] gives 2048, then code 1 (slot 1 maps to 0),
                        // then code 4 (slot 0 maps to 2), then code 2 (slot 2 maps to 1).
                        for (int i = 0; i < answerCount; i++) {
                            if (answers[i]) {
                                queue.add(ANSWER_CODES.get(answerOrdering.get(i)));
                            }
                        }
                        for (int i = 0; i < answerCount; i++) {
                            if (!answers[i]) {
                                queue.add(ANSWER_CODES.get(answerOrdering.get(i)));
                            }
                        }
                        return queue;
                    }
                } else if (CitbQuestionType.MULTIPLE_IMAGES.code.equals(data.getQuestionType())) {
                    List<Integer> queue = new ArrayList<>();
                    queue.add(2048);
                    ArrayList<Integer> answerOrdering = data.getAnswerOrdering();
                    // Null answers and answers with empty text are skipped. The ordering must have
                    // an entry for every index of getAnswers(), and each entry must be below six.
                    for (int i = 0; i < data.getAnswers().size(); i++) {
                        Answer answer = data.getAnswers().get(i);
                        if (answer != null && !TextUtils.isEmpty(answer.getText())) {
                            queue.add(ANSWER_CODES.get(answerOrdering.get(i)));
                        }
                    }
                    return queue;
                } else if (CitbQuestionType.HOT_AREA.code.equals(data.getQuestionType())) {
                    // Targets 1 to 6 are checked in fixed order. Target n with non-empty text
                    // queues ANSWER_CODES.get(n - 1), with no reordering. With targets 1 and 3 set
                    // the queue is 2048, 1, 4.
                    List<Integer> queue = new ArrayList<>();
                    queue.add(2048);
                    Target target1 = data.getTarget1();
                    if (target1 != null && !TextUtils.isEmpty(target1.getText())) {
                        queue.add(ANSWER_CODES.get(0));
                    }
                    Target target2 = data.getTarget2();
                    if (target2 != null && !TextUtils.isEmpty(target2.getText())) {
                        queue.add(ANSWER_CODES.get(1));
                    }
                    Target target3 = data.getTarget3();
                    if (target3 != null && !TextUtils.isEmpty(target3.getText())) {
                        queue.add(ANSWER_CODES.get(2));
                    }
                    Target target4 = data.getTarget4();
                    if (target4 != null && !TextUtils.isEmpty(target4.getText())) {
                        queue.add(ANSWER_CODES.get(3));
                    }
                    Target target5 = data.getTarget5();
                    if (target5 != null && !TextUtils.isEmpty(target5.getText())) {
                        queue.add(ANSWER_CODES.get(4));
                    }
                    Target target6 = data.getTarget6();
                    if (target6 != null && !TextUtils.isEmpty(target6.getText())) {
                        queue.add(ANSWER_CODES.get(5));
                    }
                    return queue;
                }

                // Reached for other types, and for drag-and-drop image questions without target
                // voice-overs.
                return super.createQueue();
            }
        };
    }

    /**
     * Uses the stored context and a long toast, so the message stays on screen longer.
     */
    @Override
    public void onVolumeLow() {
        Toast.makeText(context, "Turn up volume to hear the voice-over properly", Toast.LENGTH_LONG).show();
    }
}
