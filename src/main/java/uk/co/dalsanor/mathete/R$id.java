/*
 * Integer identifiers for views in the app's layouts, held in one class so code can look views up
 * by a named constant, such as the pager and the category name, progress and score rows. Each
 * constant is a public static final int. The values are opaque identifiers to compare and pass
 * around, not numbers to compute with.
 */
package uk.co.dalsanor.mathete;

public final class R$id {
   public static final int action0 = 2131296298;
   public static final int action_container = 2131296306;
   public static final int action_divider = 2131296309;
   public static final int action_image = 2131296311;
   public static final int action_text = 2131296317;
   public static final int actions = 2131296319;
   public static final int answer_container = 2131296352;
   /**
    * Declared without a value and assigned in the static block below. Java requires each such
    * blank final to be assigned exactly once there before class initialization completes.
    */
   public static final int answer_image;
   public static final int answer_image_ref = 2131296354;
   public static final int answer_images_container = 2131296355;
   public static final int async = 2131296361;
   public static final int blocking = 2131296377;
   public static final int bottom = 2131296381;
   public static final int cancel_action = 2131296451;
   public static final int category_bar = 2131296456;
   public static final int category_item = 2131296461;
   public static final int category_name;
   public static final int category_progress;
   public static final int category_score;
   public static final int chronometer = 2131296478;
   public static final int end = 2131296523;
   public static final int end_padder = 2131296524;
   public static final int forever = 2131296592;
   public static final int icon = 2131296639;
   public static final int icon_group = 2131296641;
   public static final int imageView = 2131296647;
   public static final int info = 2131296685;
   public static final int italic = 2131296692;
   public static final int item_bottom_container = 2131296693;
   public static final int left = 2131296699;
   public static final int line1 = 2131296701;
   public static final int line3 = 2131296702;
   public static final int marked_symbol = 2131296725;
   public static final int media_actions = 2131296727;
   public static final int none = 2131296773;
   public static final int normal = 2131296774;
   public static final int notification_background = 2131296776;
   public static final int notification_main_column = 2131296777;
   public static final int notification_main_column_container = 2131296778;
   public static final int pager;
   public static final int right = 2131296932;
   public static final int right_icon = 2131296933;
   public static final int right_side = 2131296934;
   public static final int selectable_text;
   public static final int start = 2131297033;
   public static final int status_bar_latest_event_content = 2131297034;
   public static final int tag_transition_group = 2131297053;
   public static final int tag_unhandled_key_event_manager = 2131297054;
   public static final int tag_unhandled_key_listeners = 2131297055;
   public static final int text = 2131297083;
   public static final int text2 = 2131297084;
   public static final int time = 2131297095;
   public static final int title = 2131297097;
   public static final int top = 2131297102;

   static {
      // Constants set in this block are not compile-time constants. Unlike the ones initialized at
      // their declaration, they are read at run time rather than inlined into callers, and they
      // cannot be used as case labels in a switch.
      answer_image = 2131296353;
      category_name = 2131296463;
      category_progress = 2131296465;
      category_score = 2131296466;
      pager = 2131296792;
      selectable_text = 2131296990;
   }
}
