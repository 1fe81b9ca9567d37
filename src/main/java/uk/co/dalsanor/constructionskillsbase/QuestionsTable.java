/*
 * Maps quiz questions between the "questions" SQLite table and TheoryQuestion objects, and selects
 * question sets for practice and for the question book. getList builds a WHERE clause from a
 * QuestionSelectionStrategy (subset bit mask, categories, flagged subtype) and left-joins each
 * question to its progress row in the attached userDb database. It then either runs a single query
 * or fills the list in ranked stages: flagged, then last answered wrongly, then least recently
 * attempted, merging each stage through checkAndAddItemsNoDuplicates. constructItem turns a row
 * into a CaseStudyQuestion or NormalQuestion, and inputAllContentValues writes the same fields
 * back, so both depend on the column names set in createTable.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.ArrayUtils;

import timber.log.Timber;

import uk.co.dalsanor.constructionskillsbase.questions.Answer;
import uk.co.dalsanor.constructionskillsbase.questions.Category;
import uk.co.dalsanor.constructionskillsbase.questions.NormalQuestion;
import uk.co.dalsanor.constructionskillsbase.questions.QuestionSelectionStrategy;
import uk.co.dalsanor.constructionskillsbase.questions.Target;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;
import uk.co.dalsanor.constructionskillsbase.questions.casestudies.CaseStudyQuestion;
import uk.co.dalsanor.imagitechlibrary.ADbTable;
import uk.co.dalsanor.imagitechlibrary.IBaseDBReferencer;

/**
 * Table helper for the questions table, keyed on unique_id. Its column list is repeated in
 * createTable, in the SELECT built by getList, in inputAllContentValues and in constructItem, so
 * adding or renaming a column means changing all four in step.
 */
public class QuestionsTable extends ADbTable<TheoryQuestion> {

    /**
     * Constructs this object.
     *
     * @param dbRefr
     *         The IBaseDBReferencer for database access control
     */
    public QuestionsTable(IBaseDBReferencer dbRefr) {
        // The table name and key column given here must agree with the literal "questions" and
        // "unique_id" written into the raw SQL elsewhere in this class.
        super("questions", 4, "unique_id", TheoryQuestion.class, dbRefr);
    }

    /**
     * Looks up one question by its key value and returns null when no row matches.
     */
    @Override
    public TheoryQuestion getItem(String keyValue) {
        // The key is bound as a ? argument rather than joined into the SQL text, so its characters
        // are matched literally and never read as SQL.
        Cursor cursor = query(getTableKey() + " = ?",
                              new String[]{keyValue},
                              null);
        TheoryQuestion question = null;
        // Only the first matching row becomes a question; an empty cursor makes moveToFirst return
        // false and leaves the result null.
        if (cursor != null && cursor.moveToFirst()) {
            question = constructItem(cursor);
        }
        // Closed on both paths, and only after constructItem has copied every column it needs out
        // of the current row.
        if (cursor != null) {
            cursor.close();
        }
        return question;
    }

