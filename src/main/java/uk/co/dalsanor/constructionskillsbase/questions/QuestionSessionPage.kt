package uk.co.dalsanor.constructionskillsbase.questions

/**
 * Marker type shared by all question session page kinds.
 */
interface QuestionSessionPage
