/*
 * Immutable spinner entry pairing display text with a flag that marks it as the hint placeholder.
 * toString returns the text, which ArrayAdapter shows.
 */
package uk.co.dalsanor.imagitechlibrary;

public class SpinnerHintedItem {
    final public boolean mIsHint;
    final public String mText;

    public SpinnerHintedItem(String strItem, boolean isHint) {
        this.mIsHint = isHint;
        this.mText = strItem;
    }

    public String getItemString() {
        return mText;
    }

    /**
     * Returns the display text
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getItemString();
    }

}
