package uk.co.dalsanor.mathete.question;

import java.util.ArrayList;

/**
 * Exposes how many answers a question has and the order they are shown to candidates in.
 */
public interface IQuestion {
    /**
     * The number of possible answers for this question.
     * @return answer count
     */
    int getAnswerCount();

    /**
     * Give the number answer ordering corresponding to the display shown to candidates.
     */
    ArrayList<Integer> getAnswerOrdering();
}
