/*
 * Callbacks that receive target indexes as draggables enter or leave targets.
 */
package uk.co.dalsanor.draggableview;

public interface OnViewSelectionListener {
    void onItemAddedToTarget(int index);
    void onItemRemovedFromTarget(int index);
}