    /**
     * Returns up to size questions: 20 when no strategy is given, otherwise the strategy's size.
     * With the prioritising flag false it runs one query, ordered by category for the question
     * book and limited when size is above zero. With it true it fills the list in up to three
     * ranked queries merged without repeated unique ids. When random is true the finished list is
     * shuffled, whichever path built it.
     */
    public List<TheoryQuestion> getList(QuestionSelectionStrategy questionSelectionStrategy, boolean random, boolean proiritiseFlaggedIncorrectUnseenAndLeastRecentlySeen) throws IllegalStateException {

        // Default when no strategy is passed; the selection then stays "1", which is true for
        // every row, so all categories, case studies included, can be chosen.
        int size = 20;

        String selection = "1";
        String[] selectionArgs = new String[0];
        // Set only for the FLAGGED subtype; it adds qp.flagged to the SELECT list and turns on the
        // flagged-first stage in the prioritised path.
        boolean useFlag = false;

        if (questionSelectionStrategy != null) {
            size = questionSelectionStrategy.getSize();
            String[] categories = questionSelectionStrategy.getCategories();
            int mask = questionSelectionStrategy.getMask();
            // The mask, when used, is the first argument, so later placeholders (categories, "Case
            // study") are appended after it in the order they appear in the text.
            selectionArgs = mask > 0 ? new String[]{Integer.toString(mask)} : new String[0];
            StringBuilder selectionBuilder = new StringBuilder();
            // subset_mask&?>0 keeps a row when its mask shares at least one bit with the requested
            // mask, since & binds tighter than > in SQLite. For example mask 6 (binary 110)
            // matches a row with subset_mask 2 but not one with subset_mask 1. A mask of zero or
            // less starts the clause with the always-true 1 instead, so the mask filter is
            // skipped.
            if (mask > 0) {
                selectionBuilder.append("subset_mask&?>0");
            } else {
                selectionBuilder.append("1");
            }

            // Only the practice and question book types get category and flag conditions; any
            // other type is filtered by the mask alone, and case studies are not left out for it.
            QuestionSelectionStrategy.QuestionSelectionType questionSelectionType = questionSelectionStrategy.mType;
            if (questionSelectionType == QuestionSelectionStrategy.QuestionSelectionType.PRACTICE_QUESTIONS ||
                    questionSelectionType == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_BOOK) {
                // Both branches below always add a condition straight after this AND, so the
                // clause never ends in a bare AND.
                selectionBuilder.append(" AND ");
                // and if they have selected categories then add to the selection to narrow down
                if (categories != null && categories.length > 0) {
                    selectionBuilder.append("(");
                    // One term per category inside a single bracket: two categories give
                    // (category_name=? OR category_name=?). The names are then appended to the
                    // arguments in the same order as these placeholders, after the mask argument
                    // when there is one.
                    for (int b = 0; b < categories.length; b++) {
                        selectionBuilder.append("category_name").append("=?");
                        if (b < categories.length - 1) {
                            selectionBuilder.append(" OR ");
                        }
                    }
                    selectionBuilder.append(")");
                    selectionArgs = ArrayUtils.addAll(selectionArgs, categories);
                } else {// exclude case studies
                    // With no categories chosen, rows in the "Case study" category are left out;
                    // that name is bound as the next argument after any mask.
                    selectionBuilder.append("category_name").append("<>?");
                    selectionArgs = ArrayUtils.add(selectionArgs, "Case study");
                }

                // Added after the category bracket, and it contains no ")", so the flagged insert
                // below still finds the category bracket with lastIndexOf.
                if (questionSelectionStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_BOOK) {
                    selectionBuilder.append(" AND exclude_from_book=0 ");
                }

                // Only the FLAGGED subtype changes the query here; any other subtype leaves the
                // selection as built above.
                QuestionSelectionStrategy.QuestionSelectionSubtype questionSelectionSubtype = questionSelectionStrategy.mSubtype;

                // get flagged if required
                if (questionSelectionSubtype == QuestionSelectionStrategy.QuestionSelectionSubtype.FLAGGED) {
                    // With categories chosen, the flag test is joined by OR inside the category
                    // brackets, so flagged questions are added to the category matches while the
                    // other conditions still apply. With no categories, AND limits the result to
                    // flagged questions only. qp is the progress table alias from the join below.
                    if (categories != null && categories.length > 0) {
                        // Inserted just before the last ")", which is the category bracket's
                        // closing one, giving for example (category_name=? OR qp.flagged=1). Any
                        // condition containing ")" appended before this step would move the
                        // insertion point.
                        selectionBuilder.insert(selectionBuilder.lastIndexOf(")"), " OR qp.flagged=1");
                    } else {
                        selectionBuilder.append(" AND qp.flagged=1");
                    }
                    useFlag = true;
                }
            }
            selection = selectionBuilder.toString();
            // Logged at debug level so the built clause can be checked against the arguments
            // logged later.
            Timber.d("getList selection:" + selection);
        }
        // Read-only access is enough because every statement built below is a SELECT.
        SQLiteDatabase db = getDbReferencer().getReadableDb();
        // Each questions column is aliased to its bare name so constructItem can find it with
        // getColumnIndex; a column dropped from this list makes that lookup return -1 for it.
        // qp.questionstable_id comes from the progress row and is null for a question with no
        // progress yet.
        final String SQL_QUESTIONS_QUERY =
                "SELECT "
                        + ((useFlag) ? "qp.flagged," : "")
                        + "qp.questionstable_id,"
                        + "questions._id AS _id,"
                        + "questions.answer1_answer_media AS answer1_answer_media,"
                        + "questions.answer1_case_study_text AS answer1_case_study_text,"
                        + "questions.answer1_correct_answer AS answer1_correct_answer,"
                        + "questions.answer1_text AS answer1_text,"
                        + "questions.answer1_correct_group AS answer1_correct_group,"
                        + "questions.answer2_answer_media AS answer2_answer_media,"
                        + "questions.answer2_case_study_text AS answer2_case_study_text,"
                        + "questions.answer2_correct_answer AS answer2_correct_answer,"
                        + "questions.answer2_text text,answer2_text,"
                        + "questions.answer2_correct_group text,answer2_correct_group,"
                        + "questions.answer3_answer_media AS answer3_answer_media,"
                        + "questions.answer3_case_study_text AS answer3_case_study_text,"
                        + "questions.answer3_correct_answer AS answer3_correct_answer,"
                        + "questions.answer3_text AS answer3_text,"
                        + "questions.answer3_correct_group AS answer3_correct_group,"
                        + "questions.answer4_answer_media AS answer4_answer_media,"
                        + "questions.answer4_case_study_text AS answer4_case_study_text,"
                        + "questions.answer4_correct_answer AS answer4_correct_answer,"
                        + "questions.answer4_text AS answer4_text,"
                        + "questions.answer4_correct_group AS answer4_correct_group,"
                        + "questions.answer5_answer_media AS answer5_answer_media,"
                        + "questions.answer5_case_study_text AS answer5_case_study_text,"
                        + "questions.answer5_correct_answer AS answer5_correct_answer,"
                        + "questions.answer5_text AS answer5_text,"
                        + "questions.answer5_correct_group AS answer5_correct_group,"
                        + "questions.answer6_answer_media AS answer6_answer_media,"
                        + "questions.answer6_case_study_text AS answer6_case_study_text,"
                        + "questions.answer6_correct_answer AS answer6_correct_answer,"
                        + "questions.answer6_text AS answer6_text,"
                        + "questions.answer6_correct_group AS answer6_correct_group,"
                        + "questions.answer_count AS answer_count,"
                        + "questions.case_study_text AS case_study_text,"
                        + "questions.click_image AS click_image,"
                        + "questions.click_image_mask AS click_image_mask,"
                        + "questions.category_name AS category_name,"
                        + "questions.category_color_index AS category_color_index,"
                        + "questions.category_order_value AS category_order_value,"
                        + "questions.category_sub_category AS category_sub_category,"
                        + "questions.difficulty AS difficulty,"
                        + "questions.exclude_from_book AS exclude_from_book,"
                        + "questions.external_explanation AS external_explanation,"
                        + "questions.external_hint AS external_hint,"
                        + "questions.external_id AS external_id,"
                        + "questions.external_question_media AS external_question_media,"
                        + "questions.external_question_media_hires AS external_question_media_hires,"
                        + "questions.html_book_links AS html_book_links,"
                        + "questions.question AS question,"
                        + "questions.question_id AS question_id,"
                        + "questions.question_media AS question_media,"
                        + "questions.question_media_type AS question_media_type,"
                        + "questions.question_type AS question_type,"
                        + "questions.subset_mask AS subset_mask,"
                        + "questions.target1_group_index AS target1_group_index,"
                        + "questions.target1_mask_colour AS target1_mask_colour,"
                        + "questions.target1_image AS target1_image,"
                        + "questions.target1_text AS target1_text,"
                        + "questions.target2_group_index AS target2_group_index,"
                        + "questions.target2_mask_colour AS target2_mask_colour,"
                        + "questions.target2_image AS target2_image,"
                        + "questions.target2_text AS target2_text,"
                        + "questions.target3_group_index AS target3_group_index,"
                        + "questions.target3_mask_colour AS target3_mask_colour,"
                        + "questions.target3_image AS target3_image,"
                        + "questions.target3_text AS target3_text,"
                        + "questions.target4_group_index AS target4_group_index,"
                        + "questions.target4_mask_colour AS target4_mask_colour,"
                        + "questions.target4_image AS target4_image,"
                        + "questions.target4_text AS target4_text,"
                        + "questions.target5_group_index AS target5_group_index,"
                        + "questions.target5_mask_colour AS target5_mask_colour,"
                        + "questions.target5_image AS target5_image,"
                        + "questions.target5_text AS target5_text,"
                        + "questions.target6_group_index AS target6_group_index,"
                        + "questions.target6_mask_colour AS target6_mask_colour,"
                        + "questions.target6_image AS target6_image,"
                        + "questions.target6_text AS target6_text,"
                        + "questions.target_count AS target_count,"
                        + "questions.unique_id AS unique_id";

        // LEFT JOIN keeps questions that have no progress row, with every qp column null for them.
        // The userDb schema must be attached to this connection under that name for the query to
        // run. The text ends in WHERE because the selection that follows is never empty: it is at
        // least "1" or the mask test.
        final String SQL_JOIN_ENTRY = " FROM questions" +
                " LEFT JOIN userDb.question_progress" +
                " AS qp " +
                "ON qp.questionstable_id" +
                "=questions.unique_id" +
                " WHERE ";

        // cmd has no ORDER BY or LIMIT yet, so each query below can append its own extra
        // condition, ordering and limit to it.
        String cmd = SQL_QUESTIONS_QUERY + SQL_JOIN_ENTRY + selection;

        Timber.d("Select: " + cmd);
        // Arguments are logged one per line in bind order, which is the left-to-right order of the
        // ? placeholders in cmd.
        for (String item : selectionArgs) {
            Timber.d(item);
        }
        ArrayList<TheoryQuestion> questionList;
        // Stages run in a fixed order, and each stage only fills places the earlier ones left
        // free, so flagged questions take priority over wrongly answered ones, which take priority
        // over the least recently attempted.
        if (proiritiseFlaggedIncorrectUnseenAndLeastRecentlySeen) {
            questionList = new ArrayList<>(size);
            // Runs only for the FLAGGED subtype. IFNULL treats questions with no progress row as
            // unflagged, so flagged ones sort first and ties fall into random order through
            // selectWithRandomOrder.
            if (useFlag) {
                // add flagged ones first
                List<TheoryQuestion> tempList = convertCursorToList(
                        db.rawQuery(
                                selectWithRandomOrder(
                                        cmd,
                                        "IFNULL(qp.flagged,0) DESC",
                                        size),
                                selectionArgs
                        )
                );
                if (tempList != null) {
                    checkAndAddItemsNoDuplicates(questionList, tempList, size);
                }
            }
            // add incorrectly answered ones next
            int requestedIncorrectCount = (int) Math.ceil((size - questionList.size()) * 0.3);
            List<TheoryQuestion> tempList = convertCursorToList(
                    db.rawQuery(
                            selectWithRandomOrder(
                                    cmd + " AND qp.last_answered_correctly=0",
                                    "qp.last_answered_correctly ASC",
                                    requestedIncorrectCount),
                            selectionArgs
                    )
            );
            // Unlike the other stages there is no null check here; checkAndAddItemsNoDuplicates
            // itself does nothing when given a null list.
            checkAndAddItemsNoDuplicates(questionList, tempList, size);

            // Runs only while places remain. It asks for a full size rows because questions
            // already picked may come back and are skipped as duplicates. SQLite sorts nulls first
            // in ascending order, so questions never attempted, with no progress row, come before
            // the oldest attempts.
            if (size - questionList.size() > 0) {
                // fill up with the least recently attempted ones
                tempList = convertCursorToList(
                        db.rawQuery(
                                selectWithRandomOrder(
                                        cmd,
                                        "qp.date_attempted ASC",
                                        size),
                                selectionArgs
                        )
                );
                if (tempList != null) {
                    checkAndAddItemsNoDuplicates(questionList, tempList, size);
                }
            }
        } else {
            // Question book lists follow category order; other types get rows in whatever order
            // the database returns them, unless random is set.
            if (questionSelectionStrategy != null && questionSelectionStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_BOOK) {
                cmd += " ORDER BY questions.category_order_value";
            }
            // A size of zero or less adds no LIMIT, so every matching question is returned on this
            // path.
            if (size > 0) {
                cmd += " LIMIT " + size;
            }
            Cursor cursor = db.rawQuery(cmd, selectionArgs);
            if (cursor != null && !cursor.moveToFirst()) {
                cursor.moveToFirst();
            }
            // An empty result comes back as null, meaning no questions.
            List<TheoryQuestion> found = convertCursorToList(cursor);
            // Copying into a new ArrayList gives a list that can be shuffled in place, and a null
            // result becomes an empty list.
            questionList = found != null ? new ArrayList<>(found) : new ArrayList<>();
        }
        // Shuffling comes after the list is built, so in the prioritised path it mixes the
        // flagged, wrongly answered and least recent groups; without it they stay in that order.
        if (random) {
            Collections.shuffle(questionList, new Random());
        }
        // The result is never null; when nothing matches it is an empty list.
        return questionList;
    }

