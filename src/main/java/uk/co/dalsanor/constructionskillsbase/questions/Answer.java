/*
 * Holds one answer parsed from an Answer XML element by the Simple XML framework, and lets it pass
 * between Android components as a Parcelable. Every element is optional, and strict=false makes
 * the parser skip elements not mapped here. equals, hashCode and the parcel format all cover the
 * same five fields.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="Answer", strict=false)
public class Answer implements Parcelable  {
    @Element(name = "AnswerMedia", required = false)
    public String answerMedia;
    @Element(name = "CaseStudyText", required = false)
    public String caseStudyText;
    @Element(name = "CorrectAnswer", required = false)
    public String correctAnswer;
    @Element(name = "Text", required = false)
    public String text;
    /**
     * Stays 0 when the element is missing from the XML, because it is a primitive int.
     */
    @Element(name = "CorrectGroup", required = false)
    public int correctGroup;

    public Answer() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a subclass instance never equals an Answer.
        if (o == null || Answer.class != o.getClass()) return false;

        Answer answer = (Answer) o;

        if (correctGroup != answer.correctGroup) return false;
        if (answerMedia != null ? !answerMedia.equals(answer.answerMedia) : answer.answerMedia != null)
            return false;
        if (caseStudyText != null ? !caseStudyText.equals(answer.caseStudyText) : answer.caseStudyText != null)
            return false;
        if (correctAnswer != null ? !correctAnswer.equals(answer.correctAnswer) : answer.correctAnswer != null)
            return false;
        return text != null ? text.equals(answer.text) : answer.text == null;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal answers hash equally; a null string adds
        // 0.
        int result = answerMedia != null ? answerMedia.hashCode() : 0;
        result = 31 * result + (caseStudyText != null ? caseStudyText.hashCode() : 0);
        result = 31 * result + (correctAnswer != null ? correctAnswer.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + correctGroup;
        return result;
    }

    public String getAnswerMedia() {
        return answerMedia;
    }

    public String getCaseStudyText() {
        return caseStudyText;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getText() {
        return text;
    }

    public void setAnswerMedia(String answerMedia) {
        this.answerMedia = answerMedia;
    }

    public void setCaseStudyText(String caseStudyText) {
        this.caseStudyText = caseStudyText;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Autoboxes the stored int, so this never returns null.
     */
    public Integer getCorrectGroup() {
        return correctGroup;
    }

    /**
     * The value is unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setCorrectGroup(Integer correctGroup) {
        this.correctGroup = correctGroup;
    }

    @Override
    public String toString() {
        return "Answer{" +
                "answerMedia='" + answerMedia + '\'' +
                ", caseStudyText='" + caseStudyText + '\'' +
                ", correctAnswer='" + correctAnswer + '\'' +
                ", text='" + text + '\'' +
                ", correctGroup=" + correctGroup +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: four strings, then the
        // int.
        dest.writeString(this.answerMedia);
        dest.writeString(this.caseStudyText);
        dest.writeString(this.correctAnswer);
        dest.writeString(this.text);
        dest.writeInt(this.correctGroup);
    }

    /**
     * CREATOR uses this to rebuild an instance from a parcel.
     */
    private Answer(Parcel in) {
        this.answerMedia = in.readString();
        this.caseStudyText = in.readString();
        this.correctAnswer = in.readString();
        this.text = in.readString();
        this.correctGroup = in.readInt();
    }

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel source) {
            return new Answer(source);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };
}
