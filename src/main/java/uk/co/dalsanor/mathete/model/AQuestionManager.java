/*
 * Holds a list of questions and returns one by position, bounded by a separately stored size.
 */
package uk.co.dalsanor.mathete.model;

import java.util.List;

import uk.co.dalsanor.mathete.question.IQuestion;

public abstract class AQuestionManager<Q extends IQuestion> {

    public List<Q> questionList = null;
    public int mSize = 0;

    public AQuestionManager() {}
    public abstract List<Q> getQuestionList();

    public void setQuestionList(List<Q> questionList) {
        this.questionList = questionList;
    }

    public Q getQuestion(int position) {
        // The bound is mSize, not the list's length. The code shown never updates mSize, so it
        // stays 0 unless a subclass sets it, and with 0 every position returns null.
        if ((position >= 0) && (position < mSize)) {
            // Reads through the abstract getQuestionList rather than the questionList field.
            return getQuestionList().get(position);
        }
        return null;
    }

    public int getSize() {
        return mSize;
    }
}
