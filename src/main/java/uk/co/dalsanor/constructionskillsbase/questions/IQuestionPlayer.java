/*
 * Lets a caller ask for a question's voiceover to be played by its id.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

public interface IQuestionPlayer {
    void playQuestionVoiceover(int voiceoverId);
}
