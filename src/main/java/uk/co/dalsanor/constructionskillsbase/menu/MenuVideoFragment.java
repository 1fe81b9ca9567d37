/*
 * Plays one video URI, full size, and can grow it out of a thumbnail rectangle when the fragment
 * is first created. It also tracks the playback position, a fullscreen toggle that forces
 * orientation, and a warning bar for mobile data. The factories pack the URI and thumbnail
 * geometry into arguments, and onCreate copies them into fields. onCreateView binds the views and
 * loads the URI, and onViewStateRestored wires the toggle. onResume subscribes to the host's
 * connectivity stream, arms an orientation listener after a button-forced lock, seeks and starts
 * playback, and onPause undoes this. The host activity must be a MainActivity, because onResume
 * casts to it.
 */
package uk.co.dalsanor.constructionskillsbase.menu;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.OneShotPreDrawListener;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsMobile;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.github.pwittchen.reactivenetwork.library.Connectivity;

import rx.Subscriber;
import rx.Subscription;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.MainActivity;
import uk.co.dalsanor.constructionskillsbase.utils.OrientationHelper;
import uk.co.dalsanor.imagitechlibrary.widget.ToggleImageButton;

public class MenuVideoFragment extends Fragment {

    // Views
    @BindView(R.id.video)
    public VideoView videoView;
    @BindView(R.id.button_fullscreen)
    public ToggleImageButton btn_fullscreen;
    @BindView(R.id.warning_mobile)
    public View tv_warningMobileBar;

    /**
     * Holds the result of ButterKnife.bind in onCreateView and is released in onDestroyView, after
     * which the three bound view fields are null.
     */
    public Unbinder unbinder;

    // Video info
    public int thumbWidth;
    public int thumbHeight;
    /**
     * Screen coordinates and size of the thumbnail the entry animation starts from; they stay 0
     * when the fragment is built with the URI-only factory.
     */
    public int thumbLeft;
    public int thumbTop;
    public String uriString;

    // Instance state entries
    public long lastStoredPosition;
    public final OrientationHelper orientationHelper = new OrientationHelper(true);
    public OrientationEventListener orientationListener;
    /**
     * Set by the fullscreen toggle and cleared once the device physically reaches landscapeTarget;
     * it survives recreation through the saved state.
     */
    public boolean orientationChangeForcedByButton = false;
    /**
     * landscape is the configuration orientation read in onViewStateRestored, while
     * landscapeTarget is the orientation the toggle last requested.
     */
    public boolean landscape, landscapeTarget;
    public boolean withTransition = false;

    // Other objects
    public Subscription subscription;

