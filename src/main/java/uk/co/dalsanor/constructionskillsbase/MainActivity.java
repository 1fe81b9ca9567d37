/*
 * Runs the home screen. A selector pager chooses a page, and that choice drives a content pager
 * that cannot be swiped, the menu image, the title and the video button. A navigation drawer opens
 * help, support, document, sharing and licence screens. Menu videos are fragments committed under
 * the back-stack name "video". The back-stack listeners, the touch overlay and isVideoAdded keep
 * the overlay's visibility and the orientation lock in step with that entry. Connectivity and
 * support-ticket subscriptions are created in onStart and held in compositeSubscription, which
 * onStop clears.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Transition;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.pwittchen.reactivenetwork.library.Connectivity;
import com.github.pwittchen.reactivenetwork.library.ConnectivityPredicate;
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;
import com.google.android.material.navigation.NavigationView;

import de.psdev.licensesdialog.LicensesDialogFragment;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.help.ui.HelpVideoActivity;
import uk.co.dalsanor.constructionskillsbase.menu.IVideoMenuItem;
import uk.co.dalsanor.constructionskillsbase.menu.MenuVideoFragment;
import uk.co.dalsanor.constructionskillsbase.menu.OfflineDialogFragment;
import uk.co.dalsanor.constructionskillsbase.menu.OnVideoPlayerListener;
import uk.co.dalsanor.constructionskillsbase.support.ContactUsViewModel;
import uk.co.dalsanor.constructionskillsbase.support.CustomerSupportUiHelper;
import uk.co.dalsanor.constructionskillsbase.support.NoContactDetailsDialogFragment;
import uk.co.dalsanor.constructionskillsbase.telemetry.TelemetryHelperKt;
import uk.co.dalsanor.constructionskillsbase.util.AppUtils;
import uk.co.dalsanor.constructionskillsbase.utils.OrientationHelper;
import uk.co.dalsanor.imagitechlibrary.ControllableViewPager;
import uk.co.dalsanor.imagitechlibrary.util.ActivityUtils;
import uk.co.dalsanor.imagitechlibrary.util.DialogUtils;

/**
 * Hosts the home menu. onOfflineDialog_dismiss is a no-op. onPlayVideo is the single entry point
 * that puts a menu video on screen.
 */
public class MainActivity extends AppCompatActivity implements OfflineDialogFragment.OnDialogInteractionListener, OnVideoPlayerListener {

    /**
     * Each path that ends a video or an enter transition calls resetOrientationLock on this
     * helper, so the lock state lives in this one instance.
     */
    public final OrientationHelper orientationHelper = new OrientationHelper(false);
    public SelectorViewPager mSelectorPager;
    public ControllableViewPager mContentPager;
    /**
     * Stays null until onCreate. onResume replaces it with a fresh adapter each time, so code must
     * not keep an old reference to it.
     */
    public PagerAdapter mContentAdapter = null;
    public SelectorPagerAdapter mSelectorAdapter;
    /**
     * Kept so that onSaveInstanceState can read the last selected position. onResume also re-fires
     * it through the pager.
     */
    public SelectorPageChangeListener mSelectorPageChangeListener;

    public View mVideoThumbnailButton;

    /**
     * Only ever set back to null here, by the second back-stack listener. If it is non-null when
     * the last video entry goes, that listener also resets the orientation lock.
     */
    public Enum<? extends IVideoMenuItem> currentPlayedVideoItem;
    public OnPageClickedListener mSelectorPageClickListener;

    /**
     * Set in onDestroy and read by the Runnable posted in onResume. That Runnable can run after
     * the activity is gone and must then not touch fragments.
     */
    public boolean mDestroyed = false;
    /**
     * Guards the new-message dialog so it shows at most once per activity instance. It survives
     * recreation through the saved-state bundle.
     */
    public boolean hasShownSupportUpdateDialog;

    //this object lets us pass animations using Android Lollipop
    public MenuImageView mImage;
    public Toolbar toolbar;

    public DrawerLayout mDrawerLayout;
    public NavigationView navigationView;

