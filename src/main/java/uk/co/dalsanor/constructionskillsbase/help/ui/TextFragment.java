/*
 * Shows a block of help text. newInstance stores the text under "help_content" in the arguments.
 * onCreateView reads it back and sets it on the layout's text view.
 */
package uk.co.dalsanor.constructionskillsbase.help.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public class TextFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_help_text, container, false);

        Bundle arguments = getArguments();

        // Requires arguments set by newInstance; if the key is missing, getCharSequence returns
        // null and the text view shows nothing.
        CharSequence helpContent = arguments.getCharSequence("help_content");

        TextView helpContentTextView = contentView.findViewById(R.id.help_content);

        helpContentTextView.setText(helpContent);

        return contentView;

    }

    /**
     * Returns a plain Fragment, so MenuFragmentPagerAdapter can use it as a page without knowing
     * the concrete type.
     */
    public static Fragment newInstance(CharSequence helpText) {

        Fragment fragment = new TextFragment();

        Bundle arguments = new Bundle();
        arguments.putCharSequence("help_content", helpText);

        fragment.setArguments(arguments);

        return fragment;

    }
}
