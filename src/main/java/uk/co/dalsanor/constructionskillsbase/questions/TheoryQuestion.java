/*
 * Models one question as data mapped from XML elements, all of them optional, with six fixed
 * answer slots and six target slots, and extends MVQuestion so that Android can pass it between
 * components as a Parcelable. The no-argument constructor fills every answer, target and category
 * slot with an empty object. generateRandomAnswerList then fills the inherited randomAnswerOrder
 * list, shuffled or left in order depending on questionType and on the answer texts. getAnswers
 * and getAnswerTexts drop empty slots, while getCorrectAnswerArray always reports all six slots by
 * position. writeToParcel and the Parcel constructor must read and write the same fields in the
 * same order, including the inherited randomAnswerOrder, uniqueID and subsetMask.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Element;

import uk.co.dalsanor.constructionskillsbase.SQLiteDatabaseUtils;
import uk.co.dalsanor.mathete.model.Guid;
import uk.co.dalsanor.mathete.model.MVQuestion;

public class TheoryQuestion extends MVQuestion implements Parcelable {

    /**
     * Each answer slot has a fixed position, and getCorrectAnswerArray reports slot 1 at index 0
     * through slot 6 at index 5; nothing here ties the number of filled slots to answerCount.
     */
    @Element(name = "Answer1", required = false)
    public Answer answer1;

    @Element(name = "Answer2", required = false)
    public Answer answer2;

    @Element(name = "Answer3", required = false)
    public Answer answer3;

    @Element(name = "Answer4", required = false)
    public Answer answer4;

    @Element(name = "Answer5", required = false)
    public Answer answer5;

    @Element(name = "Answer6", required = false)
    public Answer answer6;

    /**
     * Declared answer count, used as the size of the identity list in generateRandomAnswerList; it
     * is read from XML or a parcel and never recomputed from the filled slots.
     */
    @Element(name = "AnswerCount", required = false)
    public int answerCount;

    /**
     * Replaced with an empty Category by init, but may be null after unparcelling, which is why
     * getCategoryName checks for it.
     */
    @Element(name = "Category", required = false)
    public Category category;

    @Element(name = "CaseStudyText", required = false)
    public String caseStudyText;

    @Element(name = "Difficulty", required = false)
    public String difficulty;

    @Element(name = "ExcludeFromBook", required = false)
    public boolean excludeFromBook;

    @Element(name = "ExternalExplanation", required = false)
    public String externalExplanation;

    @Element(name = "ExternalHint", required = false)
    public String externalHint;

    @Element(name = "ExternalID", required = false)
    public String externalID;

    @Element(name = "ExternalQuestionMedia", required = false)
    public String externalQuestionMedia;

    @Element(name = "ExternalQuestionMediaHiRes", required = false)
    public String externalQuestionMediaHiRes;

    @Element(name = "HTMLBookLinks", required = false)
    public String htmlBookLinks;

    @Element(name = "Question", required = false)
    public String question;

    @Element(name = "QuestionID", required = false)
    public String questionID;

    @Element(name = "QuestionMedia", required = false)
    public String questionMedia;

    @Element(name = "QuestionMediaType", required = false)
    public String questionMediaType;

    /**
     * Compared with CitbQuestionType codes in generateRandomAnswerList; a null value matches none
     * of them, so the shuffle path is taken.
     */
    @Element(name = "QuestionType", required = false)
    public String questionType;

    @Element(name = "ClickImage", required = false)
    public String clickImage;

    @Element(name = "ClickImageMask", required = false)
    public String clickImageMask;

    /**
     * Target slots are compared, hashed and parcelled alongside the answers but are not used by
     * any logic in this class.
     */
    @Element(name = "Target1", required = false)
    public Target target1;

    @Element(name = "Target2", required = false)
    public Target target2;

    @Element(name = "Target3", required = false)
    public Target target3;

    @Element(name = "Target4", required = false)
    public Target target4;

    @Element(name = "Target5", required = false)
    public Target target5;

    @Element(name = "Target6", required = false)
    public Target target6;

    /**
     * Stored separately from the target slots and, like answerCount, never derived from which
     * targets are filled.
     */
    @Element(name = "TargetCount", required = false)
    public int targetCount;

    /**
     * Returns null instead of throwing when category is null, for example when a parcel carried a
     * null category.
     */
    public String getCategoryName(){
        if (category != null)
            return category.getCategoryName();
        return null;
    }

    /**
     * Runs init so that an object built this way, including one built by the XML reader, starts
     * with non-null answer, target and category slots.
     */
    public TheoryQuestion() {
        init();
    }

    /**
     * Replaces only the object slots with fresh empty instances; strings, counts and flags keep
     * their values, and calling it on a filled question discards its answers, targets and
     * category.
     */
    public void init() {
        answer1 = new Answer();
        answer2 = new Answer();
        answer3 = new Answer();
        answer4 = new Answer();
        answer5 = new Answer();
        answer6 = new Answer();
        category = new Category();
        target1 = new Target();
        target2 = new Target();
        target3 = new Target();
        target4 = new Target();
        target5 = new Target();
        target6 = new Target();
    }

    /**
     * Builds the display order as slot indices 0 to answerCount-1, for example [0, 1, 2, 3] when
     * answerCount is 4; a count of 0 gives an empty list, and a negative count makes the ArrayList
     * constructor throw IllegalArgumentException.
     */
    public void generateRandomAnswerList() {
        int i;
        int count = answerCount;
        randomAnswerOrder = new ArrayList<>(count);
        for (i = 0; i < count; i++) {
            randomAnswerOrder.add(i);
        }

        // Hot-area, drag-and-drop reordering and drag-and-drop image questions always keep the
        // identity order, so none of the checks below apply to them.
        if (!CitbQuestionType.HOT_AREA.code.equals(questionType) &&
                !CitbQuestionType.DRAG_AND_DROP_REORDERING.code.equals(questionType) &&
                !CitbQuestionType.DRAG_AND_DROP_IMAGE.code.equals(questionType)) {

            // Set once any answer's whole text is "All of these answers", ignoring case; matches()
            // needs the whole string, so "All of these answers." with a full stop does not count.
            boolean keepOrderOfAnswer = false;

            // Check for "All of these answers"
            Pattern p = Pattern.compile("All of these answers", Pattern.CASE_INSENSITIVE);
            // The slots are checked from 1 to 6, and each later check runs only while no match has
            // been found; all six slots are checked even when answerCount is smaller.
            Answer answer = getAnswer1();
            if(answer != null && answer.getText() != null) {
                Matcher m = p.matcher(answer.getText());
                if(m.matches()) keepOrderOfAnswer = true;
            }

            if (!keepOrderOfAnswer) {
                answer = getAnswer2();
                if(answer != null && answer.getText() != null) {
                    Matcher m = p.matcher(answer.getText());
                    if(m.matches()) keepOrderOfAnswer = true;
                }
            }

            if (!keepOrderOfAnswer) {
                answer = getAnswer3();
                if(answer != null && answer.getText() != null) {
                    Matcher m = p.matcher(answer.getText());
                    if(m.matches()) keepOrderOfAnswer = true;
                }
            }

            if (!keepOrderOfAnswer) {
                answer = getAnswer4();
                if(answer != null && answer.getText() != null) {
                    Matcher m = p.matcher(answer.getText());
                    if(m.matches()) keepOrderOfAnswer = true;
                }
            }

            if (!keepOrderOfAnswer) {
                answer = getAnswer5();
                if(answer != null && answer.getText() != null) {
                    Matcher m = p.matcher(answer.getText());
                    if(m.matches()) keepOrderOfAnswer = true;
                }
            }

            if (!keepOrderOfAnswer) {
                answer = getAnswer6();
                if(answer != null && answer.getText() != null) {
                    Matcher m = p.matcher(answer.getText());
                    if(m.matches()) keepOrderOfAnswer = true;
                }
            }

            // Shuffles only when no "All of these answers" text was found, so for example a fourth
            // option reading "ALL OF THESE ANSWERS" keeps [0, 1, 2, 3] unchanged.
            if (!keepOrderOfAnswer)
                Collections.shuffle(randomAnswerOrder);
        }

    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        // The getClass comparison means a subclass instance is never equal to a plain
        // TheoryQuestion, even with identical fields.
        if(o == null || getClass() != o.getClass()) return false;
        // Fields held by MVQuestion are left to its own equals; randomAnswerOrder is not compared
        // in this method.
        if(!super.equals(o)) return false;

        TheoryQuestion that = (TheoryQuestion) o;

        // Primitive fields are compared first, then every object field with a null-safe check in
        // which two nulls count as equal.
        if(answerCount != that.answerCount) return false;
        if(excludeFromBook != that.excludeFromBook) return false;
        if(targetCount != that.targetCount) return false;
        if(answer1 != null ? !answer1.equals(that.answer1) : that.answer1 != null) return false;
        if(answer2 != null ? !answer2.equals(that.answer2) : that.answer2 != null) return false;
        if(answer3 != null ? !answer3.equals(that.answer3) : that.answer3 != null) return false;
        if(answer4 != null ? !answer4.equals(that.answer4) : that.answer4 != null) return false;
        if(answer5 != null ? !answer5.equals(that.answer5) : that.answer5 != null) return false;
        if(answer6 != null ? !answer6.equals(that.answer6) : that.answer6 != null) return false;
        if(category != null ? !category.equals(that.category) : that.category != null) return false;
        if(caseStudyText != null ? !caseStudyText.equals(that.caseStudyText) : that.caseStudyText != null)
            return false;
        if(difficulty != null ? !difficulty.equals(that.difficulty) : that.difficulty != null)
            return false;
        if(externalExplanation != null ? !externalExplanation.equals(that.externalExplanation) : that.externalExplanation != null)
            return false;
        if(externalHint != null ? !externalHint.equals(that.externalHint) : that.externalHint != null)
            return false;
        if(externalID != null ? !externalID.equals(that.externalID) : that.externalID != null)
            return false;
        if(externalQuestionMedia != null ? !externalQuestionMedia.equals(that.externalQuestionMedia) : that.externalQuestionMedia != null)
            return false;
        if(externalQuestionMediaHiRes != null ? !externalQuestionMediaHiRes.equals(that.externalQuestionMediaHiRes) : that.externalQuestionMediaHiRes != null)
            return false;
        if(htmlBookLinks != null ? !htmlBookLinks.equals(that.htmlBookLinks) : that.htmlBookLinks != null)
            return false;
        if(question != null ? !question.equals(that.question) : that.question != null)
            return false;
        if(questionID != null ? !questionID.equals(that.questionID) : that.questionID != null)
            return false;
        if(questionMedia != null ? !questionMedia.equals(that.questionMedia) : that.questionMedia != null)
            return false;
        if(questionMediaType != null ? !questionMediaType.equals(that.questionMediaType) : that.questionMediaType != null)
            return false;
        if(questionType != null ? !questionType.equals(that.questionType) : that.questionType != null)
            return false;
        if(clickImage != null ? !clickImage.equals(that.clickImage) : that.clickImage != null)
            return false;
        if(clickImageMask != null ? !clickImageMask.equals(that.clickImageMask) : that.clickImageMask != null)
            return false;
        if(target1 != null ? !target1.equals(that.target1) : that.target1 != null)
            return false;
        if(target2 != null ? !target2.equals(that.target2) : that.target2 != null)
            return false;
        if(target3 != null ? !target3.equals(that.target3) : that.target3 != null)
            return false;
        if(target4 != null ? !target4.equals(that.target4) : that.target4 != null)
            return false;
        if(target5 != null ? !target5.equals(that.target5) : that.target5 != null)
            return false;
        // The last comparison returns its result directly, so target6 decides equality once
        // everything before it matched.
        return target6 != null ? target6.equals(that.target6) : that.target6 == null;
    }

    /**
     * Hashes the same fields that equals compares, starting from the superclass hash and folding
     * each one in with the factor 31, so equal questions get equal hashes; a field added to one
     * method has to be added to the other.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (answer1 != null ? answer1.hashCode() : 0);
        result = 31 * result + (answer2 != null ? answer2.hashCode() : 0);
        result = 31 * result + (answer3 != null ? answer3.hashCode() : 0);
        result = 31 * result + (answer4 != null ? answer4.hashCode() : 0);
        result = 31 * result + (answer5 != null ? answer5.hashCode() : 0);
        result = 31 * result + (answer6 != null ? answer6.hashCode() : 0);
        result = 31 * result + answerCount;
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + (caseStudyText != null ? caseStudyText.hashCode() : 0);
        result = 31 * result + (difficulty != null ? difficulty.hashCode() : 0);
        result = 31 * result + (excludeFromBook ? 1 : 0);
        result = 31 * result + (externalExplanation != null ? externalExplanation.hashCode() : 0);
        result = 31 * result + (externalHint != null ? externalHint.hashCode() : 0);
        result = 31 * result + (externalID != null ? externalID.hashCode() : 0);
        result = 31 * result + (externalQuestionMedia != null ? externalQuestionMedia.hashCode() : 0);
        result = 31 * result + (externalQuestionMediaHiRes != null ? externalQuestionMediaHiRes.hashCode() : 0);
        result = 31 * result + (htmlBookLinks != null ? htmlBookLinks.hashCode() : 0);
        result = 31 * result + (question != null ? question.hashCode() : 0);
        result = 31 * result + (questionID != null ? questionID.hashCode() : 0);
        result = 31 * result + (questionMedia != null ? questionMedia.hashCode() : 0);
        result = 31 * result + (questionMediaType != null ? questionMediaType.hashCode() : 0);
        result = 31 * result + (questionType != null ? questionType.hashCode() : 0);
        result = 31 * result + (clickImage != null ? clickImage.hashCode() : 0);
        result = 31 * result + (clickImageMask != null ? clickImageMask.hashCode() : 0);
        result = 31 * result + (target1 != null ? target1.hashCode() : 0);
        result = 31 * result + (target2 != null ? target2.hashCode() : 0);
        result = 31 * result + (target3 != null ? target3.hashCode() : 0);
        result = 31 * result + (target4 != null ? target4.hashCode() : 0);
        result = 31 * result + (target5 != null ? target5.hashCode() : 0);
        result = 31 * result + (target6 != null ? target6.hashCode() : 0);
        result = 31 * result + targetCount;
        return result;
    }

    /**
     * Leaves out the click images, the targets, targetCount and excludeFromBook, so two strings
     * can match for questions that equals tells apart.
     */
    @Override
    public String toString() {
        return "TheoryQuestion{" +
                "answer1=" + answer1 +
                ", answer2=" + answer2 +
                ", answer3=" + answer3 +
                ", answer4=" + answer4 +
                ", answer5=" + answer5 +
                ", answer6=" + answer6 +
                ", answerCount=" + answerCount +
                ", category=" + category +
                ", caseStudyText='" + caseStudyText + '\'' +
                ", difficulty='" + difficulty + '\'' +
                ", externalExplanation='" + externalExplanation + '\'' +
                ", externalHint='" + externalHint + '\'' +
                ", externalID='" + externalID + '\'' +
                ", externalQuestionMedia='" + externalQuestionMedia + '\'' +
                ", externalQuestionMediaHiRes='" + externalQuestionMediaHiRes + '\'' +
                ", htmlBookLinks='" + htmlBookLinks + '\'' +
                ", question='" + question + '\'' +
                ", questionID='" + questionID + '\'' +
                ", questionMedia='" + questionMedia + '\'' +
                ", questionMediaType='" + questionMediaType + '\'' +
                ", questionType='" + questionType + '\'' +
                super.toString() +
            "} ";
    }

    /**
     * Always returns six flags by slot position, whatever answerCount is, and dereferences all six
     * answer slots, so every slot must be non-null first, as init ensures. For example, if only
     * slots 2 and 4 are correct the result is [false, true, false, true, false, false].
     */
    public boolean[] getCorrectAnswerArray() {
        boolean[] answers = new boolean[6];
        if (SQLiteDatabaseUtils.getBoolean(answer1.getCorrectAnswer()))
            answers[0] = true;
        if (SQLiteDatabaseUtils.getBoolean(answer2.getCorrectAnswer()))
            answers[1] = true;
        if (SQLiteDatabaseUtils.getBoolean(answer3.getCorrectAnswer()))
            answers[2] = true;
        if (SQLiteDatabaseUtils.getBoolean(answer4.getCorrectAnswer()))
            answers[3] = true;
        if (SQLiteDatabaseUtils.getBoolean(answer5.getCorrectAnswer()))
            answers[4] = true;
        if (SQLiteDatabaseUtils.getBoolean(answer6.getCorrectAnswer()))
            answers[5] = true;

        return answers;
    }

    /**
     * Counts the true flags from getCorrectAnswerArray, giving 2 for the example above, and has
     * the same non-null slot precondition.
     */
    public int getCorrectAnswerCount() {
        int count = 0;
        for (boolean correct : getCorrectAnswerArray()) { if (correct) count++; }
        return count;
    }

    public Answer getAnswer1() {
        return answer1;
    }

    public Answer getAnswer2() {
        return answer2;
    }

    public Answer getAnswer3() {
        return answer3;
    }

    public Answer getAnswer4() {
        return answer4;
    }

    public Answer getAnswer5() {
        return answer5;
    }

    public Answer getAnswer6() {
        return answer6;
    }

    /**
     * Returns the stored count rather than the size of getAnswers, and the two can differ when
     * slots are empty or the count is stale.
     */
    @Override
    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public Category getCategory() {
        return category;
    }

    public String getCaseStudyText() {
        return caseStudyText;
    }

    public void setCaseStudyText(String caseStudyText) {
        this.caseStudyText = caseStudyText;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public boolean isExcludeFromBook() {
        return excludeFromBook;
    }

    public void setExcludeFromBook(boolean excludeFromBook) {
        this.excludeFromBook = excludeFromBook;
    }

    public String getExternalExplanation() {
        return externalExplanation;
    }

    public void setExternalExplanation(String externalExplanation) {
        this.externalExplanation = externalExplanation;
    }

    public String getExternalHint() {
        return externalHint;
    }

    public void setExternalHint(String externalHint) {
        this.externalHint = externalHint;
    }

    public String getExternalID() {
        return externalID;
    }

    public void setExternalID(String externalID) {
        this.externalID = externalID;
    }

    public String getExternalQuestionMedia() {
        return externalQuestionMedia;
    }

    public void setExternalQuestionMedia(String externalQuestionMedia) {
        this.externalQuestionMedia = externalQuestionMedia;
    }

    public String getExternalQuestionMediaHiRes() {
        return externalQuestionMediaHiRes;
    }

    public void setExternalQuestionMediaHiRes(String externalQuestionMediaHiRes) {
        this.externalQuestionMediaHiRes = externalQuestionMediaHiRes;
    }

    public String getHtmlBookLinks() {
        return htmlBookLinks;
    }

    public void setHtmlBookLinks(String htmlBookLinks) {
        this.htmlBookLinks = htmlBookLinks;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestionID() {
        return questionID;
    }

    public void setQuestionID(String questionID) {
        this.questionID = questionID;
    }

    public String getQuestionMedia() {
        return questionMedia;
    }

    public void setQuestionMedia(String questionMedia) {
        this.questionMedia = questionMedia;
    }

    public String getQuestionMediaType() {
        return questionMediaType;
    }

    public void setQuestionMediaType(String questionMediaType) {
        this.questionMediaType = questionMediaType;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Keeps slot order but skips empty slots, so list positions can differ from slot positions.
     * For example, with only slots 1 and 3 filled, index 1 holds answer3 while index 1 of
     * getCorrectAnswerArray refers to slot 2. answerCount is only the initial capacity.
     */
    public List<Answer> getAnswers() {
        List<Answer> answersArray = new ArrayList<>(answerCount);
        addAnswer(answersArray, answer1);
        addAnswer(answersArray, answer2);
        addAnswer(answersArray, answer3);
        addAnswer(answersArray, answer4);
        addAnswer(answersArray, answer5);
        addAnswer(answersArray, answer6);

        return answersArray;
    }

    /**
     * Because && binds tighter than ||, an answer is added when its text is non-empty or its media
     * is non-empty, so an answer with media only is kept and an answer with neither is dropped.
     */
    public final void addAnswer(List<Answer> answersArray, Answer answer) {
        if (answer != null && (answer.getText() != null && answer.getText().length() > 0 ||
                answer.getAnswerMedia() != null && answer.getAnswerMedia().length() > 0))
            answersArray.add(answer);
    }

    /**
     * Follows getAnswers one for one, so a media-only answer adds a null text and the array length
     * equals the number of non-empty slots, not answerCount.
     */
    public String[] getAnswerTexts() {
        List<String> answers = new ArrayList<>(answerCount);
        for(Answer answer : getAnswers())
            answers.add(answer.getText());
        return answers.toArray(new String[0]);
    }

    public String getClickImage() {
        return clickImage;
    }

    public void setClickImage(String clickImage) {
        this.clickImage = clickImage;
    }

    public String getClickImageMask() {
        return clickImageMask;
    }

    public void setClickImageMask(String clickImageMask) {
        this.clickImageMask = clickImageMask;
    }

    public Target getTarget1() {
        return target1;
    }

    public Target getTarget2() {
        return target2;
    }

    public Target getTarget3() {
        return target3;
    }

    public Target getTarget4() {
        return target4;
    }

    public Target getTarget5() {
        return target5;
    }

    public Target getTarget6() {
        return target6;
    }

    public int getTargetCount() {
        return targetCount;
    }

    public void setTargetCount(int targetCount) {
        this.targetCount = targetCount;
    }

    /*
     * Parcelable Methods
     */

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the format the Parcel constructor reads back. Any added, removed or
     * reordered field must change both methods the same way, or every field after it will be read
     * into the wrong place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(answer1, flags);
        dest.writeParcelable(answer2, flags);
        dest.writeParcelable(answer3, flags);
        dest.writeParcelable(answer4, flags);
        dest.writeParcelable(answer5, flags);
        dest.writeParcelable(answer6, flags);
        dest.writeInt(answerCount);
        dest.writeParcelable(category, flags);
        dest.writeString(caseStudyText);
        dest.writeString(difficulty);
        // The boolean is written as 1 or 0, and the reader treats any non-zero int as true.
        dest.writeInt(this.excludeFromBook ? 1 : 0);
        dest.writeString(externalExplanation);
        dest.writeString(externalHint);
        dest.writeString(externalID);
        dest.writeString(externalQuestionMedia);
        dest.writeString(externalQuestionMediaHiRes);
        dest.writeString(htmlBookLinks);
        dest.writeString(question);
        dest.writeString(questionID);
        dest.writeString(questionMedia);
        dest.writeString(questionMediaType);
        dest.writeString(questionType);
        // The shuffled order travels with the question, so an unparcelled copy shows the answers
        // in the same order without calling generateRandomAnswerList again.
        dest.writeSerializable(randomAnswerOrder);
        // uniqueID and subsetMask come from MVQuestion and are written here, so this method, and
        // not the superclass, is responsible for carrying them.
        dest.writeParcelable(uniqueID, flags);
        dest.writeInt(subsetMask);
        dest.writeString(clickImage);
        dest.writeString(clickImageMask);
        dest.writeParcelable(target1, flags);
        dest.writeParcelable(target2, flags);
        dest.writeParcelable(target3, flags);
        dest.writeParcelable(target4, flags);
        dest.writeParcelable(target5, flags);
        dest.writeParcelable(target6, flags);
        dest.writeInt(targetCount);
    }

    /**
     * Does not call init, so slots come back exactly as they were written, nulls included, and
     * methods that dereference all six answers need non-null slots in the source object.
     */
    public TheoryQuestion(Parcel in) {
        this.answer1 = in.readParcelable(Answer.class.getClassLoader());
        this.answer2 = in.readParcelable(Answer.class.getClassLoader());
        this.answer3 = in.readParcelable(Answer.class.getClassLoader());
        this.answer4 = in.readParcelable(Answer.class.getClassLoader());
        this.answer5 = in.readParcelable(Answer.class.getClassLoader());
        this.answer6 = in.readParcelable(Answer.class.getClassLoader());
        this.answerCount = in.readInt();
        this.category = in.readParcelable(Category.class.getClassLoader());
        this.caseStudyText = in.readString();
        this.difficulty = in.readString();
        this.excludeFromBook = in.readInt() != 0;
        this.externalExplanation = in.readString();
        this.externalHint = in.readString();
        this.externalID = in.readString();
        this.externalQuestionMedia = in.readString();
        this.externalQuestionMediaHiRes = in.readString();
        this.htmlBookLinks = in.readString();
        this.question = in.readString();
        this.questionID = in.readString();
        this.questionMedia = in.readString();
        this.questionMediaType = in.readString();
        this.questionType = in.readString();
        // The unchecked cast relies on writeToParcel having stored an ArrayList<Integer>; a null
        // list written there comes back as null.
        this.randomAnswerOrder = (ArrayList<Integer>) in.readSerializable();
        this.uniqueID = in.readParcelable(Guid.class.getClassLoader());
        this.subsetMask = in.readInt();
        this.clickImage = in.readString();
        this.clickImageMask = in.readString();
        this.target1 = in.readParcelable(Target.class.getClassLoader());
        this.target2 = in.readParcelable(Target.class.getClassLoader());
        this.target3 = in.readParcelable(Target.class.getClassLoader());
        this.target4 = in.readParcelable(Target.class.getClassLoader());
        this.target5 = in.readParcelable(Target.class.getClassLoader());
        this.target6 = in.readParcelable(Target.class.getClassLoader());
        this.targetCount = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances, and
     * createFromParcel passes the parcel to the constructor above, which reads in the write order.
     */
    public static final Parcelable.Creator<TheoryQuestion> CREATOR = new Parcelable.Creator<TheoryQuestion>() {
        public TheoryQuestion createFromParcel(Parcel source) {
            return new TheoryQuestion(source);
        }

        public TheoryQuestion[] newArray(int size) {
            return new TheoryQuestion[size];
        }
    };
}
