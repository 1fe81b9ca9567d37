/*
 * Custom view usable from code or XML layouts. Each of the three constructors calls initView,
 * which inflates the line_separator layout.
 */
package uk.co.dalsanor.imagitechlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class LineSeparator extends View {

    public LineSeparator(Context context) {
        super(context);
        initView(context);
    }

    public LineSeparator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public LineSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Marked final because it runs from the constructors, so a subclass cannot override it while
     * construction is unfinished.
     */
    public final void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.line_separator, null, true);
    }

}
