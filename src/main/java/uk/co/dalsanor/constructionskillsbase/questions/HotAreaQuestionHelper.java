/*
 * Runs a hot area question for a question fragment: it loads a base image and one numbered mask
 * image per target into a HotAreaView, records which area the dropped marker lands in, and marks
 * that area through BitmapMultipleAreaMarker. The owning fragment forwards its lifecycle calls
 * here; onRestoreViewState fills the fields and onReferenceViews binds the view, and onUpdateView
 * uses what they set to push the selection, overlay points and result back into the view. Marking
 * reads the view's selected area and reports the result through the fragment's onMark, which in
 * the exam fragments draws it back here.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.pointbased.hotarea.BitmapMultipleAreaMarker;

public class HotAreaQuestionHelper {

    /**
     * Set when the marker listener fires or from saved state; areaSelected is -1 while no area is
     * chosen.
     */
    public boolean markerDropped;
    public int areaSelected = -1;
    /**
     * Result cached from saved state and reapplied to the view when the question is shown again
     * after marking.
     */
    public boolean markedResult;
    /**
     * Read from the fragment's view_mode argument on restore only, so it stays false until state
     * is restored.
     */
    public boolean viewMode;

    /**
     * Null until restored from saved state; handed to the view before its images load.
     */
    @Nullable
    public Point[] bottomRightMostOverlayPoints;

    public HotAreaView hotAreaView;

    public final BitmapMultipleAreaMarker areaMarker = new BitmapMultipleAreaMarker();

    public final NormalQuestionFragment normalQuestionFragment;

    public HotAreaQuestionHelper(NormalQuestionFragment normalQuestionFragment) {
        this.normalQuestionFragment = normalQuestionFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hot_area_question, container, false);
    }

    public void onReferenceViews(View rootView) {
        hotAreaView = (HotAreaView) rootView.findViewById(R.id.question_click_image);
    }

    public void onUpdateView() {

        Timber.d("onUpdateView() called");

        final TheoryQuestion question = normalQuestionFragment.getQuestion();

        String baseImageFilename = question.getClickImage();

        // Masks are numbered from 1, one per target: a mask name of roof.png with two targets
        // gives images/roof_1.png and images/roof_2.png.
        int numberOfMaskImages = question.getTargetCount();
        String[] maskImagePaths = new String[numberOfMaskImages];
        for (int i = 0; i < numberOfMaskImages; i++) {
            maskImagePaths[i] = getRelativePathForMaskImageAt(question.getClickImageMask(), i + 1);
        }

        Timber.d("start load images");

        hotAreaView.setOverlayBottomRightMostPoints(bottomRightMostOverlayPoints);

        // Path of the base click image, under the images/ asset folder.
        String relativeMaskImagePath = "images/" + baseImageFilename;
        hotAreaView.loadBaseImageAndOverlaysFromAssets(relativeMaskImagePath, maskImagePaths);

        // The lambda's areaSelected shadows the field, hence this.; the fragment is then asked to
        // recheck whether marking is allowed.
        hotAreaView.setMarkerChangedListener(areaSelected -> {
            markerDropped = true;
            this.areaSelected = areaSelected;
            normalQuestionFragment.notifyCanMark();
        });

        hotAreaView.setMarkCorrectIcon(R.drawable.ic_marked_correct);
        hotAreaView.setMarkWrongIcon(R.drawable.ic_marked_wrong);
        hotAreaView.setMarkExpectedCorrectIcon(R.drawable.ic_marked_correct_white_filled);

        // Puts back a selection only when a marker was dropped and a real area index was saved; -1
        // leaves the view unselected.
        if (markerDropped) {
            if (areaSelected > -1) {
                hotAreaView.restoreAreaSelected(areaSelected);
            }
        }

        // Returning true tells the view the double tap was handled; taps that give no area (-1)
        // return false.
        hotAreaView.setDoubleTapAreaListener(areaSelected -> {
            if (areaSelected > -1) {
                normalQuestionFragment.playAnswerVoiceoverUsingRandomisedOrder(areaSelected);
                return true;
            }
            return false;
        });

        int correctAreaIndex = areaMarker.getCorrectMaskIndex(question);

        // View mode shows the correct area; otherwise the saved result is redrawn only if the
        // question was already marked.
        if (viewMode) {
            hotAreaView.enableViewMode(correctAreaIndex);
        } else {
            // If we have come back to question, and it has already been answered.
            if (normalQuestionFragment.mQuestionState == QuestionFragment.MARKED) {
                Timber.d("onUpdateView: Update hot area markedResult: %b", markedResult);
                hotAreaView.setMarkedResult(markedResult, correctAreaIndex);
            }
        }
    }

    /**
     * Every .png in the mask name becomes _i.png, so roof.png with i = 3 gives images/roof_3.png.
     */
    public final String getRelativePathForMaskImageAt(String clickImageMask, int i) {

        String maskNumberString = "_" + i + ".png";
        String fileName = clickImageMask.replace(".png", maskNumberString);

        Timber.d("Mask image: %s", fileName);

        return "images/" + fileName;
    }

    public void markQuestion() {

        Timber.d("markQuestion() called");

        // The saved selection is put back first so the view's selected area, read when marking
        // afresh, matches the restored state.
        if (markerDropped) {
            if (areaSelected > -1) {
                hotAreaView.restoreAreaSelected(areaSelected);
            }
        }

        final TheoryQuestion question = normalQuestionFragment.getQuestion();

        int correctAreaIndex = areaMarker.getCorrectMaskIndex(question);

        // If the question is already marked but the view shows no mark, the cached result is
        // redrawn; otherwise it is computed afresh from the current selection.
        if (normalQuestionFragment.mQuestionState == QuestionFragment.MARKED
                && !hotAreaView.isMarked()) {
            hotAreaView.setMarkedResult(markedResult, correctAreaIndex);
        } else {
            markedResult = markQuestionNoNotify();
        }

        Timber.d("markQuestion: markedResult: %b in question: %s, %s", markedResult, normalQuestionFragment.getQuestion().getQuestion(), normalQuestionFragment);

        // Hands the result to the fragment, whose onMark in the exam fragments calls this helper's
        // onMark to draw it.
        normalQuestionFragment.onMark(markedResult);
    }

    /**
     * Computes correctness without storing it or calling onMark; used when saving state as well as
     * when marking.
     */
    public boolean markQuestionNoNotify() {

        int areaSelected = hotAreaView.getSelectedArea();
        TheoryQuestion question = normalQuestionFragment.getQuestion();
        return areaMarker.isCorrect(question, areaSelected);
    }


    public Bundle onSaveViewState(Bundle outState) {

        // Before onReferenceViews has bound the view, nothing is added and the Bundle is returned
        // unchanged.
        if (hotAreaView != null) {
            // This local reads the view's own state and shadows the field.
            boolean markerDropped = hotAreaView.isMarkerDropped();
            outState.putBoolean("markerDropped", markerDropped);

            outState.putInt("area_selected", hotAreaView.getSelectedArea());

            Point[] overlayBottomRightMostPoints = hotAreaView.getOverlayBottomRightMostPoints();

            // Points are stored only if at least one is non-null with non-negative x and y, but
            // then the whole array is stored: [(-1,-1), (120,80)] is saved, [(-1,-1)] is not.
            boolean containsAtLeastOnePoint = false;
            if (overlayBottomRightMostPoints != null && overlayBottomRightMostPoints.length > 0) {
                // Check that one of them is a valid point:
                for (Point overlayBottomRightMostPoint : overlayBottomRightMostPoints) {
                    if (overlayBottomRightMostPoint != null && overlayBottomRightMostPoint.x >= 0 && overlayBottomRightMostPoint.y >= 0) {
                        containsAtLeastOnePoint = true;
                        break;
                    }
                }
            }

            if (containsAtLeastOnePoint) {
                Timber.d("Found bottom right most points so storing: %s", Arrays.toString(overlayBottomRightMostPoints));
                outState.putParcelableArrayList("overlayBottomRightMostPoints", new ArrayList<>(Arrays.asList(overlayBottomRightMostPoints)));
            }

            Timber.d("store area selected: %d", areaSelected);

            if (markerDropped) {
                try {
                    Point point = hotAreaView.getAbsoluteMarkerDroppedPosition();
                    outState.putInt("markerX", point.x);
                    outState.putInt("markerY", point.y);

                    boolean fragMarked = normalQuestionFragment.mQuestionState == QuestionFragment.MARKED;
                    boolean hotAreaViewMarked = hotAreaView.isMarked();

                    Timber.d("fragMarked: %b, hotAreaViewMarked: %b", fragMarked, hotAreaViewMarked);

                    // Check if the marked result has already been calculated, if so only store the hot spot view result
                    // as it has already been calculated and its necessary to know which answer the circle is displayed on
                    // at the time.
                    if (fragMarked && hotAreaViewMarked) {
                        boolean markedResult = hotAreaView.getMarkedResult();
                        Timber.d("onSaveViewState: HotSpotView marked already: markedResult: %b", markedResult);
                        outState.putBoolean("markedResult", markedResult);
                    } else {
                        // Otherwise the result is worked out now from the view's current
                        // selection.
                        boolean markedResult = markQuestionNoNotify();
                        outState.putBoolean("markedResult", markedResult);
                    }

                } catch (HotSpotView.MarkerNotPlacedException e) {
                    // If the marker position or result can't be read, the error is logged and the
                    // Bundle keeps only what was put before the failure.
                    Timber.e(e, "Couldn't save marker position");
                } catch (NullPointerException e) {
                    Timber.w(e, "Couldn't save marker position");
                }
            }
        } else {
            Timber.d("onSaveViewState: hot spot view is null! %s", outState);
        }

        return outState;
    }

    public void onRestoreViewState(Bundle savedState) {

        // Missing keys restore as no marker, area -1 and, below, result false.
        markerDropped = savedState.getBoolean("markerDropped");
        areaSelected = savedState.getInt("area_selected", -1);

        // Get the last bottom right most overlay points if they exist (regardless of whether the state
        // is saved and restored), as we still want to restore those regardless:
        ArrayList arrayList = savedState.getParcelableArrayList("overlayBottomRightMostPoints");
        if (arrayList != null) {
            // Entries that are not Points stay null, keeping each index aligned with its overlay.
            Point[] points = new Point[arrayList.size()];
            for (int i = 0; i < arrayList.size(); i++) {
                Object o = arrayList.get(i);
                if (o instanceof Point) {
                    points[i] = (Point) o;
                }
            }
            bottomRightMostOverlayPoints = points;
        }

        Timber.d("restore area selected: %d", areaSelected);

        markedResult = savedState.getBoolean("markedResult");

        Bundle arguments = normalQuestionFragment.getArguments();
        // View mode comes from the fragment's launch arguments rather than from the saved state.
        viewMode = arguments.getBoolean("view_mode", false);
    }

    public void onMark(boolean markedResult) {
        // Draws the given result along with the index of the correct mask.
        int correctAreaIndex = areaMarker.getCorrectMaskIndex(normalQuestionFragment.getQuestion());
        hotAreaView.setMarkedResult(markedResult, correctAreaIndex);
    }

    public void notifyCanMark() {
        boolean canMark = isEnoughAnswersSelected();

        // Always passes true as mustVibrate.
        normalQuestionFragment.onEnoughAnswersSelected(canMark, true);
    }

    public boolean isEnoughAnswersSelected() {
        // Any area index of 0 or more counts as enough; -1 counts as no answer.
        return hotAreaView.getSelectedArea() > -1;
    }
}
