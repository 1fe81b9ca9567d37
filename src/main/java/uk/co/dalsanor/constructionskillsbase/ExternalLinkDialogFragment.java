/*
 * Asks before opening a web address in another app, with a checkbox to skip the question from then
 * on. showDialogOrFollowLink reads the stored always-allow preference and either starts an
 * ACTION_VIEW intent at once or shows this dialog, which gets the address through its arguments
 * bundle. ButterKnife binding attaches the OK, Cancel and checkbox handlers after inflation, and
 * onDestroyView detaches them.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public class ExternalLinkDialogFragment extends DialogFragment {

    public Unbinder unbinder;

    public String url;

    /**
     * The address is kept in the arguments bundle under "url" so it survives the fragment being
     * recreated; onCreateView reads it back.
     */
    public static ExternalLinkDialogFragment newInstance(String url) {
        ExternalLinkDialogFragment f = new ExternalLinkDialogFragment();

        Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);

        return f;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so back presses and outside touches don't close it; the user must pick
        // OK or Cancel.
        setCancelable(false);

        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = getTheme();

        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        url = args.getString("url");

        View v = inflater.inflate(R.layout.fragment_dialog_external_link, container, false);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The checkbox is set before ButterKnife attaches its listener, so this initial
            // setChecked does not write the preference back.
            boolean consent = CITBPreferenceUtils.getAlwaysAllowExternalLink(activity);

            CheckBox checkBox = v.findViewById(R.id.cbx_external_link_always_allow);
            checkBox.setChecked(consent);
        }

        unbinder = ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick
    public void onOK(View v) {
        goToExternalLink(this, url);
        // dismissAllowingStateLoss avoids an exception if the activity state was already saved
        // when the button is pressed.
        dismissAllowingStateLoss();
    }

    @OnClick
    public void onCancel(View v) {
        dismissAllowingStateLoss();
    }

    @OnCheckedChanged
    public void onAllowAlways(boolean checked) {
        CITBPreferenceUtils.setAlwaysAllowExternalLink(getActivity(), checked);
    }

    public static void goToExternalLink(Fragment fragment, String url) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void showDialogOrFollowLink(Fragment fragment, String url) {
        FragmentActivity activity = fragment.getActivity();
        boolean alwaysAllow = CITBPreferenceUtils.getAlwaysAllowExternalLink(activity);
        if (alwaysAllow) {
            goToExternalLink(fragment, url);
        } else {
            ExternalLinkDialogFragment.newInstance(url).show(activity.getSupportFragmentManager(), "external_link");
        }
    }

}
