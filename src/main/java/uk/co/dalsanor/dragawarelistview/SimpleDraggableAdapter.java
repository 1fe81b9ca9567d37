package uk.co.dalsanor.dragawarelistview;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter rows are, in order: dropped items, then the drop area(s), one spacing row, then
 * undropped items in their original order. Once the limit is reached the drop areas go away,
 * leaving dropped items, spacing and undropped items.
 */
public abstract class SimpleDraggableAdapter<T> extends BaseAdapter{
	public List<T> fullItemsList;
	public List<T> undroppedItems;
	public final ArrayList<T> droppedItems=new ArrayList<T>();
	public int currentDropAreaStart=0;
	public final int draggedItemLimit;
	public boolean showAllRequiredDropAreas;
	
	public SimpleDraggableAdapter(int draggedItemLimit) {
		this.draggedItemLimit=draggedItemLimit;
	}
	
	public void setList(List<T> fullList){
		// Read-only view of the given list, so list indices act as item ids. undroppedItems is a
		// separate copy.
		fullItemsList=Collections.unmodifiableList(fullList);
		undroppedItems=new ArrayList<T>(fullList);
	}

	/**
	 * Method is not valid for all types of drop area
	 */
	public boolean addItemToSelected(int position){
		if (showAllRequiredDropAreas)
			throw new UnsupportedOperationException("Modifying the selected items while showing all drop areas isn't supported");
		long id = getItemId(position);
		// The position must be a list item row. Drop area and spacing rows have no item, so their
		// id is -1 and get throws.
		T selectedItem = fullItemsList.get((int) id);
		if (!droppedItems.contains(selectedItem) && !selectedLimitReached()){
			droppedItems.add(selectedItem);
			undroppedItems.remove(selectedItem);
			currentDropAreaStart++;
			return true;
		}
		return false;
	}
	public final boolean selectedLimitReached() {
		return droppedItems.size()>=draggedItemLimit;
	}
	
	public int getDroppedCount(){
		return droppedItems.size();
	}
	/**
	 * Method is not valid for all types of drop area
	 */
	public boolean removeItemFromSelected(int position){
		if (showAllRequiredDropAreas)
			throw new UnsupportedOperationException("Modifying the selected items while showing all drop areas isn't supported");
		long id = getItemId(position);
		T selectedItem = fullItemsList.get((int) id);
		if (droppedItems.contains(selectedItem)){
			droppedItems.remove(selectedItem);
			undroppedItems.add(selectedItem);
			// Sorting by index in the full list puts the returned item back in its original place.
			// Subtracting two non-negative indices cannot overflow.
			Collections.sort(undroppedItems,new Comparator<T>() {
				@Override
				public int compare(T lhs, T rhs) {
					return fullItemsList.indexOf(lhs)-fullItemsList.indexOf(rhs);
				}
			});
			currentDropAreaStart--;
			return true;
		}
		return false;
	}
	/**
	 * Method is not valid for all types of drop area
	 */
	public boolean replaceItemFromSelected(int positionToAdd,int positionToRemove){
		if (showAllRequiredDropAreas)
			throw new UnsupportedOperationException("Modifying the selected items while showing all drop areas isn't supported");
		long id = getItemId(positionToAdd);
		T selectedItem = fullItemsList.get((int) id);
		id = getItemId(positionToRemove);
		T deselectedItem = fullItemsList.get((int) id);
		if (droppedItems.contains(selectedItem)){
			return false;
		}
		if (!droppedItems.contains(deselectedItem)){
			return false;
		}
		droppedItems.remove(deselectedItem);
		undroppedItems.add(deselectedItem);
		// Dropped rows start at position 0, so the row position is also the index in droppedItems.
		// Removing first and then inserting at that index keeps the slot, and the drop area start
		// stays the same.
		droppedItems.add(positionToRemove,selectedItem);
		undroppedItems.remove(selectedItem);
		Collections.sort(undroppedItems,new Comparator<T>() {
			@Override
			public int compare(T lhs, T rhs) {
				return fullItemsList.indexOf(lhs)-fullItemsList.indexOf(rhs);
			}
		});			
		return true;
	}

