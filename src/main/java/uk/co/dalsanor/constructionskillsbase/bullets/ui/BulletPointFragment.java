/*
 * Renders one Category as a grid: a title row and a subtitle row across all columns, then for each
 * bullet a symbol in column 0 with its text and image elements to its right. onCreate reads the
 * parcelled category and picks the column count; onCreateView walks bullets and elements, handing
 * a shared row counter to helper methods that add views. Each text row registers a voiceover
 * helper in animationMap under its bullet's external id, and the playback and reset methods then
 * drive these helpers. Tapping an image opens it in a dialog, and tapping text asks the host
 * QuestionActivity to play that bullet's voiceover.
 */
package uk.co.dalsanor.constructionskillsbase.bullets.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.bullets.data.Bullet;
import uk.co.dalsanor.constructionskillsbase.bullets.data.Category;
import uk.co.dalsanor.constructionskillsbase.bullets.data.Element;
import uk.co.dalsanor.constructionskillsbase.questions.CategoryColours;
import uk.co.dalsanor.constructionskillsbase.questions.ImageDialogFragment;
import uk.co.dalsanor.constructionskillsbase.questions.QuestionActivity;
import uk.co.dalsanor.constructionskillsbase.questions.Swipable;
import uk.co.dalsanor.constructionskillsbase.util.TextUtils;
import uk.co.dalsanor.constructionskillsbase.voiceover.VoiceoverAnimationRowHelper;
import uk.co.dalsanor.mathete.util.AssetUtils;

public class BulletPointFragment extends Fragment implements Swipable {

    /**
     * Bound in onCreateView and set to null again by unbind in onDestroyView, so the add helpers
     * work only while the view exists.
     */
    @BindView(R.id.bullets_container)
    public GridLayout bulletsContainer;

    /**
     * Maps a bullet's external id to the helper for its text row; filled by addBulletPointTextView
     * and read by the voiceover methods.
     */
    public final SimpleArrayMap<String, VoiceoverAnimationRowHelper> animationMap = new SimpleArrayMap<>();

    public Unbinder unbinder;
    public Category category;

    /**
     * Pixel sizes loaded in onCreate from dimension resources; verticalPadding and
     * bulletItemsVerticalPadding get the same value.
     */
    public int horizontalPadding;
    public int verticalPadding;
    public int bulletItemsVerticalPadding;
    public int innerBulletPadding;
    /**
     * Grid width: the image columns plus column 0, which holds the bullet symbols.
     */
    public int columnCount;

    /**
     * Passes the category as a Parcelable under the key "category", which onCreate reads back, so
     * the fragment can be recreated from its arguments.
     */
    public static BulletPointFragment newInstance(Category category) {
        BulletPointFragment fragment = new BulletPointFragment();
        Bundle args = new Bundle();
        args.putParcelable("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = getArguments().getParcelable("category");
        horizontalPadding = getResources().getDimensionPixelSize(R.dimen.question_box_padding_horizontal);
        bulletItemsVerticalPadding = verticalPadding = getResources().getDimensionPixelSize(R.dimen.question_box_padding_vertical);
        innerBulletPadding = getResources().getDimensionPixelSize(R.dimen.bullet_point_inner_horizontal_padding);

        int screenWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
        // Two image columns by default, three when the smallest width is at least 600dp. For
        // example, 600 gives columnCount 4 and 411 gives 3.
        int colNum = 2;
        if (screenWidthDp >= 600) {
            colNum = 3;
        }
        columnCount = colNum + 1; // Reserve an extra for padding
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_bullet_point, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        List<Bullet> bullets = category.getBulletsList();
        // rowNum is shared by all the helpers below: each one is told its row, and the caller
        // moves rowNum on afterwards.
        int columnNum = 0;
        int rowNum = 0;
        // Set before any child is added, because the title and subtitle span columnCount columns.
        bulletsContainer.setColumnCount(columnCount);
        addTitleView(rootView, rowNum);
        rowNum++;
        addSubtitleView(rootView, rowNum);
        rowNum++;
        for (int i = 0; i < bullets.size(); i++) {
            Bullet bullet = bullets.get(i);
            List<Element> elements = bullet.getElements();
            // Buffers image-only elements until a text element or the bullet's end flushes them
            // into rows.
            List<Element> imageElements = new ArrayList<>();
            // The symbol takes column 0 of the bullet's first row; later rows of the same bullet
            // leave column 0 empty.
            addBulletPointSymbol(rowNum);
            for (int elementIdx = 0; elementIdx < elements.size(); elementIdx++) {
                Element element = elements.get(elementIdx);
                final String mediaInMd = element.text;
                final String mediaOut = element.image;
                Context context = rootView.getContext();
                // Only image-only elements are buffered; an element with text is shown as text
                // alone, even if it also names an image.
                if (TextUtils.isEmpty(mediaInMd) && !TextUtils.isEmpty(mediaOut)) {
                    imageElements.add(element);
                }

                // Buffered images are placed at the bullet's last element or right before a text
                // element. With [image, image, text], both images take row r and the text a
                // following row.
                if (imageElements.size() > 0 && (elementIdx == elements.size() - 1 || !TextUtils.isEmpty(mediaInMd))) {
                    // Images start after the symbol column.
                    columnNum = 1;
                    for (Element imgElement : imageElements) {
                        View view = addImageAndCaptionView(inflater, bulletsContainer, rowNum, context, columnNum, imgElement);
                        // The last image column ends the row
                        if (columnNum >= columnCount - 1) {
                            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), horizontalPadding, view.getPaddingBottom());
                            rowNum++;
                        }
                        // Wraps past the last column back to column 1. For example, with
                        // columnCount 3 the images go to columns 1, 2, 1, 2, and the row advances
                        // after each column 2.
                        columnNum = (columnNum + 1) % columnCount;
                        if (columnNum == 0) {
                            columnNum = 1;
                        }
                    }

                    // Cleared so that the next flush places only newer images.
                    imageElements.clear();
                    // Moves the next content below the images just placed.
                    rowNum++;
                }

                // The text goes on its own row, below any images flushed for it.
                if (!TextUtils.isEmpty(mediaInMd)) {
                    addBulletPointTextView(rowNum, mediaInMd, bulletsContainer, bullet);
                    rowNum++;
                }
            }

        }

