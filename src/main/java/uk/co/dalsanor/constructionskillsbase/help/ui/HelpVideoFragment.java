/*
 * Shows a single help video page. It inflates the dialog layout, binds the video view, title and
 * text views with ButterKnife, and passes them to the AHelpVideoFragment base through its register
 * methods. Its two factories pack either one content string or a list of timed content items into
 * the fragment arguments through the base class's prepare methods. The binding is released when
 * the view is destroyed.
 */
package uk.co.dalsanor.constructionskillsbase.help.ui;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.util.List;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.onboardingvideos.ui.AHelpVideoFragment;

public class HelpVideoFragment extends AHelpVideoFragment {

    public Unbinder unbinder;
    @BindView(R.id.help_video) public VideoView videoView;
    @BindView(R.id.help_title) public TextView helpTitle;
    @BindView(R.id.help_content) public TextView helpText;

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {

        // Inflate the layout for this fragment.
        View dialogRootView = inflater.inflate(R.layout.fragment_dialog_help_video, container, false);

        // bind to this view:
        unbinder = ButterKnife.bind(this, dialogRootView);

        // register with super parent view controller:
        registerVideoView(videoView);
        // All three views are registered before the view is returned, because only after the bind
        // call above are the fields non-null.
        registerHelpTitle(helpTitle);
        registerHelpText(helpText);

        return dialogRootView;

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Unbinding sets the bound view fields to null, so the fragment keeps no views of the
        // destroyed layout; calling unbind a second time would throw.
        unbinder.unbind();

    }

    /**
     * Packs a single block of help content for the video; prepareArguments takes the Bundle last.
     */
    public static HelpVideoFragment newInstance( String relativeVideoFileName,  String helpTitle,  String helpContent) {

        HelpVideoFragment fragment = new HelpVideoFragment();

        Bundle arguments = new Bundle();

        prepareArguments(relativeVideoFileName, helpTitle, helpContent, arguments);

        fragment.setArguments(arguments);

        return fragment;

    }

    /**
     * Each timing item pairs an integer offset with the content for that point (HelpVideos passes
     * 0, 4000 and 10000); prepareArgumentsWithTimings takes the Bundle first.
     */
    public static HelpVideoFragment newInstanceWithTimings( String relativeVideoFileName,  String helpTitle,  List<Pair<Integer, String>> helpContentTimingItems) {

        HelpVideoFragment fragment = new HelpVideoFragment();

        Bundle arguments = new Bundle();

        prepareArgumentsWithTimings(arguments, relativeVideoFileName, helpTitle, helpContentTimingItems);

        fragment.setArguments(arguments);

        return fragment;

    }

    @Override
    public int getPreviewFillColorRes() {
        // Returns a colour resource id, not a colour value.
        return R.color.citb_white;
    }
}