    public View menuVideoOverlay;
    public CustomerSupportUiHelper customerSupportUiHelper = new CustomerSupportUiHelper();
    public CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * True only while the latest connectivity value is both CONNECTED and TYPE_MOBILE. Every other
     * value sets it false.
     */
    public AtomicBoolean mobileConnection = new AtomicBoolean();
    /**
     * Recreated on every onStart and seeded with a connected Wi-Fi value. It is null until the
     * first onStart.
     */
    public BehaviorSubject<Connectivity> connectivityBehaviourSubject;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The thumbnail button plays the video of the current voiceover language through the same
        // onPlayVideo path used for other menu videos.
        mVideoThumbnailButton = findViewById(R.id.button_play);
        mVideoThumbnailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayVideo(VariantConfig.getCurrentVoiceoverLanguage(MainActivity.this).video());
            }
        });

        Bundle arguments = getIntent().getExtras();

        FragmentManager manager = getSupportFragmentManager();
        mContentAdapter = new MenuFragmentAdapterImpl(manager);
        mSelectorAdapter = new SelectorPagerAdapter(this, manager);

        int startingPosition;
        // A launching intent may pass "starting_position". Without extras, or without that key,
        // the selector opens at the adapter's own start page.
        if (arguments == null || !arguments.containsKey("starting_position")) {
            startingPosition = mSelectorAdapter.getStart();
        } else {
            startingPosition = arguments.getInt("starting_position");
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        mImage = (MenuImageView) findViewById(R.id.menu_image);
        mContentPager = (ControllableViewPager) findViewById(R.id.content);
        mContentPager.setAdapter(mContentAdapter);
        // The content pager cannot be swiped in either direction. It moves only when
        // SelectorPageChangeListener calls setCurrentItem.
        mContentPager.setCanGoLeft(false);
        mContentPager.setCanGoRight(false);
        // Keeping every content page loaded off screen means switching selections never rebuilds
        // page fragments.
        mContentPager.setOffscreenPageLimit(mContentAdapter.getCount());

        mSelectorPager = (SelectorViewPager) findViewById(R.id.selector_pager);
        mSelectorAdapter.setViewPager(mSelectorPager);
        mSelectorPager.setAdapter(mSelectorAdapter);
        mSelectorPageChangeListener = new SelectorPageChangeListener();
        mSelectorPager.setOnPageChangeListener(mSelectorPageChangeListener);
        mSelectorPager.setOffscreenPageLimit(6);
        mSelectorPager.setCurrentItem(startingPosition);
        // The anonymous listener has no body. onStart sets it on the adapter again on each start.
        mSelectorPageClickListener = new OnPageClickedListener() {

        };
        mSelectorAdapter.setOnPageClickListener(mSelectorPageClickListener);

        PagerLayout pagerLayout = (PagerLayout) findViewById(R.id.root_main);
        pagerLayout.setPager(mSelectorPager);

        // Onboarding is checked only on a fresh creation, never on recreation. The preference is
        // cleared right after, so the help videos open by themselves once.
        if (savedInstanceState == null) {
            if (CITBPreferenceUtils.getShouldShowOnboardingVideos(this)) {
                showOnboardingVideosDialog(true);
                CITBPreferenceUtils.setShouldShowOnboardingVideos(this, false);
            }
        }

        // touching down on the overlay removes the menu video
        menuVideoOverlay = findViewById(R.id.menu_video_overlay);
        // Only ACTION_DOWN is consumed, and it closes the video and resets orientation. Other
        // actions return false and pass through to the views below.
        menuVideoOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent != null && motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    maybeRemoveMenuVideoAndResetOrientation(true);
                    return true;
                }
                return false;
            }
        });

        FragmentManager backStackFragmentManager = getSupportFragmentManager();
        // Runs on every back-stack change. With no "video" entry left, it hides the overlay and
        // releases the orientation lock. Otherwise it shows the overlay.
        backStackFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean shouldShowMenuVideoOverlay = isVideoAdded();
                if (!shouldShowMenuVideoOverlay) {
                    menuVideoOverlay.setVisibility(View.GONE);
                    orientationHelper.resetOrientationLock(MainActivity.this, true);
                } else {
                    menuVideoOverlay.setVisibility(View.VISIBLE);
                }
            }
        });

        // A second listener on the same manager, which runs on the same changes. It refreshes the
        // options menu and clears currentPlayedVideoItem once no video entry remains.
        backStackFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                supportInvalidateOptionsMenu();
                boolean shouldShowMenuVideoOverlay = isVideoAdded();

                if (!shouldShowMenuVideoOverlay) {
                    if (currentPlayedVideoItem != null) {
                        orientationHelper.resetOrientationLock(MainActivity.this, true);
                        currentPlayedVideoItem = null;
                    }
                } else {
                    menuVideoOverlay.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tapping the logo opens the web page in whatever app handles ACTION_VIEW for the URI.
        View citbLogo = findViewById(R.id.citb_logo);
        citbLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.training-board.example")));
            }
        });

        TextView appVersion = (TextView) findViewById(R.id.app_version);
        appVersion.setText(AppUtils.getVersionName());
        // Must come after the toolbar lookup, because setupNavigationDrawer installs this toolbar
        // as the support action bar.
        setupNavigationDrawer();

        //transition names for the shared element animations
        ViewCompat.setTransitionName(findViewById(R.id.citb_logo), "citb_logo_small");
        // Gives the shared views fixed transition names, so a shared-element transition can match
        // them by name.
        ViewCompat.setTransitionName(mImage, "main_image");
        ViewCompat.setTransitionName(toolbar, "toolbar");

        // On Lollipop and later, with shared elements drawn in the overlay, the orientation reset
        // waits for the enter transition to finish. On older versions, or without an enter
        // transition, it happens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getWindow().getSharedElementsUseOverlay()) {
            Transition sharedElementEnterTransition = getWindow().getSharedElementEnterTransition();
            if (sharedElementEnterTransition != null) {
                sharedElementEnterTransition.addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {

                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        if (!isVideoAdded()) {
                            // On every API level except O the reset is posted 500 ms later. On O
                            // it runs right away when the transition ends.
                            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                                new Handler().postDelayed(() -> orientationHelper.resetOrientationLock(MainActivity.this, true), 500);
                            } else {
                                orientationHelper.resetOrientationLock(MainActivity.this, true);
                            }
                        }
                        // The listener removes itself, so it acts on a single enter transition
                        // only.
                        transition.removeListener(this);
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {
                        transition.removeListener(this);

                    }

                    @Override
                    public void onTransitionPause(Transition transition) {

                    }

                    @Override
                    public void onTransitionResume(Transition transition) {

                    }
                });
            }
        } else {
            orientationHelper.resetOrientationLock(MainActivity.this, true);
        }

        // Runs last, after the views and the navigation drawer exist.
        customerSupportUiHelper.init(this);
    }

    /**
     * Wires the drawer. It observes ContactUsViewModel.showContactUs first, so an event fired by
     * NewMessageDialogFragment through the activity-scoped ViewModel reaches showContactUs here.
     */
    public final void setupNavigationDrawer() {
        ViewModelProviders.of(this).get(ContactUsViewModel.class)
                .showContactUs
                .observe(this, liveEvent -> showContactUs());

        // The icon is set before setSupportActionBar. The home button it shows opens the drawer
        // through onOptionsItemSelected.
        toolbar.setNavigationIcon(R.drawable.hamburger_menu);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Handle navigation view item clicks here.
                        mDrawerLayout.closeDrawers();

                        Intent i;
                        // Stays false for every item except share, so sharing is the one selection
                        // not logged as a menu navigation event here.
                        boolean shareSelected = false;
                        switch (menuItem.getItemId()) {
                            case R.id.nav_faqs:
                                customerSupportUiHelper.showHelpArticles(MainActivity.this);
                                break;
                            case R.id.nav_contact_us:
                                // Contact us goes to the support intent only when contact details
                                // exist. Otherwise it shows a dialog tagged "no_contact_details".
                                if (customerSupportUiHelper.hasContactDetails(MainActivity.this)) {
                                    showContactUs();
                                } else {
                                    new NoContactDetailsDialogFragment().show(getSupportFragmentManager(), "no_contact_details");
                                }
                                break;
                            case R.id.nav_about_product:
                                // The three document items differ only in the string resource that
                                // holds the page URL. getHtmlDocIntent opens each one in
                                // CITBWebActivity.
                                i = getHtmlDocIntent(R.string.about_product_url);
                                startActivity(i);
                                break;
                            case R.id.nav_help:
                                // Passes false so the help telemetry records a manual,
                                // drawer-started launch rather than the first-run one.
                                showOnboardingVideosDialog(false);
                                break;
                            case R.id.nav_redevelopment:
                                new ShowRedirectedLinkTask(MainActivity.this)
                                    .execute(
                                            "http://redirects.example/Redirects/HSE_Test_Development_Project.html",
                                            "https://www.training-board.example/courses-and-qualifications/hse-test-and-cards/about-hse-test/changes-to-hse-test/"
                                    );
                                break;
                            case R.id.nav_acknowledgements:
                                i = getHtmlDocIntent(R.string.acknowledgements_url);
                                startActivity(i);
                                break;
                            case R.id.nav_terms_and_conditions:
                                i = getHtmlDocIntent(R.string.terms_and_conditions_url);
                                startActivity(i);
                                break;
                            case R.id.nav_share_app:
                                CitbShareHelperKt.shareApp(MainActivity.this);
                                shareSelected = true;
                                break;
                            case R.id.nav_third_party_licences:
                                // Shows the bundled third-party notices together with the
                                // library's own licence, using the app's light theme.
                                new LicensesDialogFragment.Builder(MainActivity.this)
                                        .setNotices(R.raw.third_party_notices)
                                        .setThemeResourceId(R.style.Theme_Citb_Light)
                                        .setIncludeOwnLicense(true)
                                        .build()
                                        .show(getSupportFragmentManager(), null);
                                break;
                        }

                        if (!shareSelected) {
                            TelemetryHelperKt.logNavigationEvent(
                                    MainActivity.this,
                                    menuItem.getTitle().toString(),
                                    "menu"
                            );
                        }

                        // Returns true for every item, including ids not in the switch, so the
                        // selection always counts as handled.
                        return true;
                    }
                }
        );

        // The close button lives in the first header view and closes the drawer on the start side.
        View headerLayout = navigationView.getHeaderView(0);
        headerLayout.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        });

        View updateValidationNote= navigationView.findViewById(R.id.button_out_of_date);
        // The out-of-date note is always hidden when the drawer is set up.
        updateValidationNote.setVisibility(View.GONE);
    }

    /**
     * Builds the support intent on the IO scheduler and starts it on the main thread. The
     * subscription joins compositeSubscription, so onStop cancels a pending request. A failure is
     * only logged.
     */
    public final void showContactUs() {
        compositeSubscription.add(customerSupportUiHelper.getSupportIntent(MainActivity.this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable error) {
                        Timber.e(error, "Couldn't get support intent");
                    }
                })
        );
    }

    /**
     * Builds an explicit intent for CITBWebActivity. It carries the resolved string resource as
     * the "url" extra.
     */
    public final Intent getHtmlDocIntent(int docId) {
        return new Intent()
                .setClass(this, CITBWebActivity.class)
                .putExtra("url", getResources().getString(docId));
    }

    /**
     * launchedByRobot is true only for the automatic first-run launch from onCreate. It affects
     * the help telemetry event and not the activity started.
     */
    public final void showOnboardingVideosDialog(boolean launchedByRobot) {
        Intent intent = new Intent(this, HelpVideoActivity.class);
        startActivity(intent);
        TelemetryHelperKt.logHelpEvent(this, "home", launchedByRobot);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResume() {
        super.onResume();
        // Setup our touch listener
        OnClickTouchListener mTouchListener = new OnClickTouchListener(3);
        mSelectorPager.setOnTouchListener(mTouchListener);

        // Rebuild the content adapter once the selector pager has been laid out
        mSelectorPager.post(new Runnable() {
            @Override
            public void run() {
                // The Runnable runs after the pager's pending layout. By then the activity may be
                // finishing or destroyed, and replacing the adapter would then touch a dead
                // fragment manager.
                if (!isFinishing() && !mDestroyed) {
                    mContentAdapter = new MenuFragmentAdapterImpl(getSupportFragmentManager());
                    mContentPager.setAdapter(mContentAdapter);
                    // Force the selector listener to update our detail pager
                    mSelectorPager.getOnPageChangeListener().onPageSelected(mSelectorPager
                            .getCurrentItem());
                }
            }
        });
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // With no video, the overlay becomes INVISIBLE (not GONE) and the action bar is shown.
        // With a video, the overlay is visible and the action bar is hidden only in landscape.
        if (!isVideoAdded()) {
            menuVideoOverlay.setVisibility(View.INVISIBLE);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        } else {
            menuVideoOverlay.setVisibility(View.VISIBLE);
            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the click listener again at each start, paired with the one assigned in onCreate.
        mSelectorAdapter.setOnPageClickListener(mSelectorPageClickListener);
        Subscriber<Connectivity> connectivitySubscriber = new Subscriber<Connectivity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Timber.e(e, "Problem with connectivity subscriber");
            }

            @Override
            public void onNext(Connectivity connectivity) {
                // For example, a connected mobile value sets true. A connected Wi-Fi value or a
                // disconnected mobile value sets false.
                if (connectivity.getState() == NetworkInfo.State.CONNECTED && connectivity.getType() == ConnectivityManager.TYPE_MOBILE) {
                    mobileConnection.set(true);
                } else {
                    mobileConnection.set(false);
                }
                Timber.d("Network connectivity changed: %s", connectivity.toString());
            }
        };
        // Network changes are piped into a new BehaviorSubject seeded with a connected Wi-Fi
        // value. Subscribers, including the one below, get a value at once, before the first real
        // network event.
        Subscription cs = createConnectivityObservable().subscribe(
                connectivityBehaviourSubject = BehaviorSubject.create(
                        new Connectivity.Builder()
                                .state(NetworkInfo.State.CONNECTED)
                                .type(ConnectivityManager.TYPE_WIFI)
                                .available(true)
                                .typeName("WIFI")
                                .build()
                )
        );
        Subscription findConnectivity = connectivityBehaviourSubject.subscribe(connectivitySubscriber);

        // Subscribes to internet reachability for as long as the activity is started. The
        // composite cancels it in onStop.
        Subscription internetChangeSubscription = ReactiveNetwork.observeInternetConnectivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BehaviorSubject.create(true));

        compositeSubscription.add(cs);
        compositeSubscription.add(findConnectivity);
        compositeSubscription.add(internetChangeSubscription);


        // When updates exist, the hamburger icon and the "contact us" title switch to their "new"
        // forms, and the new-message dialog shows once per instance. Otherwise both revert. Errors
        // are logged and leave the current state as it is.
        compositeSubscription.add(customerSupportUiHelper.hasTicketUpdates()
                .subscribe(new SingleSubscriber<Boolean>() {
                    @Override
                    public void onSuccess(Boolean hasTicketUpdates) {
                        Timber.d("onSuccess() called with: hasTicketUpdates = [" + hasTicketUpdates + "]");
                        int navigationIcon;
                        if (hasTicketUpdates) {
                            navigationIcon = R.drawable.hamburger_menu_new;
                            if (!hasShownSupportUpdateDialog) {
                                new NewMessageDialogFragment()
                                        .show(getSupportFragmentManager(), "new_message");
                                hasShownSupportUpdateDialog = true;
                            }
                        } else {
                            navigationIcon = R.drawable.hamburger_menu;
                        }

                        // The view and menu lookups are null-checked, because the result can
                        // arrive after the views have changed.
                        if (navigationView != null) {
                            if (navigationView.getMenu() != null) {
                                MenuItem item = navigationView.getMenu()
                                        .findItem(R.id.nav_contact_us);
                                if (item != null) {
                                    item.setTitle(hasTicketUpdates ? R.string.contact_us_new : R.string.contact_us);
                                }
                            }
                        }
                        if (toolbar != null) {
                            toolbar.setNavigationIcon(navigationIcon);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        Timber.w(error, "Couldn't get support ticket status");
                    }
                })
        );
    }

    @Override
    public void onStop() {
        super.onStop();
        // clear() unsubscribes everything but leaves the composite usable, so the next onStart can
        // add new subscriptions to it.
        compositeSubscription.clear();
    }

    /**
     * Keeps only CONNECTED and DISCONNECTED states. distinctUntilChanged then drops a value equal
     * to the one before, so the subject sees only real changes.
     */
    public final Observable<Connectivity> createConnectivityObservable() {
        return ReactiveNetwork.observeNetworkConnectivity(MainActivity.this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(ConnectivityPredicate.hasState(
                        NetworkInfo.State.CONNECTED,
                        NetworkInfo.State.DISCONNECTED
                ))
                .distinctUntilChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves -1 if no page was ever selected. onRestoreInstanceState treats that as nothing to
        // restore.
        outState.putInt("selector_position", mSelectorPageChangeListener.getPosition());
        outState.putBoolean(
                "hasShownSupportUpdateDialog",
                hasShownSupportUpdateDialog
        );
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key and the saved -1 both fail the >= 0 check, which leaves the position
            // chosen in onCreate.
            int position = savedInstanceState.getInt("selector_position", -1);
            if (position >= 0) {
                mSelectorPager.setCurrentItem(position);
            }
            // The flag falls back to its current value when the key is absent.
            hasShownSupportUpdateDialog = savedInstanceState.getBoolean(
                    "hasShownSupportUpdateDialog",
                    hasShownSupportUpdateDialog
            );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super so the Runnable posted in onResume can see that the activity has ended.
        mDestroyed = true;
    }

    @Override
    public void onBackPressed() {
        // Back first pops a fragment transaction, such as a playing menu video. Only with an empty
        // back stack does it ask before leaving.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Exit application")
                .setMessage("Do you want to leave?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Calls the framework's back handling, so "Yes" finishes the activity and
                        // "No" only dismisses the dialog.
                        MainActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();
        DialogUtils.init(alertDialog).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar's home button opens the drawer. All other items go to the default
                // handling.
                mDrawerLayout.openDrawer(Gravity.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* Touch Listener for moving through selector */
    public class OnClickTouchListener implements View.OnTouchListener {

        public GestureDetector mDetector = new GestureDetector(MainActivity.this, new TouchListener());
        public View mView;
        public int mPagesShown = 0;

        public OnClickTouchListener(int pagesShown) {
            mPagesShown = pagesShown;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Holds the touched view so the gesture callback can read its width.
            mView = v;
            return mDetector.onTouchEvent(event);
        }

        /* Move the selector to the next menu items */
        public final class TouchListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                long time = System.currentTimeMillis();
                float x = e.getX();
                int width = mView.getWidth();
                // Integer division comes before the float conversion. For a 1000 px width and 3
                // pages this gives 333.0, so x ≤ 333 moves left and x ≥ 667 moves right.
                float oneThirdWidth = width / mPagesShown;
                Timber.d("singleTapConfirmed time taken: " + (System.currentTimeMillis() - time));

                if (x <= oneThirdWidth) {
                    selectorMoveLeft();
                } else if (x >= width - oneThirdWidth) {
                    selectorMoveRight();
                }

                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        }
    }

    /**
     * We need to update the video, text and image pagers based on the selector pager position
     *
     */
    public final class SelectorPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        public final String[] mSelectorTexts;
        /**
         * Stays -1 until the first page is selected. onSaveInstanceState stores that value.
         */
        public int mCurrentPosition = -1;

        /**
         * The constructor is private, so only the enclosing activity creates it. It loads the
         * title array once.
         */
        private SelectorPageChangeListener() {
            Resources resources = getResources();
            mSelectorTexts = resources.getStringArray(R.array.selectors_text);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            mCurrentPosition = position;
            // Content positions are offset by one from selector positions
            position++;
            position -= 0;

            // imagePosition and position end up equal. Both index the image, the title array and
            // the content pager.
            int imagePosition = position % mContentAdapter.getCount();

            position = position % mContentAdapter.getCount();

            // false switches pages without the scroll animation.
            mContentPager.setCurrentItem(position, false);

            mImage.setImageAtPosition(imagePosition);

            setTitle(mSelectorTexts[imagePosition]);

            // The video button appears only on content page 3, which selector position 2 reaches
            // once there are more than three content pages.
            if (position == 3) {
                mVideoThumbnailButton.setVisibility(View.VISIBLE);
            } else {
                mVideoThumbnailButton.setVisibility(View.GONE);
            }
        }

        public int getPosition() {
            return mCurrentPosition;
        }
    }

    public final void maybeRemoveMenuVideoAndResetOrientation(boolean resetOrientation) {
        boolean popBackStackResult;
        // The back stack is popped only while the activity is active. That pop removes everything
        // back to and including a "video" entry, and its result is only logged. The orientation
        // reset still runs either way when requested.
        if (!ActivityUtils.isNotActive(this)) {
            popBackStackResult = getSupportFragmentManager().popBackStackImmediate("video", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Timber.d("Menu video removed: %b", popBackStackResult);
        }
        if (resetOrientation) {
            orientationHelper.resetOrientationLock(this, true);
        }
    }

    @Override
    public <T extends Enum<? extends IVideoMenuItem>> void onPlayVideo(final T videoMenuItem) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (getSupportFragmentManager().findFragmentByTag("video") != null) {
            fragmentTransaction.replace(R.id.menu_video_container, MenuVideoFragment.newInstance(((IVideoMenuItem) videoMenuItem).getVideoRelativeUrl()), "video");
        } else {
            fragmentTransaction
                .add(R.id.menu_video_container, MenuVideoFragment.newInstance(((IVideoMenuItem) videoMenuItem).getVideoRelativeUrl()), "video");
        }
        // commit() is asynchronous. The back-stack listeners in onCreate then show the overlay
        // once the entry lands.
        fragmentTransaction
            .addToBackStack("video")
            .commit();
    }

    /**
     * Scans the whole back stack for any entry named "video" and logs each entry it passes. An
     * empty stack returns false.
     */
    public final boolean isVideoAdded() {
        boolean isVideoAdded = false;
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; ++i) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
            Timber.d("Fragment Backstack %s", entry);
            if ("video".equals(entry.getName())) {
                isVideoAdded = true;
                break;
            }
        }
        return isVideoAdded;
    }

    @Override
    public void onOfflineDialog_dismiss() {

    }

    /**
     * Moves one page left and stops at 0.
     */
    public void selectorMoveLeft() {
        int option = mSelectorPager.getCurrentItem();
        if (option > 0) {
            option--;
            mSelectorPager.setCurrentItem(option);
        }
    }

    public void selectorMoveRight() {

        int option = mSelectorPager.getCurrentItem();

        // Keeps the selector at no more than count − 3. For example, with 10 pages, item 7 is the
        // furthest a right tap reaches.
        if (option < (mSelectorAdapter.getCount() - 3)) {
            option++;
            mSelectorPager.setCurrentItem(option);
        }
    }

    /**
     * Returns the subject from the latest onStart, or null before the first start. Callers holding
     * an older instance stop getting values after a restart.
     */
    public Observable<Connectivity> getConnectivityObservable() {
        return connectivityBehaviourSubject;
    }

    /**
     * A static nested class, so the framework can recreate it. It reaches the activity only
     * through the activity-scoped ContactUsViewModel.
     */
    public static class NewMessageDialogFragment extends AppCompatDialogFragment {

        /**
         * Fires the showContactUs event, which the activity's observer from setupNavigationDrawer
         * turns into a support-intent launch.
         */
        public void showContactUs() {
            ViewModelProviders.of(getActivity())
                    .get(ContactUsViewModel.class)
                    .showContactUs.call();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Inflated with no parent, because the view becomes the AlertDialog's content.
            View dialogView = LayoutInflater.from(getContext())
                    .inflate(R.layout.dialog_new_message, null, false);

            dialogView.findViewById(R.id.button_new_message_read_now)
                    .setOnClickListener(view -> {
                        showContactUs();
                        // Both buttons use dismissAllowingStateLoss, so a tap after state has been
                        // saved does not throw.
                        dismissAllowingStateLoss();
                    });

            dialogView.findViewById(R.id.button_new_message_read_later)
                    .setOnClickListener(view -> dismissAllowingStateLoss());

            return new AlertDialog.Builder(getContext())
                    .setView(dialogView)
                    .create();
        }
    }
}
