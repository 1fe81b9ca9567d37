/*
 * Runs a hot-spot question for a NormalQuestionFragment: it loads a base image and a mask overlay
 * from assets into a HotSpotView, records where the user drops a marker, and judges the answer by
 * testing the marker's relative position against the overlay bitmap. The fragment calls
 * onCreateView, then onReferenceViews, then onUpdateView, which sets the overlayBitmap that
 * marking reads. Marker position and the marked result are kept in fields so that they survive a
 * save and restore through a Bundle. Every Rx subscription goes into one CompositeSubscription,
 * which onStop clears.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.pointbased.hotspot.BitmapSingleAreaQuestionMarker;

public class HotSpotQuestionHelper {

    public final BitmapSingleAreaQuestionMarker bitmapQuestionMarker = new BitmapSingleAreaQuestionMarker();
    public final NormalQuestionFragment normalQuestionFragment;
    public HotSpotView hotSpotView;
    /**
     * Cleared, not unsubscribed, in onStop, so later subscriptions can still be added to it.
     */
    public CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Emits the mask bitmap and is set by onUpdateView. markQuestionNoNotify maps over it, so
     * marking must come after onUpdateView.
     */
    public Single<Bitmap> overlayBitmap;
    /**
     * markerDropped, markerX and markerY are written by the view's marker listener or by
     * onRestoreViewState, then replayed into the view.
     */
    public boolean markerDropped;
    public int markerX;
    public int markerY;
    /**
     * Stays null until the question is marked or a saved result is restored. When present, it is
     * replayed instead of testing the bitmap again.
     */
    public Single<Boolean> markedResult;
    /**
     * Copied from the fragment's "view_mode" argument in onRestoreViewState.
     */
    public boolean viewMode;

    public HotSpotQuestionHelper(NormalQuestionFragment normalQuestionFragment) {
        this.normalQuestionFragment = normalQuestionFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hot_spot_question, container, false);
    }

    public void onReferenceViews(View view) {
        hotSpotView = (HotSpotView) view.findViewById(R.id.question_click_image);
    }


    public void onUpdateView() {
        Timber.d("onUpdateView() called");

        TheoryQuestion question = normalQuestionFragment.getQuestion();

        hotSpotView.setDroppedMarkerIcon(R.drawable.cross_marker);
        final String mask = "images/" + question.getClickImageMask();
        final String image = "images/" + question.getClickImage();
        overlayBitmap = hotSpotView.loadBaseImageAndOverlayFromAssets(image, mask);

        hotSpotView.setOverlayVisible(false);

        // Success needs no action here. The subscription is kept so that onStop can drop it, and
        // load errors are only logged.
        subscriptions.add(overlayBitmap.subscribe(new SingleSubscriber<Bitmap>() {
            @Override
            public void onSuccess(Bitmap value) {

            }

            @Override
            public void onError(Throwable error) {
                Timber.e(error, "Problem loading images");
            }
        }));

        // Stores each new marker position and tells the fragment that marking may now be possible.
        hotSpotView.setMarkerChangedListener((x, y) -> {
            markerDropped = true;
            markerX = x;
            markerY = y;
            normalQuestionFragment.notifyCanMark();
        });

        hotSpotView.setMarkCorrectIcon(R.drawable.ic_marked_correct);
        hotSpotView.setMarkWrongIcon(R.drawable.ic_marked_wrong);
        hotSpotView.setMarkCorrectWhenWrongIcon(R.drawable.ic_marked_correct_white_filled);

        // Puts back a position kept from before the view was recreated.
        if (markerDropped) {
            hotSpotView.restoreMarkerDroppedPosition(markerX, markerY);
        }

        // View mode takes priority. Otherwise an already-marked question shows its stored result
        // without being judged again.
        if (viewMode) {
            hotSpotView.enableViewMode();
        } else if (normalQuestionFragment.mQuestionState == QuestionFragment.MARKED) {
            if (markedResult != null) {
                subscriptions.add(markedResult.subscribe(result -> {
                    Timber.d("onUpdateView: Update hot spot markedResult: %b", result);
                    hotSpotView.setMarkedResult(result);
                }, error -> {
                    Timber.e(error, "Couldn't restore marked result");
                }));
            }
        }
    }

    public void markQuestion() {
        Timber.d("markQuestion() called");

        if (markerDropped) {
            hotSpotView.restoreMarkerDroppedPosition(markerX, markerY);
        }

        // When marked, a view that has not yet shown a result reuses the stored markedResult rather
        // than marking afresh.
        if (normalQuestionFragment.mQuestionState == QuestionFragment.MARKED && !hotSpotView.isMarked() && markedResult != null) {
            subscriptions.add(markedResult.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                hotSpotView.setMarkedResult(result);
            }, error -> {
                Timber.e(error, "Couldn't restore marked result");
            }));
        } else {
            // cache() makes the bitmap test run once, and the subscription below and any later
            // replay in onUpdateView share its value.
            markedResult = markQuestionNoNotify().cache();
        }

        // In both branches the fragment's onMark receives the same result that the view displays.
        if (markedResult != null) {
            subscriptions.add(markedResult.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                Timber.d("markQuestion: markedResult: %b in question: %s, %s", result, normalQuestionFragment.getQuestion().getQuestion(), normalQuestionFragment);
                normalQuestionFragment.onMark(result);
            }, error -> {
                Timber.e(error, "Couldn't restore marked result");
            }));
        }
    }

    /**
     * Returns Single.just(false) when no marker is placed. Otherwise it tests the marker position
     * once the overlay is ready, for example a marker at relative (40,25) becomes isCorrect(40,
     * 25, imageBounds, overlay).
     */
    public Single<Boolean> markQuestionNoNotify() {
        Timber.d("markQuestionNoNotify() called %s", normalQuestionFragment.getQuestion().getUniqueID());
        final Point relativeMarkerDroppedPosition;
        try {
            relativeMarkerDroppedPosition = hotSpotView.getRelativeMarkerDroppedPosition();
        } catch (HotSpotView.MarkerNotPlacedException e) {
            Timber.w("Marker not placed yet. Marking as incorrect.");
            return Single.just(false);
        }
        final int x = relativeMarkerDroppedPosition.x;
        final int y = relativeMarkerDroppedPosition.y;
        // flatMap delays the bitmap test until the overlay Single emits, so the result cannot
        // arrive before the image has loaded.
        return overlayBitmap.flatMap(overlayBitmap -> {
            final boolean result = bitmapQuestionMarker.isCorrect(x, y, hotSpotView.getImageBounds(), overlayBitmap);
            Timber.d("markQuestionNoNotify: marker pos (%d,%d): marked result: %b", x, y, result);
            return Single.just(result);
        });
    }

    /**
     * Reads the marker state from the view rather than from the fields, so the saved values match
     * what is on screen.
     */
    public Bundle onSaveViewState(Bundle outState) {
        if (hotSpotView != null) {
            final boolean markerDropped = hotSpotView.isMarkerDropped();
            outState.putBoolean("markerDropped", markerDropped);

            if (markerDropped) {
                try {
                    final Point markerPosition = hotSpotView.getAbsoluteMarkerDroppedPosition();
                    outState.putInt("markerX", markerPosition.x);
                    outState.putInt("markerY", markerPosition.y);

                    // A result already shown in the view is saved directly. Otherwise the answer
                    // is computed synchronously with toBlocking, which holds the calling thread
                    // until the overlay emits.
                    if (normalQuestionFragment.mQuestionState == QuestionFragment.MARKED && hotSpotView.isMarked()) {
                        final boolean markedResult = hotSpotView.getMarkedResult();
                        Timber.d("onSaveViewState: HotSpotView marked already: markedResult: %b", markedResult);
                        outState.putBoolean("markedResult", markedResult);
                    }
                    else {
                        final Single<Boolean> result = markQuestionNoNotify();
                        try {
                            final Boolean markedResult = result.toBlocking().value();
                            outState.putBoolean("markedResult", markedResult);
                        } catch (Exception e) {
                            // If the result cannot be produced, the "markedResult" key is left
                            // out, so after restore the question is marked again.
                            Timber.w(e, "Result not ready so not saving");
                        }
                    }

                } catch (HotSpotView.MarkerNotPlacedException e) {
                    Timber.e(e, "Couldn't save marker position");
                } catch (NullPointerException e) {
                    Timber.w(e, "Couldn't save marker position");
                }
            }
        }
        else {
            Timber.d("onSaveViewState: hot spot view is null! %s", outState);
        }
        return outState;
    }

    public void onRestoreViewState(Bundle savedInstanceState) {
        // Absent keys read as false and 0, so a Bundle without marker data restores as "no marker
        // dropped".
        markerDropped = savedInstanceState.getBoolean("markerDropped");
        markerX = savedInstanceState.getInt("markerX");
        markerY = savedInstanceState.getInt("markerY");
        // A missing "markedResult" key leaves no restored Single, so the question is marked again.
        markedResult = savedInstanceState.containsKey("markedResult")
                ? Single.just(savedInstanceState.getBoolean("markedResult")) : null;
        // getBoolean falls back to false when the fragment arguments lack "view_mode".
        viewMode = normalQuestionFragment.getArguments().getBoolean("view_mode", false);
    }

    /**
     * Shows the result in the view only. The fragment side is handled by the caller.
     */
    public void onMark(boolean result) {
        hotSpotView.setMarkedResult(result);
    }

    /**
     * Passes true as the second argument every time, along with whether a marker is currently
     * placed.
     */
    public void notifyCanMark() {
        final boolean enough = isEnoughAnswersSelected();
        normalQuestionFragment.onEnoughAnswersSelected(enough, true);
    }

    /**
     * An answer counts as given only when a marker is placed and the image is ready. Either
     * exception means not enough.
     */
    public boolean isEnoughAnswersSelected() {
        try {
            hotSpotView.getRelativeMarkerDroppedPosition();
            return true;
        } catch (HotSpotView.MarkerNotPlacedException | HotSpotView.ImageNotReadyException e) {
            return false;
        }
    }

    /**
     * Drops pending image loads and marking callbacks so that none of them reach the view after
     * the fragment stops.
     */
    public void onStop() {
        subscriptions.clear();
    }
}
