/*
 * Base fragment that sets its click listener on the root view once that view exists. The listener
 * must be assigned before onViewCreated runs, because later changes are not applied.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * An extension of a standard Fragment supporting an OnClickListener callback
 */
public abstract class SelectableFragment extends Fragment
{

    public View.OnClickListener mOnClickListener;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(mOnClickListener != null)
            view.setOnClickListener(mOnClickListener);
    }
}
