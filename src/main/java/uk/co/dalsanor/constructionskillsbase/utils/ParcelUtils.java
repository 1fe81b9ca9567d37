/*
 * Logs, through Timber at debug level, the marshalled byte size of a Parcelable and, for Bundles,
 * of each nested value, indented by depth so the log reads as a tree. Each size is the length of
 * the output from writing the object into a fresh Parcel and marshalling it. Descent happens only
 * while the level is below 16, lists visit at most their first ten items, and the entry keyed
 * question_answer_orders is sized but not descended into.
 */
package uk.co.dalsanor.constructionskillsbase.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import timber.log.Timber;

public class ParcelUtils {

	public static void dumpParcelSizesRecursively(String key, Parcelable p) {
		dumpParcelSizesRecursively(key, p, 0);
	}

	public static void dumpParcelSizesRecursively(String key, Parcelable parcelable, int recursionLevel) {
		long bytes = getParcelableBytes(parcelable);
		String indent = getIndentFromLevel(recursionLevel);
		Timber.d("[%d]%sParcel sizes: %s {%s}: %d", recursionLevel, indent, key, parcelable.getClass().getSimpleName(), bytes);
		if (recursionLevel < 16) {
			dumpParcelSizesRecursivelyInternal(parcelable, recursionLevel);
		}
	}

	/**
	 * Only Bundles are expanded; other Parcelables get no further lines beyond what the caller
	 * logged. Values that are neither Parcelable nor ArrayList are skipped.
	 */
	public static void dumpParcelSizesRecursivelyInternal(Parcelable parcelable, int recursionLevel) {
		final int newRecursionLevel = recursionLevel + 1;
		if (parcelable instanceof Bundle) {
			Bundle bundle = (Bundle) parcelable;
			for (String aKey : bundle.keySet()) {
				Object aParcellable = bundle.get(aKey);
				if (aParcellable instanceof Parcelable) {
					if (!aKey.equals("question_answer_orders")) {
						dumpParcelSizesRecursively(aKey, (Parcelable) aParcellable, newRecursionLevel);
					} else {
						dumpParcelSize(aKey, (Parcelable) aParcellable, newRecursionLevel);
					}
				} else if (aParcellable instanceof ArrayList) {
					// The key is passed along so the list can be re-read from the bundle with a
					// typed getter.
					dumpParcelSizesRecursively(aKey, bundle, (ArrayList) aParcellable, newRecursionLevel, aKey);
				}
			}
		}
	}

	public static void dumpObject(Object parcellableObject, int newRecursionLevel) {
		long bytes = getParcelableBytes(parcellableObject);
		dumpObject(parcellableObject, newRecursionLevel, bytes, getIndentFromLevel(newRecursionLevel));
	}

	public static void dumpObject(Object parcellableObject, int newRecursionLevel, long bytes, String indent) {
		if (null != parcellableObject) {
			Timber.d("[%d]%sParcel sizes: {%s}: %d", newRecursionLevel, indent, parcellableObject.getClass().getSimpleName(), bytes);
		}
	}

	public static void dumpParcelSize(String key, Parcelable p, int recursionLevel) {
		long bytes = getParcelableBytes(p);
		String indent = getIndentFromLevel(recursionLevel);
		Timber.d("[%d]%sParcel sizes: %s {%s}: %d", recursionLevel, indent, key, p.getClass().getSimpleName(), bytes);
	}

	/**
	 * Level 3 gives three spaces.
	 */
	public static String getIndentFromLevel(int recursionLevel) {
		String indent = "";
		for (int ii = 0; ii < recursionLevel; ii++) {
			indent += " ";
		}
		return indent;
	}

	public static void dumpParcelSizesRecursively(String key, Bundle bundle, ArrayList<?> bundleItem, int recursionLevel, String aKey) {
		ArrayList itemList = null;
		try {
			// Tries the typed getters in turn, moving to the next only when one throws. If all
			// three throw, itemList stays null and the size of null is logged.
			itemList = bundle.getParcelableArrayList(aKey);
		} catch (Exception e) {
			try {
				itemList = bundle.getIntegerArrayList(aKey);
			} catch (Exception e1) {
				try {
					itemList = bundle.getStringArrayList(aKey);
				} catch (Exception e2) {
					// unsupported list type, size is measured as null
				}
			}
		}
		long bytes = getParcelableBytes(itemList);
		Timber.d("[%d]%sParcel sizes: %s {%s}: %d", recursionLevel, getIndentFromLevel(recursionLevel), key, bundleItem.getClass().getSimpleName(), bytes);
		if (recursionLevel < 16 && itemList != null) {
			// At most ten items are visited; a 25-item list dumps items 0 to 9. Items are passed
			// at the list's own level, so Bundle items log one level deeper, non-Parcelable items
			// log at this level, and other Parcelables log nothing.
			for (int ii = 0, maxCount = Math.min(itemList.size(), 10); ii < maxCount; ii++) {
				Object item = itemList.get(ii);
				if (item instanceof Parcelable) {
					dumpParcelSizesRecursivelyInternal((Parcelable) item, recursionLevel);
				} else {
					dumpObject(item, recursionLevel);
				}
			}
		}
	}

	/**
	 * An OutOfMemoryError while writing or marshalling yields 0; the finally block recycles the
	 * Parcel in every case.
	 */
	public static long getParcelableBytes(Object parcelable) {
		long bytes = 0;
		final Parcel parcelOrderCache = Parcel.obtain();
		try {
			parcelOrderCache.writeValue(parcelable);
			final byte[] b = parcelOrderCache.marshall();
			bytes = b.length;
		} catch (OutOfMemoryError e) {
			Timber.w("Out of memory for %s. Returning 0", parcelable);
			bytes = 0;
		} finally {
			parcelOrderCache.recycle();
		}
		return bytes;
	}
}
