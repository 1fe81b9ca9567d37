/*
 * Lists the supported question styles. Each style has a code string, an icon drawable, a display
 * name and a flag that is true only for the two multiple choice styles. findTypeByCode maps a
 * stored code back to its style and falls back to NORMAL.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public enum CitbQuestionType {
    NORMAL("tqtNormal", R.drawable.ic_qu_style_multiple_choice, "Multiple choice", true),
    MULTIPLE_IMAGES("tqtMultipleImage", R.drawable.ic_qu_style_multiple_choice, "Multiple choice with images", true),
    DRAG_AND_DROP_TEXT("tqtDragAndDropBasic", R.drawable.ic_qu_style_drag_and_drop, "Drag and drop text", false),
    DRAG_AND_DROP_IMAGE("tqtDragAndDropImage", R.drawable.ic_qu_style_drag_and_drop, "Drag and drop image", false),
    HOT_AREA("tqtHotArea", R.drawable.ic_qu_style_hot_area, "Hot area", false),
    HOT_SPOT("tqtHotSpot", R.drawable.ic_qu_style_hot_spot, "Hot spot", false),
    DRAG_AND_DROP_REORDERING("tqtDragAndDropOrdering", R.drawable.ic_qu_style_drag_and_drop, "Drag and drop ordering", false);

    public static final CitbQuestionType DEFAULT = NORMAL;

    public final String fullName;
    public final int icStyleRes;
    public final boolean normalAnswerList;
    public final String code;

    /**
     * The parameters come in the order code, icon, name, flag, which differs from the order the
     * fields are declared in.
     */
    CitbQuestionType(String code, int icStyleRes, String fullName, boolean normalAnswerList) {
        this.code = code;
        this.icStyleRes = icStyleRes;
        this.fullName = fullName;
        this.normalAnswerList = normalAnswerList;
    }

    /**
     * Scans every value in turn. For example "tqtHotSpot" gives HOT_SPOT, while an unknown code or
     * null gives DEFAULT, since equals on a code never matches null.
     */
    public static CitbQuestionType findTypeByCode(String questionType) {
        CitbQuestionType result = DEFAULT;

        for (CitbQuestionType value : CitbQuestionType.values()) {
            if (value.code.equals(questionType)) {
                result = value;
                break;
            }
        }

        return result;
    }
}