    /**
     * Appends questions from questionsToAddList to questionList in order, skipping any whose
     * unique id is already present, and stops once questionList holds requiredSize items. Example:
     * list [A, B], to add [B, C, D], requiredSize 3: B is skipped, C is added, the size reaches 3
     * and D is never looked at. The list passed in is changed in place, and a null list to add
     * changes nothing.
     */
    public static void checkAndAddItemsNoDuplicates(ArrayList<TheoryQuestion> questionList, List<TheoryQuestion> questionsToAddList, int requiredSize) {
        if (questionList.size() == requiredSize) {
            // we've had enough so get out
            return;
        }
        if (questionList.size() > requiredSize) {
            questionList = new ArrayList<>(questionList.subList(0, requiredSize));
        }
        if (questionsToAddList != null) {
            for (int a = 0; a < questionsToAddList.size(); a++) {
                TheoryQuestion newQuestion = questionsToAddList.get(a);
                boolean found = false;
                for (TheoryQuestion existingQuestion : questionList) {
                    // Matching is by unique id with equals, so two separate objects built from the
                    // same row count as one question. Each candidate costs one pass over the list
                    // built so far.
                    if (existingQuestion.getUniqueID().equals(newQuestion.getUniqueID())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    questionList.add(newQuestion);
                }
                // Checked after every candidate, added or not, so a list that started below
                // requiredSize stops growing the moment it reaches it.
                if (questionList.size() == requiredSize) {
                    // we've had enough so get out
                    return;
                }
            }
        }
    }

    /**
     * Appends an ordering and a limit to a select that has neither. RANDOM() is the second sort
     * key, so it only reorders rows that tie on orderBy. For example orderBy "qp.date_attempted
     * ASC" with 5 gives "... ORDER BY qp.date_attempted ASC,RANDOM() LIMIT 5". The last parameter
     * is used as the row limit for all three stages of getList.
     */
    public final String selectWithRandomOrder(String rawSelect, String orderBy, int requestedIncorrectCount) {
        return rawSelect + " ORDER BY " + orderBy + ",RANDOM() LIMIT " + requestedIncorrectCount;
    }

    /**
     * Copies every field of item into values under the column names created in createTable and
     * returns the same values object. _id is not set, so SQLite assigns it on insert. All six
     * answers and all six targets are written whatever the answer and target counts say, so each
     * of them must be non-null.
     */
    @Override
    public ContentValues inputAllContentValues(TheoryQuestion item, ContentValues values) {
        Answer answer1 = item.getAnswer1();
        values.put("answer1_answer_media", answer1.getAnswerMedia());
        values.put("answer1_case_study_text", answer1.getCaseStudyText());
        values.put("answer1_correct_answer", answer1.getCorrectAnswer());
        values.put("answer1_text", answer1.getText());
        values.put("answer1_correct_group", answer1.getCorrectGroup());
        Answer answer2 = item.getAnswer2();
        values.put("answer2_answer_media", answer2.getAnswerMedia());
        values.put("answer2_case_study_text", answer2.getCaseStudyText());
        values.put("answer2_correct_answer", answer2.getCorrectAnswer());
        values.put("answer2_text", answer2.getText());
        values.put("answer2_correct_group", answer2.getCorrectGroup());
        Answer answer3 = item.getAnswer3();
        values.put("answer3_answer_media", answer3.getAnswerMedia());
        values.put("answer3_case_study_text", answer3.getCaseStudyText());
        values.put("answer3_correct_answer", answer3.getCorrectAnswer());
        values.put("answer3_text", answer3.getText());
        values.put("answer3_correct_group", answer3.getCorrectGroup());
        Answer answer4 = item.getAnswer4();
        values.put("answer4_answer_media", answer4.getAnswerMedia());
        values.put("answer4_case_study_text", answer4.getCaseStudyText());
        values.put("answer4_correct_answer", answer4.getCorrectAnswer());
        values.put("answer4_text", answer4.getText());
        values.put("answer4_correct_group", answer4.getCorrectGroup());
        Answer answer5 = item.getAnswer5();
        values.put("answer5_answer_media", answer5.getAnswerMedia());
        values.put("answer5_case_study_text", answer5.getCaseStudyText());
        values.put("answer5_correct_answer", answer5.getCorrectAnswer());
        values.put("answer5_text", answer5.getText());
        values.put("answer5_correct_group", answer5.getCorrectGroup());
        Answer answer6 = item.getAnswer6();
        values.put("answer6_answer_media", answer6.getAnswerMedia());
        values.put("answer6_case_study_text", answer6.getCaseStudyText());
        values.put("answer6_correct_answer", answer6.getCorrectAnswer());
        values.put("answer6_text", answer6.getText());
        values.put("answer6_correct_group", answer6.getCorrectGroup());
        values.put("answer_count", item.getAnswerCount());
        values.put("case_study_text", item.getCaseStudyText());
        values.put("click_image", item.getClickImage());
        values.put("click_image_mask", item.getClickImageMask());
        Category category = item.getCategory();
        values.put("category_name", category.getCategoryName());
        values.put("category_color_index", category.getColorIndex());
        values.put("category_order_value", category.getOrderValue());
        values.put("category_sub_category", category.getSubCategory());
        Target target1 = item.getTarget1();
        values.put("target1_group_index", target1.getGroupIndex());
        values.put("target1_mask_colour", target1.getMaskColour());
        values.put("target1_image", target1.getImage());
        values.put("target1_text", target1.getText());
        Target target2 = item.getTarget2();
        values.put("target2_group_index", target2.getGroupIndex());
        values.put("target2_mask_colour", target2.getMaskColour());
        values.put("target2_image", target2.getImage());
        values.put("target2_text", target2.getText());
        Target target3 = item.getTarget3();
        values.put("target3_group_index", target3.getGroupIndex());
        values.put("target3_mask_colour", target3.getMaskColour());
        values.put("target3_image", target3.getImage());
        values.put("target3_text", target3.getText());
        Target target4 = item.getTarget4();
        values.put("target4_group_index", target4.getGroupIndex());
        values.put("target4_mask_colour", target4.getMaskColour());
        values.put("target4_image", target4.getImage());
        values.put("target4_text", target4.getText());
        Target target5 = item.getTarget5();
        values.put("target5_group_index", target5.getGroupIndex());
        values.put("target5_mask_colour", target5.getMaskColour());
        values.put("target5_image", target5.getImage());
        values.put("target5_text", target5.getText());
        Target target6 = item.getTarget6();
        values.put("target6_group_index", target6.getGroupIndex());
        values.put("target6_mask_colour", target6.getMaskColour());
        values.put("target6_image", target6.getImage());
        values.put("target6_text", target6.getText());
        values.put("difficulty", item.getDifficulty());
        // Stored from a boolean; constructItem reads the column back as true for any non-zero
        // value.
        values.put("exclude_from_book", item.isExcludeFromBook());
        values.put("external_explanation", item.getExternalExplanation());
        values.put("external_hint", item.getExternalHint());
        values.put("external_id", item.getExternalID());
        values.put("external_question_media", item.getExternalQuestionMedia());
        values.put("external_question_media_hires", item.getExternalQuestionMediaHiRes());
        values.put("html_book_links", item.getHtmlBookLinks());
        values.put("question", item.getQuestion());
        values.put("question_id", item.getQuestionID());
        values.put("question_media", item.getQuestionMedia());
        values.put("question_media_type", item.getQuestionMediaType());
        values.put("question_type", item.getQuestionType());
        values.put("subset_mask", item.getSubsetMask());
        values.put("target_count", item.getTargetCount());
        // unique_id is the table key and the column that getList joins to qp.questionstable_id,
        // and the column is declared not null, so it must be set.
        values.put("unique_id", item.getUniqueID());
        return values;
    }

    /**
     * When db is null the method opens its own writable database and closes it at the end; a db
     * passed in is used as given and left open for the caller.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        boolean useDB = (db != null);
        if (!useDB) {
            db = getDbReferencer().getWritableDb();
        }
        // Column names here must match the keys in inputAllContentValues and the aliases in
        // getList. answer_count, category_name, subset_mask and unique_id are not null, so an
        // insert whose values hold null for any of them fails.
        final String CREATE_QUESTIONS_TABLE = "CREATE TABLE questions" +
                " (" +
                "_id" +
                " " +
                "integer primary key autoincrement," +
                "answer1_answer_media text," +
                "answer1_case_study_text text," +
                "answer1_correct_answer text," +
                "answer1_text text," +
                "answer1_correct_group text," +
                "answer2_answer_media text," +
                "answer2_case_study_text text," +
                "answer2_correct_answer text," +
                "answer2_text text," +
                "answer2_correct_group text," +
                "answer3_answer_media text," +
                "answer3_case_study_text text," +
                "answer3_correct_answer text," +
                "answer3_text text," +
                "answer3_correct_group text," +
                "answer4_answer_media text," +
                "answer4_case_study_text text," +
                "answer4_correct_answer text," +
                "answer4_text text," +
                "answer4_correct_group text," +
                "answer5_answer_media text," +
                "answer5_case_study_text text," +
                "answer5_correct_answer text," +
                "answer5_text text," +
                "answer5_correct_group text," +
                "answer6_answer_media text," +
                "answer6_case_study_text text," +
                "answer6_correct_answer text," +
                "answer6_text text," +
                "answer6_correct_group text," +
                "answer_count integer not null," +
                "case_study_text text," +
                "click_image text," +
                "click_image_mask text," +
                "category_name text not null," +
                "category_color_index integer," +
                "category_order_value integer," +
                "category_sub_category text," +
                "difficulty text," +
                "exclude_from_book integer default 0," +
                "external_explanation text," +
                "external_hint text," +
                "external_id text," +
                "external_question_media text," +
                "external_question_media_hires text," +
                "html_book_links text," +
                "question text," +
                "question_id text," +
                "question_media text," +
                "question_media_type text," +
                "question_type text," +
                "subset_mask integer not null," +
                "target1_group_index integer," +
                "target1_mask_colour integer," +
                "target1_image text," +
                "target1_text text," +
                "target2_group_index integer," +
                "target2_mask_colour integer," +
                "target2_image text," +
                "target2_text text," +
                "target3_group_index integer," +
                "target3_mask_colour integer," +
                "target3_image text," +
                "target3_text text," +
                "target4_group_index integer," +
                "target4_mask_colour integer," +
                "target4_image text," +
                "target4_text text," +
                "target5_group_index integer," +
                "target5_mask_colour integer," +
                "target5_image text," +
                "target5_text text," +
                "target6_group_index integer," +
                "target6_mask_colour integer," +
                "target6_image text," +
                "target6_text text," +
                "target_count text," +
                "unique_id text not null" +
                ");";
        db.execSQL(CREATE_QUESTIONS_TABLE);
        // The index on unique_id can serve lookups by key and the join on qp.questionstable_id in
        // getList.
        db.execSQL("CREATE INDEX index_question_id on questions (unique_id)");
        if (!useDB) {
            db.close();
        }
    }

    /**
     * Follows the same ownership rule as createTable: it opens and closes its own database only
     * when db is null. IF EXISTS lets both statements run when the table or index is already gone.
     */
    @Override
    public void removeTable(SQLiteDatabase db) {
        boolean useDB = (db != null);
        if (!useDB) {
            db = getDbReferencer().getWritableDb();
        }
        db.execSQL("DROP TABLE IF EXISTS questions");
        db.execSQL("DROP INDEX IF EXISTS index_question_id");
        if (!useDB) {
            db.close();
        }
    }

    /**
     * Builds a question from the cursor's current row, so the cursor must already be positioned on
     * a row and carry every column under its bare name, as the aliases in getList provide. The
     * answer, target and category objects come from the new question and are filled in place
     * through their setters.
     */
    @Override
    public TheoryQuestion constructItem(Cursor cursor) {
        TheoryQuestion question;
        // Any non-null case_study_text makes the row a CaseStudyQuestion; only a null value gives
        // a NormalQuestion.
        if (cursor.getString(cursor.getColumnIndex("case_study_text")) != null) {
            question = new CaseStudyQuestion();
        } else {
            question = new NormalQuestion();
        }
        Answer answer1 = question.getAnswer1();
        answer1.setAnswerMedia(
                cursor.getString(cursor.getColumnIndex("answer1_answer_media")));
        answer1.setCaseStudyText(
                cursor.getString(cursor.getColumnIndex("answer1_case_study_text")));
        answer1.setCorrectAnswer(
                cursor.getString(cursor.getColumnIndex("answer1_correct_answer")));
        answer1.setText(
                cursor.getString(cursor.getColumnIndex("answer1_text")));
        answer1.setCorrectGroup(
                cursor.getInt(cursor.getColumnIndex("answer1_correct_group")));

        Answer answer2 = question.getAnswer2();
        answer2.setAnswerMedia(
                cursor.getString(cursor.getColumnIndex("answer2_answer_media")));
        answer2.setCaseStudyText(
                cursor.getString(cursor.getColumnIndex("answer2_case_study_text")));
        answer2.setCorrectAnswer(
                cursor.getString(cursor.getColumnIndex("answer2_correct_answer")));
        answer2.setText(
                cursor.getString(cursor.getColumnIndex("answer2_text")));
        answer2.setCorrectGroup(
                cursor.getInt(cursor.getColumnIndex("answer2_correct_group")));

        Answer answer3 = question.getAnswer3();
        answer3.setAnswerMedia(
                cursor.getString(cursor.getColumnIndex("answer3_answer_media")));
        answer3.setCaseStudyText(
                cursor.getString(cursor.getColumnIndex("answer3_case_study_text")));
        answer3.setCorrectAnswer(
                cursor.getString(cursor.getColumnIndex("answer3_correct_answer")));
        answer3.setText(
                cursor.getString(cursor.getColumnIndex("answer3_text")));
        answer3.setCorrectGroup(
                cursor.getInt(cursor.getColumnIndex("answer3_correct_group")));

        Answer answer4 = question.getAnswer4();
        answer4.setAnswerMedia(
                cursor.getString(cursor.getColumnIndex("answer4_answer_media")));
        answer4.setCaseStudyText(
                cursor.getString(cursor.getColumnIndex("answer4_case_study_text")));
        answer4.setCorrectAnswer(
                cursor.getString(cursor.getColumnIndex("answer4_correct_answer")));
        answer4.setText(
                cursor.getString(cursor.getColumnIndex("answer4_text")));
        answer4.setCorrectGroup(
                cursor.getInt(cursor.getColumnIndex("answer4_correct_group")));

        Answer answer5 = question.getAnswer5();
        answer5.setAnswerMedia(
                cursor.getString(cursor.getColumnIndex("answer5_answer_media")));
        answer5.setCaseStudyText(
                cursor.getString(cursor.getColumnIndex("answer5_case_study_text")));
        answer5.setCorrectAnswer(
                cursor.getString(cursor.getColumnIndex("answer5_correct_answer")));
        answer5.setText(
                cursor.getString(cursor.getColumnIndex("answer5_text")));
        answer5.setCorrectGroup(
                cursor.getInt(cursor.getColumnIndex("answer5_correct_group")));

        Answer answer6 = question.getAnswer6();
        answer6.setAnswerMedia(
                cursor.getString(cursor.getColumnIndex("answer6_answer_media")));
        answer6.setCaseStudyText(
                cursor.getString(cursor.getColumnIndex("answer6_case_study_text")));
        answer6.setCorrectAnswer(
                cursor.getString(cursor.getColumnIndex("answer6_correct_answer")));
        answer6.setText(
                cursor.getString(cursor.getColumnIndex("answer6_text")));
        answer6.setCorrectGroup(
                cursor.getInt(cursor.getColumnIndex("answer6_correct_group")));

        Target target1 = question.getTarget1();
        target1.setGroupIndex(
                cursor.getInt(cursor.getColumnIndex("target1_group_index")));
        target1.setMaskColour(
                cursor.getInt(cursor.getColumnIndex("target1_mask_colour")));
        target1.setImage(
                cursor.getString(cursor.getColumnIndex("target1_image")));
        target1.setText(
                cursor.getString(cursor.getColumnIndex("target1_text")));

        Target target2 = question.getTarget2();
        target2.setGroupIndex(
                cursor.getInt(cursor.getColumnIndex("target2_group_index")));
        target2.setMaskColour(
                cursor.getInt(cursor.getColumnIndex("target2_mask_colour")));
        target2.setImage(
                cursor.getString(cursor.getColumnIndex("target2_image")));
        target2.setText(
                cursor.getString(cursor.getColumnIndex("target2_text")));

        Target target3 = question.getTarget3();
        target3.setGroupIndex(
                cursor.getInt(cursor.getColumnIndex("target3_group_index")));
        target3.setMaskColour(
                cursor.getInt(cursor.getColumnIndex("target3_mask_colour")));
        target3.setImage(
                cursor.getString(cursor.getColumnIndex("target3_image")));
        target3.setText(
                cursor.getString(cursor.getColumnIndex("target3_text")));

        Target target4 = question.getTarget4();
        target4.setGroupIndex(
                cursor.getInt(cursor.getColumnIndex("target4_group_index")));
        target4.setMaskColour(
                cursor.getInt(cursor.getColumnIndex("target4_mask_colour")));
        target4.setImage(
                cursor.getString(cursor.getColumnIndex("target4_image")));
        target4.setText(
                cursor.getString(cursor.getColumnIndex("target4_text")));

        Target target5 = question.getTarget5();
        target5.setGroupIndex(
                cursor.getInt(cursor.getColumnIndex("target5_group_index")));
        target5.setMaskColour(
                cursor.getInt(cursor.getColumnIndex("target5_mask_colour")));
        target5.setImage(
                cursor.getString(cursor.getColumnIndex("target5_image")));
        target5.setText(
                cursor.getString(cursor.getColumnIndex("target5_text")));

        Target target6 = question.getTarget6();
        target6.setGroupIndex(
                cursor.getInt(cursor.getColumnIndex("target6_group_index")));
        target6.setMaskColour(
                cursor.getInt(cursor.getColumnIndex("target6_mask_colour")));
        target6.setImage(
                cursor.getString(cursor.getColumnIndex("target6_image")));
        target6.setText(
                cursor.getString(cursor.getColumnIndex("target6_text")));

        question.setAnswerCount(
                cursor.getInt(cursor.getColumnIndex("answer_count")));
        question.setCaseStudyText(
                cursor.getString(cursor.getColumnIndex("case_study_text")));
        question.setClickImage(
                cursor.getString(cursor.getColumnIndex("click_image")));
        question.setClickImageMask(
                cursor.getString(cursor.getColumnIndex("click_image_mask")));

        Category category = question.getCategory();
        category.setCategoryName(
                cursor.getString(cursor.getColumnIndex("category_name")));
        category.setColorIndex(
                cursor.getInt(cursor.getColumnIndex("category_color_index")));
        category.setOrderValue(
                cursor.getInt(cursor.getColumnIndex("category_order_value")));
        category.setSubCategory(
                cursor.getString(cursor.getColumnIndex("category_sub_category")));

        question.setDifficulty(
                cursor.getString(cursor.getColumnIndex("difficulty")));
        // Any non-zero stored value becomes true, matching the boolean written by
        // inputAllContentValues.
        question.setExcludeFromBook(
                cursor.getInt(cursor.getColumnIndex("exclude_from_book")) != 0);
        question.setExternalExplanation(
                cursor.getString(cursor.getColumnIndex("external_explanation")));
        question.setExternalHint(
                cursor.getString(cursor.getColumnIndex("external_hint")));
        question.setExternalID(
                cursor.getString(cursor.getColumnIndex("external_id")));
        question.setExternalQuestionMedia(
                cursor.getString(cursor.getColumnIndex("external_question_media")));
        question.setExternalQuestionMediaHiRes(cursor
                                                       .getString(cursor.getColumnIndex("external_question_media_hires")));
        question.setHtmlBookLinks(
                cursor.getString(cursor.getColumnIndex("html_book_links")));

        question.setQuestion(
                cursor.getString(cursor.getColumnIndex("question")));
        question.setQuestionID(
                cursor.getString(cursor.getColumnIndex("question_id")));
        question.setQuestionMedia(
                cursor.getString(cursor.getColumnIndex("question_media")));
        question.setQuestionMediaType(
                cursor.getString(cursor.getColumnIndex("question_media_type")));
        question.setQuestionType(
                cursor.getString(cursor.getColumnIndex("question_type")));
        question.setSubsetMask(
                cursor.getInt(cursor.getColumnIndex("subset_mask")));

        question.setTargetCount(
                cursor.getInt(cursor.getColumnIndex("target_count")));
        question.setUniqueID(
                cursor.getString(cursor.getColumnIndex("unique_id")));
        // Called last, once every answer, target and count has been set on the question.
        question.generateRandomAnswerList();
        return question;
    }

    /**
     * Retrieves all of the questions from the key ids given.
     *
     * @param questionIdsList
     *         List of question id's
     *
     * @return List containing all of the requested questions
     */
    public List<TheoryQuestion> getQuestionFromIds(List<String> questionIdsList) {
        List<TheoryQuestion> questionList = new ArrayList<>(questionIdsList.size());

        for (String questionId : questionIdsList) {
            TheoryQuestion question = getItem(questionId);
            questionList.add(question);
        }
        return questionList;
    }
}
