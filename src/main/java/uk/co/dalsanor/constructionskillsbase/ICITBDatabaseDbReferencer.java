/*
 * Declares the accessors a database referencer must supply beyond IBaseDBReferencer: one typed
 * IDbTable each for test centres, question progress, sessions, test types and theory questions.
 */
package uk.co.dalsanor.constructionskillsbase;

import uk.co.dalsanor.constructionskillsbase.questions.TestTypeEntry;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;
import uk.co.dalsanor.imagitechlibrary.IBaseDBReferencer;
import uk.co.dalsanor.imagitechlibrary.IDbTable;

public interface ICITBDatabaseDbReferencer extends IBaseDBReferencer {

    IDbTable<Addresses> getTestCentresTable();

    IDbTable<QuestionProgress> getQuestionProgressTable();

    IDbTable<Session> getSessionsTable();

    IDbTable<TestTypeEntry> getTestTypesTable();

    IDbTable<TheoryQuestion> getQuestionsTable();
}
