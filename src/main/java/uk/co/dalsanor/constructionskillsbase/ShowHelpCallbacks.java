package uk.co.dalsanor.constructionskillsbase;

/**
 * A single callback with no arguments or result, called to show help.
 */
public interface ShowHelpCallbacks {
	void onShowHelp();
}