	@Override
	public int getCount() {
		// Limit reached: items plus spacing. Otherwise one drop area plus spacing, or
		// draggedItemLimit drop areas plus spacing.
		if (selectedLimitReached())
			return fullItemsList.size()+1;
		else if (!showAllRequiredDropAreas)
			return fullItemsList.size()+2;
		else
			return fullItemsList.size()+1+draggedItemLimit;
	}
	
	@Override
	public T getItem(int position) {
		T item = null;
		if (getItemViewType(position)==LIST_ITEM_TYPE){
			if (isAlreadyDropped(position)){
				item=droppedItems.get(position);
			} else {
				// Skips the dropped rows and the rows in front of the undropped ones. For example,
				// with 2 dropped, limit 5 and one drop area, position 4 gives index 4-2-2=0.
				int index=position-currentDropAreaStart;
				if (!selectedLimitReached()){
					if (!showAllRequiredDropAreas)
						index-=2;
					else
						index-=draggedItemLimit+1;
				} else {
					index-=1;
				}
				item = undroppedItems.get(index);
			}
		}
		return item;
	}
	public boolean isAlreadyDropped(int position) {
		return position < droppedItems.size();
	}

	@Override
	public long getItemId(int position) {
		T item=getItem(position);
		return fullItemsList.indexOf(item);
	}
	/**
	 * @return Position of the first drop area or -1 if the dropped item limit is reached
	 */
	public int getCurrentDropAreaStart(){
		return selectedLimitReached() ? -1 : currentDropAreaStart;
	}
	/**
	 * @return Position of the last drop area (inclusive)
	 */
	public int getCurrentDropAreaEnd(){
		return showAllRequiredDropAreas ? (currentDropAreaStart+draggedItemLimit-1) : currentDropAreaStart;
	}
	public static final int DROP_AREA_TYPE=0;
	public static final int LIST_ITEM_TYPE=1;
	public static final int SPACING_ITEM_TYPE=2;
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	@Override
	public int getItemViewType(int position) {
		int currentDropAreaStart = getCurrentDropAreaStart();
		int currentDropAreaEnd = getCurrentDropAreaEnd();
		// When the limit is reached, the start is -1, so the limit check keeps position 0 from
		// matching.
		if (position>=currentDropAreaStart && position<=currentDropAreaEnd && !selectedLimitReached()){
			return DROP_AREA_TYPE;
		} else if (position==getSpacingPosition()){
			return SPACING_ITEM_TYPE;
		} else {
			return LIST_ITEM_TYPE;
		}
	}
	public final int getSpacingPosition() {
		return !selectedLimitReached() ? getCurrentDropAreaEnd()+1 : currentDropAreaStart;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}
	public int[] getSelectedOrder() {
		int[] selected = new int[droppedItems.size()];
		for (int i=0;i<droppedItems.size();i++)
			selected[i]=fullItemsList.indexOf(droppedItems.get(i));
		return selected;
	}
	public void setSelectedOrder(int[] order) {
		// An empty order leaves the current selection as it is. Every index must be within
		// fullItemsList.
		if (order.length==0)
			return;
		droppedItems.clear();
		undroppedItems.clear();
		undroppedItems.addAll(fullItemsList);
		for (int i : order){
			T item = fullItemsList.get(i);
			droppedItems.add(item);
			undroppedItems.remove(item);
		}
		currentDropAreaStart=order.length;
	}
	/**
	 * Call this method only before any items have been dropped.
	 * Dropped order can still be set even if showing all drop areas is enabled. @see {@link SimpleDraggableAdapter#setSelectedOrder(int[])}
	 * 
	 * @param showAllRequiredDropAreas Should all the drop areas be shown at the start, or be added as they are needed
	 * Simple drop area lists work only in one mode or another and must be set on the adapter in this mode. Otherwise exceptions will occur.
	 */
	public void setShowAllRequiredDropAreas(boolean showAllRequiredDropAreas){
		this.showAllRequiredDropAreas=showAllRequiredDropAreas;
	}
	public boolean isShowingAllRequiredDropAreas(){
		return showAllRequiredDropAreas;
	}
}