        return rootView;
    }

    /**
     * Inflates one image cell at the given row and column, loads the image into it, shows the
     * caption when present, adds the cell to the grid and returns it so the caller can adjust its
     * padding.
     */
    public final View addImageAndCaptionView(LayoutInflater inflater, ViewGroup container, int rowNum, Context context, int columnNum, Element imgElement) {
        final String imgMediaOut = imgElement.image;
        final String caption = imgElement.caption;
        View view = inflater.inflate(R.layout.item_bullet_image, container, false);
        view.setTag(imgElement);
        // A tap opens ImageDialogFragment with the image name, the caption and no_cap_scale set,
        // using the values captured above.
        view.setOnClickListener(v -> {
            ImageDialogFragment imageDialogFragment = new ImageDialogFragment();
            Bundle args = new Bundle();
            args.putString("media", imgMediaOut);
            args.putString("caption", caption);
            args.putBoolean("no_cap_scale", true);
            imageDialogFragment.setArguments(args);
            imageDialogFragment.show(getFragmentManager(), "bullet_point_image");
        });
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        ImageView imageView = view.findViewById(R.id.bullet_element_image);
        TextView captionView = view.findViewById(R.id.bullet_element_image_caption);
        // AssetUtils turns the image name into a URI, and Picasso loads it into the view
        // asynchronously.
        String imageAssetUriSafely = AssetUtils.getImageAssetUriSafely(imgMediaOut, context);
        Picasso.with(context).load(imageAssetUriSafely).into(imageView);
        // An empty caption leaves the caption view as it was inflated.
        if (!TextUtils.isEmpty(caption)) {
            captionView.setText(caption);
        }

        // The row uses FILL alignment and the column has weight 1 with width 0, so the image cells
        // in a row share the width evenly.
        GridLayout.LayoutParams imgParams = new GridLayout.LayoutParams(
                GridLayout.spec(rowNum, GridLayout.FILL),
                GridLayout.spec(columnNum, 1, 1f)
        );
        imgParams.width = 0;

        view.setLayoutParams(imgParams);
        bulletsContainer.addView(view);
        return view;
    }

    /**
     * Adds the bullet symbol at column 0 of the row in the category colour, indented by
     * horizontalPadding and separated from the content by innerBulletPadding.
     */
    public final void addBulletPointSymbol(int rowNum) {
        TextView symbol = new TextView(getContext());
        TextViewCompat.setTextAppearance(symbol, R.style.CitbTextStaticNormal);
        symbol.setTextColor(getCategoryColour());
        symbol.setText("\u25CF");
        GridLayout.LayoutParams symbolParams = new GridLayout.LayoutParams(
                GridLayout.spec(rowNum),
                GridLayout.spec(0)
        );
        symbolParams.rightMargin = innerBulletPadding;
        symbol.setLayoutParams(symbolParams);
        symbol.setPadding(horizontalPadding, symbol.getPaddingTop(), symbol.getPaddingRight(), symbol.getPaddingBottom());
        bulletsContainer.addView(symbol);
    }

    /**
     * Adds the category title across every column of the given row, as bold white text on the
     * category colour.
     */
    public final void addTitleView(final View rootView, int rowNum) {
        TextView titleView = new TextView(rootView.getContext());
        titleView.setText(category.getTitle());
        TextViewCompat.setTextAppearance(titleView, R.style.CitbTextWhite);
        titleView.setBackgroundColor(getCategoryColour());
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        GridLayout.LayoutParams titleViewParams = new GridLayout.LayoutParams(
                GridLayout.spec(rowNum),
                GridLayout.spec(0, columnCount, GridLayout.FILL)
        );
        titleView.setLayoutParams(titleViewParams);
        titleView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        bulletsContainer.addView(titleView);
    }

    /**
     * Maps the category's raw colour code through CategoryColours to a colour resource and
     * resolves it against the activity, so the fragment must be attached.
     */
    public final int getCategoryColour() {
        int colourId = CategoryColours.getColourResFromRawColourIndex(category.getColourCode());
        return ContextCompat.getColor(getActivity(), colourId);
    }

    /**
     * Adds the subtitle across every column of the given row in the category colour; getSubtitle
     * may return null when the category has no subtitle.
     */
    public final void addSubtitleView(final View rootView, int rowNum) {
        TextView subtitleView = new TextView(rootView.getContext());
        TextViewCompat.setTextAppearance(subtitleView, R.style.CitbTextStaticNormal);
        subtitleView.setText(category.getSubtitle());
        subtitleView.setAllCaps(false);
        // Bold comes from the paint flag, which leaves the typeface from the text appearance
        // untouched.
        subtitleView.setPaintFlags(subtitleView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        subtitleView.setTextColor(getCategoryColour());
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(rowNum),
                GridLayout.spec(0, columnCount, GridLayout.FILL)
        );
        subtitleView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        subtitleView.setLayoutParams(params);
        bulletsContainer.addView(subtitleView);
    }

    /**
     * Inflates a text row that spans column 1 to the end, renders media as HTML, makes a tap play
     * the bullet's voiceover, and registers a voiceover helper for the row under the bullet's
     * external id.
     */
    public final void addBulletPointTextView(int row, String media, ViewGroup container, final Bullet bullet) {
        View view = getLayoutInflater().inflate(R.layout.item_bullet_text, container, false);
        TextView textView = view.findViewById(R.id.bullet_element_text);

        GridLayout.LayoutParams imgParams = new GridLayout.LayoutParams(
                GridLayout.spec(row),
                GridLayout.spec(1, columnCount - 1, GridLayout.FILL)
        );
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), horizontalPadding, view.getPaddingBottom());
        imgParams.width = 0;
        // The bottom margin spaces this row from the row below.
        imgParams.bottomMargin = bulletItemsVerticalPadding;
        view.setLayoutParams(imgParams);
        textView.setText(Html.fromHtml(media));
        view.setOnClickListener(v -> {
            // Casts the host, so this fragment must sit in a QuestionActivity for text taps to
            // work.
            QuestionActivity activity = (QuestionActivity) getActivity();
            activity.playBulletPointVoiceover(bullet, category);
        });
        bulletsContainer.addView(view);

        VoiceoverAnimationRowHelper voiceoverAnimationRowHelper = new VoiceoverAnimationRowHelper(view.findViewById(R.id.ic_indicator_audio_question), textView);
        // Several text rows of one bullet share a key, so the map keeps only the helper of the
        // last row.
        animationMap.put(bullet.getExternalId(), voiceoverAnimationRowHelper);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife bindings, which nulls bulletsContainer.
        unbinder.unbind();
    }

    /**
     * Highlights the helper whose key equals the bullet's external id and resets every other one;
     * a null bullet resets them all.
     */
    public void onVoiceoverBulletPlayback(Bullet bullet) {
        for (int i = 0; i < animationMap.size(); i++) {
            String externalId = animationMap.keyAt(i);
            VoiceoverAnimationRowHelper voiceoverAnimationRowHelper = animationMap.valueAt(i);
            if (bullet != null && bullet.getExternalId().equals(externalId)) {
                voiceoverAnimationRowHelper.onVoiceoverBulletPlayback(true);
            } else {
                voiceoverAnimationRowHelper.onVoiceoverBulletReset();
            }
        }
    }

    /**
     * Resets every registered helper, whatever bullet it belongs to.
     */
    public void onVoiceoverBulletReset() {
        for (int i = 0; i < animationMap.size(); i++) {
            VoiceoverAnimationRowHelper voiceoverAnimationRowHelper = animationMap.valueAt(i);
            voiceoverAnimationRowHelper.onVoiceoverBulletReset();
        }
    }

    /**
     * Both swipe directions are always allowed, and the setters ignore their argument.
     */
    @Override
    public void setCanSwipeLeft(boolean canSwipeLeft) {

    }

    @Override
    public boolean canSwipeLeft() {
        return true;
    }

    @Override
    public void setCanSwipeRight(boolean canSwipeRight) {

    }

    @Override
    public boolean canSwipeRight() {
        return true;
    }

}
