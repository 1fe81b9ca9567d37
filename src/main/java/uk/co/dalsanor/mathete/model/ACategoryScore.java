/*
 * Mutable score record for one category: a name plus counts of correctly answered and total
 * questions. Each setter stores its value and returns this, typed as ICategoryScore.
 */
package uk.co.dalsanor.mathete.model;

public abstract class ACategoryScore implements ICategoryScore {

    public String name = null;
    public int correctQuestions = 0;
    public int totalQuestions = 0;

    public ACategoryScore() {}

    public String getName() {
        return name;
    }

    public ICategoryScore setName(String name) {
        this.name = name;
        return this;
    }

    public int getCorrectQuestions() {
        return correctQuestions;
    }

    /**
     * No check ties this value to totalQuestions or to zero, so any int is stored as given.
     */
    public ICategoryScore setCorrectQuestions(int correctQuestions) {
        this.correctQuestions = correctQuestions;
        return this;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public ICategoryScore setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
        return this;
    }
}
