/*
 * Shows an image from the app's assets in a full-screen dialog with an optional caption, and
 * closes on any tap. onCreate reads the asset path, caption and scaling flag from the arguments.
 * onCreateView builds the layout and loads the image, and onStart stretches the dialog window to
 * fill the screen.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.imagitechlibrary.FullscreenDialogFragment;
import uk.co.dalsanor.imagitechlibrary.Utils;

public class ImageDialogFragment extends FullscreenDialogFragment implements View.OnClickListener {
    public String media;
    public String caption;
    public boolean noScaleCap;
    public ImageView imageView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, media and caption stay null and noScaleCap stays false, which takes
        // the capped-scale path. The flag is read under the key no_cap_scale.
        Bundle arguments = getArguments();
        if (arguments != null) {
            media = arguments.getString("media");
            caption = arguments.getString("caption");
            noScaleCap = arguments.getBoolean("no_cap_scale");
        }

        setCancelable(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View content = inflater.inflate(R.layout.fragment_answer_dialog, container, false);
        this.imageView = (ImageView) content.findViewById(R.id.image);
        // Load failures are logged and swallowed, so the dialog still opens with an empty image.
        if (!noScaleCap) {
            try {
                Utils.setImageFromAssetsCapScale2x(getActivity(), media, imageView);
            } catch (Exception e) {
                Timber.e(e, "Problem binding image to ImageView");
            }
        } else {
            try {
                Utils.setImageFromAssets(getActivity(), media, imageView);
            } catch (Exception e) {
                Timber.e(e, "Problem binding image to ImageView");
            }

        }

        // The caption view is inflated from the stub only when there is text. The local caption
        // variable shadows the field, hence this.caption.
        if (!TextUtils.isEmpty(caption)) {
            ViewStub viewStub = (ViewStub) content.findViewById(R.id.question_content_container_ref);
            View subView = viewStub.inflate();

            TextView caption = (TextView) subView.findViewById(R.id.question_text);
            caption.setText(this.caption);
        }

        // The close button, the image and the background all dismiss, so a tap anywhere closes the
        // dialog.
        content.findViewById(R.id.button_close).setOnClickListener(this);
        imageView.setOnClickListener(this);
        content.setOnClickListener(this);
        return content;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Sized here because the dialog's window exists by onStart; MATCH_PARENT in both
            // directions fills the screen.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
