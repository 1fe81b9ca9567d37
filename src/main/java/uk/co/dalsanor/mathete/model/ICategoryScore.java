/*
 * Read-only view of a category's name and its correct and total question counts.
 */
package uk.co.dalsanor.mathete.model;

public interface ICategoryScore {
    String getName();

    int getCorrectQuestions();

    int getTotalQuestions();
}
