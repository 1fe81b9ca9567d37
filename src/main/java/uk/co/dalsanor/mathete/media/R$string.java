/*
 * Integer identifiers for string resources under this package. Most are action bar, search view,
 * share provider and toolbar descriptions, plus a search menu title, a notification overflow text
 * and a voice-over error message.
 */
package uk.co.dalsanor.mathete.media;

public final class R$string {
   public static final int abc_action_bar_home_description = 2131820544;
   public static final int abc_action_bar_up_description = 2131820545;
   public static final int abc_action_menu_overflow_description = 2131820546;
   public static final int abc_action_mode_done = 2131820547;
   public static final int abc_activity_chooser_view_see_all = 2131820548;
   public static final int abc_activitychooserview_choose_application = 2131820549;
   public static final int abc_capital_off = 2131820550;
   public static final int abc_capital_on = 2131820551;
   public static final int abc_search_hint = 2131820562;
   public static final int abc_searchview_description_clear = 2131820563;
   public static final int abc_searchview_description_query = 2131820564;
   public static final int abc_searchview_description_search = 2131820565;
   public static final int abc_searchview_description_submit = 2131820566;
   public static final int abc_searchview_description_voice = 2131820567;
   public static final int abc_shareactionprovider_share_with = 2131820568;
   public static final int abc_shareactionprovider_share_with_application = 2131820569;
   public static final int abc_toolbar_collapse_description = 2131820570;
   public static final int search_menu_title = 2131820889;
   /**
    * Holds the same value as status_bar_notification_info_overflow in the app package's R$string,
    * so both names refer to one resource.
    */
   public static final int status_bar_notification_info_overflow = 2131820908;
   /**
    * Assigned in the static block, so unlike the other constants here it is not inlined at compile
    * time.
    */
   public static final int voice_over_error_internet;

   static {
      voice_over_error_internet = 2131820974;
   }
}
