/*
 * Shows one help video with a title and a caption. The caption is either a fixed string or a list
 * of lines that change as the video plays. The static prepareArguments helpers fill the Bundle
 * that onCreate reads back into uri, title and either content or the parallel contentTexts and
 * contentTimings arrays. Subclasses must register their views before this class's onViewCreated
 * body runs, since it uses them directly. In timed mode a VideoTimerHandler polls the position
 * every 250 ms and swaps the caption until its message 0 is removed.
 */
package uk.co.dalsanor.onboardingvideos.ui;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.util.List;

import timber.log.Timber;

/**
 * ExoMedia implementation of a help video view
 */

@SuppressWarnings("DefaultFileTemplate")
public abstract class AHelpVideoFragment extends Fragment implements IHelpVideoFragment {

    public String title;
    public String content;

    /**
     * Parallel to contentTimings: contentTexts[i] is shown from contentTimings[i] until
     * contentTimings[i + 1]; both are filled only when timingsEnabled is true.
     */
    public String[] contentTexts;
    public int[] contentTimings;
    public boolean timingsEnabled;
    public Uri uri;
    public VideoView videoView;
    public TextView helpTitle;
    public TextView helpText;
    public VideoTimerHandler timerHandler;
    /**
     * Set when startVideo is called before a video view is registered; onViewCreated then starts
     * the video and clears it.
     */
    public boolean startVideoOnceDisplayed = false;


    /**
     * Writes the keys onCreate reads; with no timing keys present the fragment shows content as
     * one fixed caption.
     */
    public static void prepareArguments(String relativeFilename, String title, String content, Bundle arguments) {
        arguments.putString("relative_file_name", relativeFilename);
        arguments.putString("help_title", title);
        arguments.putString("help_content", content);
    }


    /**
     * Splits each (start position, text) pair into two parallel arrays that fit in a Bundle, e.g.
     * [(0, A), (3000, B)] becomes timings {0, 3000} and texts {A, B}. The list needs at least one
     * entry because onViewCreated reads contentTexts[0], and positions should ascend for the
     * caption lookup to match.
     */
    public static void prepareArgumentsWithTimings(Bundle arguments, String relativeFilename, String title, List<Pair<Integer, String>> timedContent) {
        arguments.putString("relative_file_name", relativeFilename);
        arguments.putString("help_title", title);

        final int count = timedContent.size();
        final int[] timings = new int[count];
        final String[] contentTexts = new String[count];
        for (int i = 0; i < count; i++) {
            final Pair<Integer, String> line = timedContent.get(i);
            timings[i] = line.first;
            contentTexts[i] = line.second;
        }
        arguments.putIntArray("help_content_timings", timings);
        arguments.putStringArray("help_content_texts", contentTexts);
    }


    public void registerVideoView(VideoView videoView) {
        this.videoView = videoView;
    }


    public void registerHelpTitle(TextView helpTitle) {
        this.helpTitle = helpTitle;
    }


    public void registerHelpText(TextView helpText) {
        this.helpText = helpText;
    }


    public abstract @ColorRes
    int getPreviewFillColorRes();


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final String initialText = timingsEnabled ? contentTexts[0] : content;
        helpText.setText(initialText);
        helpTitle.setText(title);

