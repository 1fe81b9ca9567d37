/*
 * Marks the practice question when the answer area is swiped left, with the minimum horizontal
 * swipe set to a quarter of the container's width.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.view.View;

import uk.co.dalsanor.imagitechlibrary.SimpleOnSwipeTouchListener;

public class QuestionSwipeToMarkListener extends SimpleOnSwipeTouchListener {

    public PracticeNormalQuestionFragment practiceNormalQuestionFragment;

    public QuestionSwipeToMarkListener(PracticeNormalQuestionFragment practiceNormalQuestionFragment, View answerContainer) {
        super(answerContainer);
        this.practiceNormalQuestionFragment = practiceNormalQuestionFragment;
        setMinSwipeX(answerContainer.getWidth() / 4.0F);
    }

    @Override
    public void onSwipeLeft() {
        super.onSwipeLeft();
        // A question already in the MARKED state is not marked again by further swipes.
        if (practiceNormalQuestionFragment.mQuestionState != QuestionFragment.MARKED) {
            practiceNormalQuestionFragment.computeQuestion(true);
        }
    }
}
