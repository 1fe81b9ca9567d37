/*
 * Finds theory questions whose text matches a search term, for the current candidate, leaving out
 * the "Case study" category, and sorts them by category order. execute builds a parameterized LIKE
 * query on the questions table, converts the cursor to a list and stores it in mQuestionList.
 * getQuestions returns that list afterwards, so each instance holds only its latest result.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.database.Cursor;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;
import uk.co.dalsanor.imagitechlibrary.ADbTable;

public class QuestionSearcher {

    public static final String[] SEARCH_COLUMNS_QUESTIONS_AND_ANSWERS =
            {
                    "question",
                    "answer1_text",
                    "answer2_text",
                    "answer3_text",
                    "answer4_text",
                    "answer5_text",
                    "answer6_text",
            };
    public static final String[] SEARCH_COLUMNS_QUESTIONS_ONLY =
            {
                    "question"
            };

    public List<TheoryQuestion> mQuestionList;
    public final Context mContext;

    public QuestionSearcher(Context context){
        mContext = context;
    }

    /**
     * Trimming before the split keeps leading spaces from producing an empty first word; a null
     * search throws here.
     */
    public void execute(String search, boolean includeAnswers){
        // Perform a search
        // Eliminate padding around search term
        search = search.trim();

        // Open database
        ADbTable<TheoryQuestion> table = (ADbTable<TheoryQuestion>) CITBDatasetDatabaseFromPackage.getInstance(mContext)
                .getDbReferencer().getQuestionsTable();

        Cursor c = null;

        String[] selectionCols;
        // Set up the query to include answers or no
        if(includeAnswers){
            selectionCols = SEARCH_COLUMNS_QUESTIONS_AND_ANSWERS;
        }
        else{
            selectionCols = SEARCH_COLUMNS_QUESTIONS_ONLY;
        }

        StringBuilder sb = new StringBuilder();
        // The selection keeps rows where subset_mask shares a bit with the candidate mask and
        // category_name differs from the excluded name.
        sb.append("subset_mask").append("&?>0").append(" AND ")
                .append("category_name").append("<>?").append(" AND ")
                .append("(");
        String criteria = sb.toString();

        // The first two selection args are the candidate mask and the excluded category
        int lengthCols = selectionCols.length;
        // One argument for each searched column, plus the mask and the excluded category.
        String[] selectionArgs = new String[lengthCols + 2];

        //Build LIKE statement to perform a case-insensitive search
        //Split on whitespace so each word is matched in order
        sb = new StringBuilder("%");
        // For "fire  safety" the split gives fire and safety, so the pattern is %fire%safety%. An
        // empty term gives one empty word and the pattern %%.
        String[] split = search.split("\\s+");
        for (int i = 0; i < split.length; i++) {
            sb.append(split[i]).append("%");
        }
        search = sb.toString();

        selectionArgs[0] = Integer.toString(CandidatePreferencesImpl.getCandidateMask(mContext));
        selectionArgs[1] = "Case study";
        // The loop runs once for each searched column: 1 with questions only, 7 with answers.
        int lengthSelectArgs = selectionArgs.length - 2;
        for(int i = 0;i < lengthSelectArgs; i++){
            criteria += selectionCols[i];
            criteria += " LIKE ?";
            selectionArgs[i + 2] = search;
            // Columns are joined with OR, with none after the last. With questions only, the
            // criteria end as "(question LIKE ?)" and the arguments are the mask, "Case study" and
            // the pattern.
            if(i < lengthSelectArgs-1){
                criteria += " OR ";
            }
        }

        criteria += ")";

        c = table.query(criteria,selectionArgs,null);

        List<TheoryQuestion> questionList = table.convertCursorToList(c);

        if(questionList != null){
            // Sorts by ascending category order value; Collections.sort is stable, so questions in
            // the same category keep their query order.
            Collections.sort(questionList, new Comparator<TheoryQuestion>() {
                @Override
                public int compare(TheoryQuestion lhs, TheoryQuestion rhs) {
                    return lhs.getCategory().getOrderValue() - rhs.getCategory().getOrderValue();
                }
            });
        }

        mQuestionList = questionList;

        // The cursor is closed only after the list has been built from it.
        if(c != null){
            c.close();
        }
    }

    public List<TheoryQuestion> getQuestions(){
        return mQuestionList;
    }
}
