/*
 * Callback a host implements to jump to a question by zero-based index.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

public interface GoToQuestionCallbacks {
    void onGoToQuestion(int questionIndex);
}
