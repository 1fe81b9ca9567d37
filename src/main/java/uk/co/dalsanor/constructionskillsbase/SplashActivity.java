/*
 * Shows the splash screen, fades in its branding, upgrades the database and runs a licence check
 * off the main thread, then moves on to the main or registration activity once the app is
 * licensed. The licence result arrives through onLicenced, which calls checkCanProceed; that sets
 * proceed, replays a tap that came too early and schedules an automatic move on after three
 * seconds. A tap on the container, or the negative button of the hard out-of-date sheet, goes
 * through proceedNowOrDeferIfNotReady, which either leaves at once or records the request in
 * deferProceed. gotoNext checks the licence flags itself, so a premature call does nothing.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.utils.CitbUpgradeUtils;
import uk.co.dalsanor.imagitechlibrary.PreferenceUtils;

public class SplashActivity extends AppCompatActivity {

    public static final byte[] NO_PEPPER = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0
    };

    public final OutOfDateChecker outOfDateChecker = new OutOfDateChecker();
    public final Clock clock = new Clock();


    /**
     * the license checker
     */
    public LicenseChecker mChecker;
    /**
     * Obtained from BuildTypeConfig in onCreate and handed to checkAccess in doCheck.
     */
    public LicenseCheckerCallback mLicenseCheckerCallback;
    public View title;
    public View subtitle;
    public View lite;
    public View logo;
    public View yearBadge;
    public View testOnlyBadge;

    public ImageView splashImage;

    /**
     * Set to true in onCreate and changed only by onLicenced here; gotoNext and checkCanProceed
     * both require this to be false and mLicenced to be true.
     */
    public boolean mAwaitingLicenceCheck ;
    public boolean mLicenced;

    public View container;
    public Toolbar toolbar;


    /** Flag indicating if the activity can proceed or not. Atomic to allow to be modified by a variety of threads */
    public final AtomicBoolean proceed = new AtomicBoolean(false);
    /**
     * Records a tap that came before proceed was set. checkCanProceed consumes it with getAndSet,
     * so each deferred tap triggers gotoNext from there at most once.
     */
    public final AtomicBoolean deferProceed = new AtomicBoolean(false);
    /**
     * Read from the launching intent, and forced to true by cancelAutoProceed. Once true,
     * checkCanProceed no longer schedules the delayed move on.
     */
    public boolean disableAutoProceed = false;

    public final View.OnClickListener onClickListener_start = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            proceedNowOrDeferIfNotReady();
        }
    };

    /**
     * Created once per activity instance. An AsyncTask can be executed only once, which is why
     * initAndAnimateAsync checks for PENDING first.
     */
    public InitialisationTask initTask;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * posted autoProceedTask runs on the main thread.
     */
    public Handler handler = new Handler();
    /**
     * Posted 3000 ms after checkCanProceed succeeds; gotoNext still re-checks the licence flags
     * when it runs.
     */
    public Runnable autoProceedTask = () -> {
        Timber.d("auto proceed");
        gotoNext();
    };


    /**
     * Called from both taps and the out-of-date sheet. If proceed is not yet set, nothing
     * navigates now; the next checkCanProceed picks up deferProceed instead.
     */
    public void proceedNowOrDeferIfNotReady() {
        if (proceed.get()) {
            Timber.d("proceedNowOrDeferIfNotReady: ready to proceed");
            cancelAutoProceed();
            gotoNext();
        } else {
            Timber.d("proceedNowOrDeferIfNotReady: deferring proceed");
            deferProceed.set(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        initTask = new InitialisationTask();

        splashImage = (ImageView) findViewById(R.id.splash_image);
        yearBadge = findViewById(R.id.year_badge);
        testOnlyBadge = findViewById(R.id.test_only);
        logo = findViewById(R.id.citb_logo);
        container = findViewById(R.id.splash_container);
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        lite = findViewById(R.id.lite);
        // Try to use more data here. ANDROID_ID is a single point of attack,
        // and does not suffice on its own.
        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The callback must exist before doCheck runs on the background task, which is first
        // started from onResume after this method returns.
        mLicenseCheckerCallback = BuildTypeConfig.getLicenceChecker(this);

        // Construct the LicenseChecker with a policy.
        mChecker = new LicenseChecker(
                getApplicationContext(), new CitbDalsanorPolicy(
                getApplicationContext(),
                new AESObfuscator(NO_PEPPER, getApplication().getPackageName(), deviceId)),
                VariantConfig.getFirstBit() + VariantConfig.getMiddleBit() + VariantConfig.incrementCharacters
                        (
                                "Ye2ov4r1uB5.6TYSt1`uWsV5R@DIP2PYm7n`B@DdHIROPyxbyPKs8SARjbj5RDxMvNFWqSK" +
                                        "oMYFJY``do3alF`PHC@P@A"

                        )
        );

        // Both flags start in the "not yet known" state, so no navigation can happen until
        // onLicenced runs.
        mAwaitingLicenceCheck = true;
        mLicenced = false;

        // fit() makes Picasso wait until splashImage has been measured, then centre-crops the
        // drawable to that size.
        Picasso.with(this).load(R.drawable.splash_image).centerCrop().fit().into
                (splashImage);

        Timber.d("onSuccess() called");
        // The titles' start listener never makes lite visible again, so its fade runs on a view
        // that stays gone.
        lite.setVisibility(View.GONE);

        // Fade in the badges and logo first, then the titles, once the container is about to be drawn
        OneShotWithRedrawPreDrawListener.add(container, () -> {
            AnimatorSet fullSet = new AnimatorSet();
            AnimatorSet badgeSet = new AnimatorSet();
            AnimatorSet titleSet = new AnimatorSet();
            ObjectAnimator yearBadgeFade = ObjectAnimator.ofFloat(yearBadge, View.ALPHA, 0.0F, 1.0F);
            ObjectAnimator testOnlyBadgeFade = ObjectAnimator.ofFloat(testOnlyBadge, View.ALPHA, 0.0F, 1.0F);
            ObjectAnimator logoFade = ObjectAnimator.ofFloat(logo, View.ALPHA, 0.0F, 1.0F);
            ObjectAnimator titleFade = ObjectAnimator.ofFloat(title, View.ALPHA, 0.0F, 1.0F);
            ObjectAnimator subtitleFade = ObjectAnimator.ofFloat(subtitle, View.ALPHA, 0.0F, 1.0F);
            ObjectAnimator liteFade = ObjectAnimator.ofFloat(lite, View.ALPHA, 0.0F, 1.0F);
            // Views become visible only when the set starts, at which point their alpha begins at
            // 0, so they fade in rather than flash. testOnlyBadge is faded but its visibility is
            // left as the layout sets it.
            badgeSet.playTogether(yearBadgeFade, logoFade, testOnlyBadgeFade);
            badgeSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    splashImage.setVisibility(View.VISIBLE);
                    logo.setVisibility(View.VISIBLE);
                    yearBadge.setVisibility(View.VISIBLE);
                }
            });
            titleSet.playTogether(titleFade, subtitleFade, liteFade);
            titleSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    title.setVisibility(View.VISIBLE);
                    subtitle.setVisibility(View.VISIBLE);
                }
            });
            // setDuration on an AnimatorSet applies to each child animation, so each fade lasts
            // 1200 ms and the two stages take about 2400 ms in sequence.
            fullSet.playSequentially(badgeSet, titleSet);
            fullSet.setDuration(1200L);
            fullSet.start();
        });

        // Complete the online registration if only the offline one has been done
        if (CITBPreferenceUtils.isRegisteredOffline(this)
                && ((App) getApplicationContext()).telemetryManager.isInAppTrackingEnabled()
                && !CITBPreferenceUtils.isRegisteredOnline(this)) {
            // Reached only when an offline registration exists, in-app tracking is on and no
            // online registration is recorded. The URL carries the candidate's displayed name, or
            // null if there is none.
            String registrationUrl = RegistrationUtils.getRegistrationUrl(this,
                    CandidatePreferencesImpl.getCandidateDisplayedNameOrNull(this));
            new RegisterTask(this).execute(new String[]{registrationUrl});
        }

        container.setOnClickListener(onClickListener_start);
        if (getIntent() != null) {
            // Lets a caller open the splash without the timed move on. The user must then tap the
            // container.
            disableAutoProceed = getIntent().getBooleanExtra("disable_auto_proceed", false);
        }
        setupOutOfDateViews();
    }

    /**
     * Always hides the out-of-date button; nothing in this class shows it again.
     */
    public final void setupOutOfDateViews() {
        View button = findViewById(R.id.splash_version_out_of_date_button);
        button.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but the task only starts the first time, so returning to the
        // activity does not repeat the database and licence work.
        initAndAnimateAsync();
    }

    @Override
    public void onPause() {
        super.onPause();

        // cancelAutoProceed also sets disableAutoProceed. After a pause the timed move on is not
        // rescheduled, and leaving needs a tap.
        cancelAutoProceed();
    }

    public final void cancelAutoProceed() {
        Timber.d("cancelAutoProceed() called");
        handler.removeCallbacks(autoProceedTask);
        disableAutoProceed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mChecker != null) {
            mChecker.onDestroy();
        }
    }

    /**
     * AsyncTask throws if execute is called a second time, so the PENDING check guards against
     * that.
     */
    public final void initAndAnimateAsync() {
        if (initTask.getStatus() == AsyncTask.Status.PENDING) {
            initTask.execute(SplashActivity.this);
        }
    }

    /**
     * Static, so it holds no hidden reference to the activity; the activity arrives as the first
     * execute argument instead.
     */
    public static class InitialisationTask extends AsyncTask<SplashActivity, Void, Void> {

        @Override
        public Void doInBackground(SplashActivity ... splashActivity) {
            SplashActivity activity = splashActivity[0];

            Timber.d("Starting database ");
            /* The following code is executed to cause the system to check the database version, thereby causing any
             * upgrades to happen.
             */
            CITBDatasetDatabaseFromPackage.getInstance(splashActivity[0]).getReadableDatabase().close();


            // checkAccess is invoked from this background thread rather than from the main thread.
            activity.doCheck();

            return null;

        }
    }

    /**
     * Does nothing until the licence check has finished and passed. When offline registration
     * exists and both the subset_mask and voice_over_language preferences are stored, it opens the
     * main activity; otherwise it opens registration. The splash is finished in both cases.
     */
    public final void gotoNext() {

        if (!mAwaitingLicenceCheck && mLicenced) {
            Timber.d("gotoNext() called");

            Intent newIntent;

            if (CITBPreferenceUtils.isRegisteredOffline(this) && PreferenceUtils.getSharedPreference(this)
                    .contains("subset_mask") && PreferenceUtils.getSharedPreference(this)
                    .contains("voice_over_language")) {

                newIntent = new Intent().setClass(this, VariantConfig.getMainActivityClass());

                try {
                    // The pair names must match transition names in the launched activity's
                    // layout. Any exception while starting with the transition falls back to a
                    // plain start.
                    ContextCompat.startActivity(this, newIntent, ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                            // Now we provide a list of Pair items which contain the view we can transitioning
                            // from, and the name of the view it is transitioning to, in the launched activity
                            new Pair<View, String>(logo, "citb_logo_small"),
                            new Pair<View, String>(findViewById(R.id.splash_image_container), "main_image"),
                            new Pair<View, String>(toolbar, "toolbar")
                    ).toBundle());
                } catch (Exception e) {
                    // if the transition fails, fall back to starting the activity without one.
                    Timber.e(e, "Could not perform transition. Falling back to no transition");
                    startActivity(newIntent);
                }


            } else {
                newIntent = new Intent().setClass(this, VariantConfig.getRegistrationActivityClass());
                startActivity(newIntent);
            }

            finish();
        }
    }

    /**
     * Clears the waiting flag and marks the app as licensed before checkCanProceed, which would
     * otherwise return early.
     */
    public void onLicenced() {
        mAwaitingLicenceCheck = false;
        mLicenced = true;
        checkCanProceed();

    }

    /**
     * Order matters here. proceed is set before the deferred tap is replayed, so later taps go
     * straight to gotoNext. The test date and the timed move on are set up after that.
     */
    public void checkCanProceed() {
        // if we're still waiting for various checks to accomplish then return
        if (mAwaitingLicenceCheck || !mLicenced) {
            return;
        }

        proceed.set(true);

        if (deferProceed.getAndSet(false)) {
            Timber.d("checkCanProceed: deferred detected to proceeding");
            gotoNext();
        }

        setupTestDateViews();

        if (!disableAutoProceed) {
            handler.postDelayed(autoProceedTask, 3000L);
        }
    }

    public final void setupTestDateViews() {
        int year = CITBPreferenceUtils.getTestYear(this);
        int month = CITBPreferenceUtils.getTestMonth(this);
        int day = CITBPreferenceUtils.getTestDay(this);
        TextView testDateIndicator = (TextView) findViewById(R.id.test_date_indicator);
        // A zero year or day is treated as no test date set. The month is zero-based, so 0 is
        // January.
        if (year == 0 || day == 0) {
            testDateIndicator.setVisibility(View.GONE);
        } else {
            // Both calendars are set to midnight. Milliseconds are not cleared (and a day can be an
            // hour short or long), so the difference is rounded to whole days. The month is used
            // as Calendar's zero-based month.
            Calendar now = Calendar.getInstance(Locale.US);
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            Calendar testDate = Calendar.getInstance();
            testDate.set(Calendar.YEAR, year);
            testDate.set(Calendar.MONTH, month);
            testDate.set(Calendar.DAY_OF_MONTH, day);
            testDate.set(Calendar.HOUR_OF_DAY, 0);
            testDate.set(Calendar.MINUTE, 0);
            testDate.set(Calendar.SECOND, 0);
            // Worked example: a test ten days ahead gives 864,000,000 ms over 86,400,000, which is
            // 10. Across a clock change the gap might be 239 hours, or 9.958 days, which still
            // rounds to 10.
            int daysDiff = (int) Math.abs(Math.round((testDate.getTimeInMillis() - now.getTimeInMillis()) / (1000.0 * 60 * 60 * 24)));

            String timeRemaining = null;
            Resources resources = getResources();
            // Compares the stored fields with today's calendar fields, so a matching date shows
            // the "today" text whatever the rounded difference.
            if (year == now.get(Calendar.YEAR) && month == now.get(Calendar.MONTH) && day == now.get(Calendar
                    .DAY_OF_MONTH)) {
                timeRemaining = resources.getString(R.string.time_remaining_today);
            } else if (testDate.after(now)) {
                timeRemaining = resources.getQuantityString(R.plurals.time_remaining_future, daysDiff, daysDiff);
            } else if (testDate.before(now)) {
                timeRemaining = resources.getQuantityString(R.plurals.time_remaining_past, daysDiff, daysDiff);
            }
            testDateIndicator.setText(timeRemaining);
            testDateIndicator.setVisibility(View.VISIBLE);
        }
    }

    public final void doCheck() {

        mChecker.checkAccess(mLicenseCheckerCallback);

    }


    /**
     * A bottom sheet that warns the app is out of date. Its positive button opens the upsell link;
     * its negative button lets the splash continue.
     */
    public static class OutOfDateHardDialogFragment extends BottomSheetDialogFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_dialog_out_of_date_hard, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            DialogInterface.OnClickListener dialogDismissOnClickListener =
                    new CitbUpgradeUtils.DialogDismissOnClickListener();

            DialogInterface.OnClickListener positiveOnClickListener =
                    new CitbUpgradeUtils.DialogSendToMarketOnClickListener(R.string.upsell_link, getActivity());



            TextView textView = (TextView) view.findViewById(R.id.dialog_styled_title);
            textView.setText(R.string.dialog_title_out_of_date_hard);
            textView = (TextView) view.findViewById(R.id.dialog_styled_message);
            textView.setText(R.string.dialog_message_out_of_date_hard);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_do_not_show_out_of_date_hard);

            FragmentActivity activity = getActivity();
            // The "do not show again" box is offered only when the host is a SplashActivity and
            // the preference is not already set. Ticking or unticking it stores the choice
            // straight away.
            if (activity instanceof SplashActivity &&
                    !CITBPreferenceUtils.getDoNoShowOutOfDateHard(activity)) {
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    FragmentActivity activity1 = getActivity();
                    if (activity1 != null) {
                        CITBPreferenceUtils.setDoNoShowOutOfDateHard(activity1, isChecked);
                    }
                });
            } else {
                checkBox.setVisibility(View.GONE);
            }

            view.findViewById(R.id.button_positive).setOnClickListener(v1 -> positiveOnClickListener.onClick
                    (getDialog(), DialogInterface.BUTTON_POSITIVE));
            // Asks the splash to continue, or to defer until licensed, before dismissing, so
            // closing the sheet never leaves the user stuck.
            view.findViewById(R.id.button_negative).setOnClickListener(v -> {
                FragmentActivity activity1 = getActivity();
                if (activity1 instanceof SplashActivity) {
                    ((SplashActivity) activity1).proceedNowOrDeferIfNotReady();
                }
                dialogDismissOnClickListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
            });

        }

    }

    /**
     * The soft warning is built entirely by CitbUpgradeUtils from the upsell link and the soft
     * title and message strings.
     */
    public static class OutOfDateSoftDialogFragment extends AppCompatDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return CitbUpgradeUtils.createOutOfDateSoftDialog(getActivity(),
                    R.string.upsell_link,
                    getString(R.string.dialog_title_out_of_date_soft),
                    getString(R.string.dialog_message_out_of_date_soft));
        }
    }



}
