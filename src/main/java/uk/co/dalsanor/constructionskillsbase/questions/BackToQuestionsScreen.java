/*
 * Declares no members; classes implement it to carry it as a type tag.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

public interface BackToQuestionsScreen
{
    // marker interface
}
