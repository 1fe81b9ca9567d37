/*
 * Integer identifiers for string resources. category_score is assigned in the static block, so it
 * is read at run time rather than inlined like the others.
 */
package uk.co.dalsanor.mathete;

public final class R$string {
   public static final int answer_image_desc = 2131820581;
   public static final int app_name = 2131820582;
   public static final int category_score;
   public static final int marked_symbol_desc = 2131820773;
   public static final int status_bar_notification_info_overflow = 2131820908;

   static {
      category_score = 2131820630;
   }
}
