/*
 * Connects RecyclerView touch gestures to a SwipeActionListener. Moves report the adapter
 * positions of the dragged and target holders, and swipes report the swiped position. Every view
 * holder it handles must implement ItemTouchViewHolder, which is told when a gesture starts and
 * when its view is cleared. Long-press dragging follows a shared settings flag, while swiping is
 * always on.
 */
package app.swipe;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.forex.AppSettings;

public class SwipeCallback extends ItemTouchHelper.Callback {

	private final SwipeActionListener listener;

	public SwipeCallback(SwipeActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// Only a drag or swipe start reaches the holder; the idle state goes straight to the base
		// class.
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
			itemViewHolder.onItemSelected();
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		// Uses the adapter position at swipe time, which can be NO_POSITION if the item is already
		// gone.
		listener.onItemSwiped(viewHolder.getAdapterPosition());
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// The base class resets the view before the holder restores its own look.
		super.clearView(recyclerView, viewHolder);
		ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
		itemViewHolder.onItemClear();
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Drag runs vertically and swipe runs horizontally in either direction.
		return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
				ItemTouchHelper.START | ItemTouchHelper.END);
	}

	@Override
	public boolean isLongPressDragEnabled() {
		// Read on each call, so a settings change takes effect without rebuilding the callback.
		return AppSettings.getInstance().swipesEnabled;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return true;
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
		// Always reports the move as accepted, so the helper treats it as done.
		listener.onItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
		return true;
	}

}
