/*
 * A question session page that carries one bullet-point Category.
 */
package uk.co.dalsanor.constructionskillsbase.questions

import uk.co.dalsanor.constructionskillsbase.bullets.data.Category

data class BulletPointPage(val category: Category) : QuestionSessionPage
