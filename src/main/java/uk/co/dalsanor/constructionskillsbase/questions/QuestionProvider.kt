/*
 * Supplies questions of type Q by their index.
 */
package uk.co.dalsanor.constructionskillsbase.questions

import uk.co.dalsanor.mathete.question.IQuestion

interface QuestionProvider<out Q: IQuestion> {
    fun getQuestion(index: Int): Q
}
