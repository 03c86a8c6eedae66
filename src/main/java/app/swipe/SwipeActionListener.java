/*
 * Receives positions from a drag-and-swipe touch helper when an item is moved or swiped away.
 */
package app.swipe;

public interface SwipeActionListener {

	void onItemMoved(int from, int end);
	void onItemSwiped(int position);

}
