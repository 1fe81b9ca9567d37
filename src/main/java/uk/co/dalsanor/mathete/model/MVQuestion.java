/*
 * Question type that adds a stored list of answer positions to QuestionNode and returns that list
 * as the question's answer ordering. equals and hashCode extend the node's id and mask checks with
 * the list.
 */
package uk.co.dalsanor.mathete.model;

import java.util.ArrayList;

import org.simpleframework.xml.Root;

import uk.co.dalsanor.mathete.question.IQuestion;

@Root
public abstract class MVQuestion extends QuestionNode implements IQuestion {

    /**
     * Not annotated for Simple XML, so it is set through setAnswerOrdering rather than read from
     * the document.
     */
    public ArrayList<Integer> randomAnswerOrder;

    public MVQuestion() {}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison makes an MVQuestion unequal to any object of another class, even
        // one with the same id and mask.
        if ((o == null) || (getClass() != o.getClass())) return false;
        if (!super.equals(o)) return false;

        MVQuestion that = (MVQuestion) o;

        return (randomAnswerOrder != null) ? randomAnswerOrder.equals(that.randomAnswerOrder) : (that.randomAnswerOrder == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (randomAnswerOrder != null ? randomAnswerOrder.hashCode() : 0);
        return result;
    }

    @Override
    public ArrayList<Integer> getAnswerOrdering() {
        return randomAnswerOrder;
    }

    public void setAnswerOrdering(ArrayList<Integer> answerOrdering) {
        this.randomAnswerOrder = answerOrdering;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MVQuestion{");
        sb.append("randomAnswerOrder=").append(randomAnswerOrder);
        sb.append(super.toString()).append("} ");
        return sb.toString();
    }
}
