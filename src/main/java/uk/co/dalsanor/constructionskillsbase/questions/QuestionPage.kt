/*
 * Identifies a session page by the index of its question.
 */
package uk.co.dalsanor.constructionskillsbase.questions

data class QuestionPage(val questionIdx: Int)
    : QuestionSessionPage
