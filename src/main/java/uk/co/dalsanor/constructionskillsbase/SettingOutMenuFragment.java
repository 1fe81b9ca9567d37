/*
 * A menu screen with three buttons: a voiced setting-out video, an English-subtitled version and
 * the written script. Both video buttons need a network connection and pass a video to the host
 * activity through OnVideoPlayerListener. The script opens in CITBWebActivity. Each click is
 * logged to telemetry.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.menu.OnVideoPlayerListener;
import uk.co.dalsanor.constructionskillsbase.telemetry.TelemetryHelperKt;
import uk.co.dalsanor.imagitechlibrary.ConnectivityUtils;

public class SettingOutMenuFragment extends Fragment implements View.OnClickListener{
	/**
	 * The host activity, set in onAttach and cleared in onDetach.
	 */
	public OnVideoPlayerListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu_setting_out, container, false);
		((Button)view.findViewById(R.id.setting_out_button)).setOnClickListener(this);
		((Button)view.findViewById(R.id.setting_out_subtitled_button)).setOnClickListener(this);
		((Button)view.findViewById(R.id.setting_out_script_button)).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		FragmentActivity activity = getActivity();
		// A click while detached does nothing, and no telemetry is logged.
		if(activity != null) {
			if(viewId == R.id.setting_out_button) {
				// Checked first so that offline the user gets a toast instead of a failed stream.
				if (ConnectivityUtils.isConnected(activity)) {
					// The voiced video follows the current voiceover language setting.
					listener.onPlayVideo(VariantConfig.getCurrentVoiceoverLanguage(activity).video());
				} else {
					Toast.makeText(activity, R.string.cannot_show_video_msg, Toast.LENGTH_LONG).show();
				}
			} else if(viewId == R.id.setting_out_subtitled_button) {
				if (ConnectivityUtils.isConnected(activity)) {
					listener.onPlayVideo(SettingOutVideo.ENG_SUBTITLED);
				} else {
					Toast.makeText(activity, R.string.cannot_show_video_msg, Toast.LENGTH_LONG).show();
				}
			} else if(viewId == R.id.setting_out_script_button) {
				// The script URL comes from resources and is passed under the "url" extra.
				startActivity(
						new Intent()
								.setClass(activity, CITBWebActivity.class)
								.putExtra("url", getResources().getString(R.string.setting_out_script_url))
				);
			}
			// Logged after any click from the view, including offline clicks that only showed a
			// toast.
			TelemetryHelperKt.logNavigationButtonEvent(v, activity);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A failed cast is rethrown with a message naming the interface the host must
			// implement.
			listener = (OnVideoPlayerListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException("Context must implement " + OnVideoPlayerListener.class.getName());
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
}
