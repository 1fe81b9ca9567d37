/*
 * Declares an empty marker interface with no members.
 */
package uk.co.dalsanor.constructionskillsbase.questions

interface OverviewSubscreen
