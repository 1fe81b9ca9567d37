/*
 * Contract for adapters told when a dragged item moves between positions.
 */
package uk.co.dalsanor.constructionskillsbase.questions.draganddropreodering.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

}
