package uk.co.dalsanor.constructionskillsbase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Builds the progress advice text from the session history.
 */
public class ProgressHintManager {

    /**
     * A null list gets the "no sessions yet" text. An empty list takes the under-3 branch and
     * reports 0 sessions averaging <70%.
     */
    public static String getProgressHintText(List<Session> sessionList ,
                                             int numberOfQuestionsAnswered, int totalNumberOfQuestions) {
        final StringBuilder stringBuilder = new StringBuilder();

        if (sessionList == null ) {
            stringBuilder.append("You have not done any interactive sessions yet \u2013 please start with some smart or custom learning sessions.");
        } else {
            // Calculate the number of full interactive sessions, where the ‘type’ key has the value of 2 (full interactive session)
            List<Session> examSessions = new ArrayList<>();
            for (Session session : sessionList) {
                // Only type 2 sessions count towards the three-pass check. The average below still
                // uses every session.
                if (session.getType()==2) {
                    examSessions.add(session);
                }
            }

            int numberOfExamSessions = examSessions.size();
            // If this count is less than 3, report the share of the question bank seen,
            // the number of interactive sessions (any type) and whether the average score
            // across all of them is <70 or >=70.
            if(numberOfExamSessions < 3) {
                // Guards against dividing by zero. The int cast later truncates, so 2 of 3 (66.67)
                // shows as 66%.
                float questionsAnsweredPercentage = totalNumberOfQuestions == 0 ? 0 :
                        numberOfQuestionsAnswered * 100.0f / totalNumberOfQuestions;

                float totalPercentage = 0;
                for(Session session : sessionList) {
                    totalPercentage += session.getPercentage();
                }
                int sessionListSize = sessionList.size();
                // The average is over all sessions of any type. For example, 60, 80 and 85 give
                // 75, which takes the >=70 wording.
                float averageSessionPercentage = (sessionListSize!=0 ? (totalPercentage/ (float)sessionListSize) : 0);

                String progressStatus = averageSessionPercentage >= 70 ?
                        "You have seen %1$d%% of the question bank in %2$d interactive sessions so far, you are averaging >=70%% - keep up the good work"
                        : "You have seen %1$d%% of the question bank in %2$d interactive sessions so far, you are averaging <70%% - keep working on your subject knowledge";
                // Locale.US keeps the digits in a fixed format. %% in the pattern prints a literal
                // percent sign.
                final String suggestionText = String.format(Locale.US, progressStatus, (int)questionsAnsweredPercentage, sessionListSize);
                stringBuilder.append(suggestionText);

            } else {
                // If the count is 3 or more, look at the last 3 exam sessions.
                // If any of them is below the pass mark (the value of ‘passed’ is false), display the following message:
                // “We recommend that you continue revising.
                // We believe that a candidate should have at least 3 recent good results before sitting their test.”
                int passedSessions = 0;
                boolean areAllNearWithin15Days = false;
                // "Last three" means the last three entries in the order given. The list must come
                // in oldest-first order for the date check to look at the oldest of them.
                List<Session> lastThreeSessions = examSessions.subList(numberOfExamSessions - 3, numberOfExamSessions);
                int count = 0;
                for(Session exams : lastThreeSessions) {
                    exams.getPercentage();
                    // Only the first of the three, taken as the oldest, decides the 15-day flag.
                    if(count==0) { // first element in the list is the set of oldest exam scores
                        // 15 days in milliseconds
                        long startingTimeForCheck = Calendar.getInstance().getTimeInMillis() - 1296000000L;
                        areAllNearWithin15Days = exams.getDate() >= startingTimeForCheck;
                    }
                    // Counts sessions whose isPassed is false. Any one of them selects the
                    // keep-revising message.
                    if(!exams.isPassed()) {
                        passedSessions++;
                    }
                    count++;
                }

                // The possible results of this condition are:
                //1.       At least one of the last 3 exam session scores was less than the pass mark:
                //a.       The following message should be displayed:
                //"We recommend that you continue revising.
                // We believe that a candidate should have at least 3 recent good results before sitting their test."
                if(passedSessions > 0) {
                    stringBuilder.append("We recommend that you continue revising. " +
                            "We believe that a candidate should have at least 3 recent good results before sitting their test.");
                } else {
                    //Or
                    //2.       All of the last 3 exam session scores are equal to or greater than the pass mark:
                    // Is the oldest of these 3 scores dated within 15 days of the current date?
                    // The possible results of this condition are:
                    if(!areAllNearWithin15Days) {
                        //2b.       If no, the following message should be displayed:
                        //"We recommend that you continue practising.
                        // Although you have scored a pass in the last three practice tests, the first of these was more than 15 days ago.
                        // We believe that a student should obtain 3 passes out of 3 within the last 15 days before attempting their test."
                        stringBuilder.append("We recommend that you continue practising. Although you have scored a pass in " +
                                "the last three practice tests, the first of these was more than 15 days ago. " +
                                "We believe that a student should obtain 3 passes out of 3 within the last 15 days before attempting their test.");
                    } else {
                        //2a.       If yes, the following message should be displayed:
                        //"You have scored a pass in the last three revision session (all within the last 15 days).
                        // You therefore meet the criteria in this software for continuing to the official test.
                        // We recommend that you continue to practise, to ensure the information is fresh in your mind on test day."
                        stringBuilder.append("You have scored a pass in the last three revision session (" +
                                "all within the last 15 days).  You therefore meet the criteria in this software for continuing to the official test.  " +
                                "We recommend that you continue to practise, to ensure the information is fresh in your mind on test day.");
                    }
                }
            }
        }
        return stringBuilder.toString();
    }
}
