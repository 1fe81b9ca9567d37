package uk.co.dalsanor.constructionskillsbase.util;

import android.text.Spanned;
import android.util.Patterns;

import androidx.core.text.HtmlCompat;

public class TextUtils {
	/**
	 * True for null or a zero-length text.
	 */
	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	/**
	 * An empty or null address is not valid.
	 */
	public static boolean isValidEmail(String email) {
		return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Like isValidEmail, but leaving the address out also counts as valid.
	 */
	public static boolean isValidEmailOrNone(String email) {
		return isEmpty(email) || isValidEmail(email);
	}

	/**
	 * Question texts carry HTML markup, which this turns into styled text.
	 */
	public static Spanned getStyledText(String text) {
		return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);
	}
}