        videoView.setPreviewImage(new ColorDrawable(ContextCompat.getColor(getContext(), getPreviewFillColorRes())));
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Loop back to an early frame of the video,
                // so the user can restart it when they want
                videoView.restart();
                videoView.seekTo(1000);
            }
        });
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                Timber.e(e, "Problem playing help video: %s", uri.toString());
                return false;
            }
        });

        videoView.setVideoURI(uri);
        
        // Handles a startVideo call that arrived while videoView was still null; clearing the flag
        // stops a later view from starting on its own again.
        if (startVideoOnceDisplayed) {
            startVideo();
            startVideoOnceDisplayed = false;
        }
        Timber.d(uri.toString());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        uri = Uri.parse("file:///android_asset/help_videos/" + arguments.getString("relative_file_name"));
        title = arguments.getString("help_title");
        // Both keys must be present; a Bundle from prepareArguments has neither, so the single
        // content string is read instead.
        timingsEnabled = arguments.containsKey("help_content_texts") && arguments.containsKey("help_content_timings");
        if (timingsEnabled) {
            contentTimings = arguments.getIntArray("help_content_timings");
            contentTexts = arguments.getStringArray("help_content_texts");
        } else {
            content = arguments.getString("help_content");
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending poll so the loop stops writing captions once the view is destroyed.
        if (timingsEnabled) {
            if (timerHandler != null) timerHandler.removeMessages(0);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Timber.d("setUserVisibleHint() called with: isVisibleToUser = [%s] for %s", isVisibleToUser, getArguments().getString("relative_file_name"));

        // Calls before a video view is registered are ignored; becoming visible starts playback
        // directly, without sending the caption timer its message.
        if (videoView != null) {
            if (!isVisibleToUser) {
                if (videoView.isPlaying()) videoView.pause();
            } else {
                videoView.start();
            }
        }
    }


    @Override
    public void startVideo() {
        if (videoView != null) {
            if (timingsEnabled) {
                // VideoTimerHandler holds its videoView as a final field, so a recreated view
                // needs a new handler. Otherwise the pending message is removed, so that sending
                // message 0 again does not run two polling loops at once.
                if (timerHandler == null || timerHandler.videoView != videoView) {
                    if (timerHandler != null) timerHandler.removeMessages(0);
                    timerHandler = new VideoTimerHandler(videoView, contentTexts, contentTimings, this);
                } else {
                    timerHandler.removeMessages(0);
                }
            }
            // Start playback once the view has been initialised
            videoView.post(new Runnable() {
                @Override
                public void run() {
                    Timber.d("Load video to play");
                    if (videoView != null) {
                        // Play the video i.e. from the stop point
                        videoView.start();

                        // Initiate the text timer updates
                        if (timingsEnabled) timerHandler.sendEmptyMessage(0);
                    }
                }
            });
        } else {
            startVideoOnceDisplayed = true;
        }
    }


    /**
     * Each handled message updates the caption and schedules the next one 250 ms later, so polling
     * runs until message 0 is removed. The no-argument Handler constructor binds it to the Looper
     * of the thread that creates it.
     */
    public static class VideoTimerHandler extends Handler {
        public final VideoView videoView;
        public final String[] contentTexts;
        public final int[] contentTimings;
        public final AHelpVideoFragment fragment;

        public VideoTimerHandler(VideoView videoView, String[] contentTexts, int[] contentTimings, AHelpVideoFragment fragment) {
            super();
            this.videoView = videoView;
            this.contentTexts = contentTexts;
            this.contentTimings = contentTimings;
            this.fragment = fragment;
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onPositionUpdated(videoView.getCurrentPosition());
            sendEmptyMessageDelayed(0, 250);
        }


        /**
         * Shows texts[0] while paused or at position 0. Otherwise it takes the first i with
         * timings[i] <= position < timings[i + 1], or the last text once the final pair is
         * reached. For timings {0, 3000, 7000}, position 4000 gives texts[1] and 8000 gives
         * texts[2] if within the duration. With a single timing the loop never runs, so texts[0]
         * stays.
         */
        public void onPositionUpdated(long position) {
            String newText = contentTexts[0];
            if (videoView.isPlaying() && videoView.getCurrentPosition() > 0) {
                for (int i = 0; i < contentTimings.length - 1; i++) {
                    if (contentTimings[i] <= position && position < contentTimings[i + 1]) {
                        newText = contentTexts[i];
                        break;
                    }

                    // The last line of text is displayed until the end of the video
                    if (i == contentTimings.length - 2) {
                        if (position <= videoView.getDuration()) {
                            newText = contentTexts[i + 1];
                        }
                        break;
                    }
                }
            }
            ((AHelpVideoFragment) fragment).helpText.setText(newText);
        }


    }
}
