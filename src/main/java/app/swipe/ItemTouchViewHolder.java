package app.swipe;

/**
 * A view holder that shows when it is picked up for a drag or swipe and when it is let go.
 */
public interface ItemTouchViewHolder {

	/**
	 * Pairs with onItemClear, which follows when the item is let go.
	 */
	void onItemSelected();
	void onItemClear();

}
