/*
 * Callbacks for a question being marked and for changes in whether enough answers are selected.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

public interface QuestionStateCallbacks {
    void onMarked();

    void onAnswersSelectedChanged(boolean enoughAnswersSelected);
}
