/*
 * Carries the outcome of marking a drag-and-drop question. It holds the overall verdict, the
 * answer position expected in each target or -1, and whether each target counts as right.
 */
package uk.co.dalsanor.constructionskillsbase.questions.draganddropimage;

public class OneToOneSelectionResult {


    public final boolean overallResult;
    public final int[] expectedAnswersInTargetsIndices;
    public final boolean[] answersResult;

    public OneToOneSelectionResult(boolean overallResult, int[] expectedAnswersInTargetsIndices, boolean[] answersResult) {
        this.overallResult = overallResult;
        this.expectedAnswersInTargetsIndices = expectedAnswersInTargetsIndices;
        this.answersResult = answersResult;
    }

    public static OneToOneSelectionResult allCorrect(){
        // One entry for each of the six target slots, whatever the number of targets.
        int[] expectedAnswersInTargetsIndices = new int[]{-1, -1, -1, -1, -1, -1};
        boolean[] answersResult = new boolean[]{true, true, true, true, true, true};
        return new OneToOneSelectionResult(true, expectedAnswersInTargetsIndices, answersResult);
    }

    public static OneToOneSelectionResult wrong(int[] expectedAnswersInTargetsIndices){
        // Rebuilds the per-target verdicts from the expected indices alone. A target with -1,
        // whether already correct or with no expected answer, counts as right; for example, [-1,
        // 2] gives [true, false].
        boolean[] answersResult = new boolean[expectedAnswersInTargetsIndices.length];
        for(int i=0; i<expectedAnswersInTargetsIndices.length; i++){
            answersResult[i] = expectedAnswersInTargetsIndices[i] == -1 ? true : false;
        }
        return new OneToOneSelectionResult(false, expectedAnswersInTargetsIndices, answersResult);
    }
}
