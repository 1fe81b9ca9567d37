/*
 * A theory question type that adds no behaviour of its own.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

public class NormalQuestion extends TheoryQuestion
{
}
