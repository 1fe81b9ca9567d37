/*
 * Abstract pager adapter typed by a question manager, with a callback interface signalling marking
 * start and finish.
 */
package uk.co.dalsanor.mathete.view;

import androidx.viewpager.widget.PagerAdapter;

import uk.co.dalsanor.mathete.model.AQuestionManager;

public abstract class AQuestionAdapter<M extends AQuestionManager> extends PagerAdapter {

    public interface OnMarkingListener{
        void onMarkingStarted();
        void onMarkingFinished();
    }
}