    /**
     * Setting with_transition to true here is what makes onCreateView run the grow-from-thumbnail
     * animation.
     */
    public static MenuVideoFragment newInstance(String uri, int width, int height, int left, int top) {
        Bundle args = new Bundle();
        args.putInt("width", width);
        args.putInt("height", height);
        args.putInt("left", left);
        args.putInt("top", top);
        args.putString("video_url", uri);
        args.putBoolean("with_transition", true);
        MenuVideoFragment fragment = new MenuVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No geometry or transition flag is stored, so the thumbnail fields read as 0 and the video
     * appears without animation.
     */
    public static MenuVideoFragment newInstance(String uri) {
        Bundle args = new Bundle();
        args.putString("video_url", uri);
        MenuVideoFragment fragment = new MenuVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ensure that orientation changes don't create new instances of this fragment
        setRetainInstance(true);

        // Arguments are null only if the fragment was constructed directly, leaving uriString null
        // and every thumbnail field at 0.
        if (getArguments() != null) {
            thumbWidth = getArguments().getInt("width");
            thumbHeight = getArguments().getInt("height");
            thumbLeft = getArguments().getInt("left");
            thumbTop = getArguments().getInt("top");
            uriString = getArguments().getString("video_url");
            withTransition = getArguments().getBoolean("with_transition", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.fragment_menu_video, container, false);

        // Get references to child views
        unbinder = ButterKnife.bind(this, root);

        // Setup scaling of video
        videoView.setScaleType(ScaleType.CENTER_CROP);

        // Customise video controls layout
        videoView.setControls(new MyVideoControls(getActivity()));

        // No need to reload the video unless activity is created from scratch
        if (savedInstanceState == null || videoView.getVideoUri() == null) {
            // Loads when the fragment is created fresh or when the newly bound VideoView has no
            // URI yet.
            videoView.setVideoURI(Uri.parse(uriString));
        }

        // Animate video into view
        if (withTransition) {
            // The animation runs only on first creation; a view rebuilt from saved state appears
            // at its natural place.
            if (savedInstanceState == null) {
                // Attach a pre-draw listener to animate the view from the thumbnail position
                // to the identity matrix (i.e. its natural scale and position).
                OneShotPreDrawListener.add(root, () -> {
                    int[] position = new int[2];

                    root.getLocationOnScreen(position);
                    int left = position[0];
                    int top = position[1];
                    // Offsets move the root's top-left corner onto the thumbnail's: a thumbnail at
                    // (100, 400) with the root at (0, 80) gives a translation of (100, 320).
                    int translationX = thumbLeft - left;
                    int translationY = thumbTop - top;

                    int width = root.getWidth();
                    int height = root.getHeight();

                    // The float cast avoids integer division; a 320-pixel-wide thumbnail over a
                    // 1080-pixel root gives a scale of about 0.296 rather than 0.
                    float scaleX = (float) thumbWidth / width;
                    float scaleY = (float) thumbHeight / height;

                    // A top-left pivot keeps the translated corner fixed while scaling, so the
                    // shrunken view covers exactly the thumbnail rectangle.
                    root.setPivotX(0);
                    root.setPivotY(0);
                    root.setScaleX(scaleX);
                    root.setScaleY(scaleY);
                    root.setTranslationX(translationX);
                    root.setTranslationY(translationY);

                    // Animates back to scale 1 and zero translation, the view's natural layout,
                    // using the default duration.
                    root.animate().scaleX(1.0f).scaleY(1.0f)
                            .translationX(0).translationY(0)
                            .setInterpolator(new DecelerateInterpolator());
                });
            }
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here and consumed in onResume, which runs later, so a recreated fragment resumes
        // from the saved position.
        lastStoredPosition = savedInstanceState != null ? savedInstanceState.getLong("current_pos", 0L) : 0L;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            orientationChangeForcedByButton = savedInstanceState.getBoolean("orientationForcedByButton", false);
            landscapeTarget = savedInstanceState.getBoolean("landscapeTarget", false);
        }

        // Adjust the fullscreen button state and handle clicks on it
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Checked means portrait, so the button starts unchecked when the screen is already
        // landscape.
        btn_fullscreen.setChecked(!landscape);
        btn_fullscreen.setOnCheckedChangedListener((button, isChecked) -> {
            FragmentActivity activity = getActivity();
            orientationChangeForcedByButton = true;
            // Unchecking requests landscape and checking requests portrait; the lock is held until
            // onResume's listener sees the device reach that orientation.
            landscapeTarget = !isChecked;
            orientationHelper.forceOrientationLock(activity, !isChecked);
        });
    }

    // Subscription state handling

    @Override
    public void onResume() {
        super.onResume();

        // Update connectivity warnings
        FragmentActivity activity = getActivity();
        // Kept so onPause can unsubscribe; every resume creates a fresh subscription.
        subscription = ((MainActivity) activity).getConnectivityObservable().subscribe(new Subscriber<Connectivity>() {
            @Override
            public void onCompleted() {
                // Not implemented
            }

            @Override
            public void onError(Throwable e) {
                Timber.e(e, "Problem getting connectivity changes");
            }

            @Override
            public void onNext(Connectivity connectivity) {
                // Only a connected mobile network shows the bar; any other type or state hides it
                // and cancels a pending fade.
                if (connectivity.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (connectivity.getState() == NetworkInfo.State.CONNECTED) {
                        tv_warningMobileBar.setVisibility(View.VISIBLE);
                        // The fade is queued for 5000 ms, and alpha is reset to 1 because an
                        // earlier fade may have left the bar transparent.
                        tv_warningMobileBar.postDelayed(removeViewTask, 5000);
                        tv_warningMobileBar.setAlpha(1f);
                    } else {
                        tv_warningMobileBar.removeCallbacks(removeViewTask);
                        tv_warningMobileBar.setVisibility(View.GONE);
                    }
                } else {
                    tv_warningMobileBar.removeCallbacks(removeViewTask);
                    tv_warningMobileBar.setVisibility(View.GONE);
                }
                Timber.d("Connectivity changed: %s", connectivity.toString());
            }
        });

        // Now react to any button-triggered orientation lockups
        if (orientationChangeForcedByButton) {
            // The listener is armed only when the helper responds to user changes; otherwise the
            // forced lock simply stays.
            if (orientationHelper.isRespondingToUserChanges()) {
                orientationListener = new OrientationEventListener(activity) {
                    @Override
                    public void onOrientationChanged(int rotation) {
                        // Rotation is in degrees: within 45 of 0 or 180 counts as portrait, so 30
                        // and 200 are portrait while 100 and 270 are landscape.
                        boolean portrait = rotation < 45 || rotation >= 315 || 135 < rotation && rotation <= 225;
                        Timber.d("portrait: %b", portrait);
                        // Once the physical orientation matches the requested one, the lock is
                        // released, the flag is cleared and the listener disables itself, so it
                        // acts only once.
                        if (landscapeTarget == !portrait) {
                            Timber.d("OrientationHelper met!");
                            // Let phone move orientation freely again
                            orientationHelper.resetOrientationLock(getActivity(), true);
                            orientationChangeForcedByButton = false;
                            disable();
                        }
                    }
                };
                if (orientationListener.canDetectOrientation()) {
                    orientationListener.enable();
                }
            }
        } else {
            // Without a pending button request, the orientation lock is released on every resume.
            orientationChangeForcedByButton = false;
            // Only allow orientation changes if user has orientation changes enabled
            orientationHelper.resetOrientationLock(getActivity(), true);
        }

        // Seeks once and then zeroes the value, so later resumes continue from where playback
        // paused.
        if(lastStoredPosition > 0) {
            videoView.seekTo(lastStoredPosition);
            lastStoredPosition = 0;
        }
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop listening to connectivity changes
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Remove pending Runnable callback
        if (tv_warningMobileBar != null) {
            // The null check matters because the bound views are cleared once onDestroyView
            // unbinds them.
            tv_warningMobileBar.removeCallbacks(removeViewTask);
        }
        // Stop orientation listener
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.disable();
        }
        videoView.pause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // videoView is null after unbinding; the position is then not saved and the restore in
        // onActivityCreated falls back to 0.
        if (videoView != null) {
            outState.putLong("current_pos", videoView.getCurrentPosition());
        }
        // Whether the orientation has been just recently changed and why
        outState.putBoolean("orientationForcedByButton", orientationChangeForcedByButton);
        outState.putBoolean("landscapeTarget", landscapeTarget);
    }

    /**
     * Fades the warning bar to transparent and then hides it; the end callback checks for null
     * because the view may be unbound during the fade.
     */
    public Runnable removeViewTask = new Runnable() {
        @Override
        public void run() {
            tv_warningMobileBar.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Nothing
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (tv_warningMobileBar != null) {
                        tv_warningMobileBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Do nothing
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Do nothing
                }
            });
        }
    };

    /**
     * VideoControlsMobile with custom layout
     */
    public static class MyVideoControls extends VideoControlsMobile {

        /**
         * Each constructor calls init after the superclass setup, so the app's play and pause
         * icons replace the library's defaults.
         */
        public MyVideoControls(Context context) {
            super(context);
            init(context);
        }

        public MyVideoControls(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public MyVideoControls(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        public final void init(Context context) {
            setPlayPauseDrawables(ContextCompat.getDrawable(context, R.drawable.ic_play), ContextCompat.getDrawable(context, R.drawable.ic_pause));
        }

        @Override
        public int getLayoutResource() {
            // Supplies the custom controls layout in place of the VideoControlsMobile default.
            return R.layout.video_controls;
        }

    }
}
