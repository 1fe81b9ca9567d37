package uk.co.dalsanor.constructionskillsbase.questions.draganddropreodering.helper;

/**
 * Implemented by view holders that change their look while being dragged.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when an item is selected for moving.
     * Implementations should update the item view to indicate its active state.
     */
    void onItemSelected();


    /**
     * Called when the item is no longer being moved, and the active item
     * state should be cleared.
     */
    void onItemClear();

}
