/*
 * Static helpers for the current time, loading asset images into ImageViews with Picasso, reading
 * a colour from a TypedArray and getting the display size. Both image loaders load a name from the
 * images folder under the app's assets and throw an exception for a null or empty name. The
 * capped-scale loader enlarges narrow bitmaps by 4x or 2x, depending on how their width compares
 * with two limits given in dp.
 */
package uk.co.dalsanor.imagitechlibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.Calendar;

import timber.log.Timber;

public class Utils {

    /**
     * Width limits in dp, converted to pixels for the current display density before use.
     */
    private static final int REDUCE_IMAGE_THRESHOLD = 144;
    private static final int REDUCE_IMAGE_BIGGER_THRESHOLD = 72;

    /**
     * Returns a Timestamp Now in UTC
     */
    public static long getCurrentTime() {
        // Milliseconds since the epoch, which is the same in every time zone.
        final Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }

    public static void setImageFromAssets(final Context context, final String strIcon, ImageView imageView) throws Exception {
        // The message includes the rejected name, which is null or empty.
        if (TextUtils.isEmpty(strIcon)) {
            throw new Exception("Cannot load image: " + strIcon);
        }
        // Loads only when the view shows nothing yet, so a view that already has a drawable keeps
        // it.
        if (imageView.getDrawable() == null) {
            Picasso
                    .with(context)
                    .load("file:///android_asset/images/" + strIcon)
                    .fit()
                    .centerInside()
                    .into(imageView);
        }
    }

    public static void setImageFromAssetsCapScale2x(final Context context, final String strIcon, ImageView imageView) throws Exception {
        if (TextUtils.isEmpty(strIcon)) {
            throw new Exception("Cannot load image: " + strIcon);
        }
        // Example: at density 2.0, the 144 dp limit is 288 px and the 72 dp limit is 144 px.
        final float smallImageLimitPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, REDUCE_IMAGE_THRESHOLD, context.getResources().getDisplayMetrics());
        final float tinyImageLimitPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, REDUCE_IMAGE_BIGGER_THRESHOLD, context.getResources().getDisplayMetrics());
        Picasso
                .with(context)
                .load("file:///android_asset/images/" + strIcon)
                .transform(new Transformation() {

                    @Override
                    public Bitmap transform(Bitmap bitmap) {
                        int targetWidth = bitmap.getWidth();
                        int targetHeight = bitmap.getHeight();
                        Timber.d("Transform: source width: %d, height: %d", targetWidth, targetHeight);
                        Bitmap result = null;
                        // Example at density 2.0: a 300 px wide image is returned unchanged. A 200
                        // px image is doubled to 400 px, and a 100 px image is quadrupled to 400
                        // px. Height is scaled by the same factor.
                        if (targetWidth > smallImageLimitPx) {
                            Timber.d("image is big enough. Skipping resize");
                            return bitmap;
                        } else {
                            Timber.d("image needs resize");
                            try {
                                int multiplier = 4;
                                if (targetWidth > tinyImageLimitPx) {
                                    multiplier = 2;
                                }
                                result = Bitmap.createScaledBitmap(bitmap, targetWidth * multiplier, targetHeight * multiplier, false);
                                // The source is recycled only when a new bitmap was made;
                                // recycling the returned object itself would destroy the output.
                                if (result != bitmap) {
                                    // Same bitmap is returned if sizes are the same
                                    bitmap.recycle();
                                    bitmap = result;
                                }
                            } catch (OutOfMemoryError oom) {
                                // After this the original bitmap is returned unscaled.
                                Timber.e(oom, "OOM while trying to scale image");
                                if (result != null) {
                                    result.recycle();
                                }
                            }
                        }
                        return bitmap;
                    }

                    @Override
                    public String key() {
                        // Picasso uses this key in its cache key, so transformed results are
                        // cached apart from untransformed loads of the same file.
                        return "scaleTinyToSmallImages";
                    }
                })
                .into(imageView);
    }

    /**
     * Retrieve colour from TypedArray using index
     *
     * @param colourArray  The TypedArray to retrieve the colour from
     * @param colourIndex  The index as an integer
     * @see TypedArray#getColor(int, int)
     */
    @Deprecated
    public static int getColourFromIndex(TypedArray colourArray, int colourIndex) {
        // A null array or a negative index gives black, and so does an index with no colour,
        // because black is passed as the default.
        if (colourArray != null && colourIndex >= 0) {
            return colourArray.getColor(colourIndex, Color.BLACK);
        } else {
            return Color.BLACK;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Point getScreenSize(Display display, Point size) {
        // Fills the caller's Point and returns that same object.
        display.getSize(size);
        return size;
    }

}
