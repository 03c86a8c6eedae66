/*
 * Draws a drawable divider under each visible RecyclerView row, spanning the width inside the
 * list's left and right padding. The divider can optionally be left off under the adapter's final
 * item.
 */
package app.forex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    private boolean showLastDivider = false;

    /**
     * The color parameter is passed to getDrawable, so it must be a drawable resource id.
     */
    public DividerItemDecoration(Context context, int color, boolean showLastDivider) {
        divider = ContextCompat.getDrawable(context, color);
        this.showLastDivider = showLastDivider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            // position is the 1-based index of the row. Example: with 5 items, the row at adapter
            // position 4 gives 5, which equals getItemCount(), so it is treated as the last row.
            int idx = parent.getChildAdapterPosition(child);
            int position = idx + 1;

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts right below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);

            // Drawing is skipped only below the adapter's last item, and only when showLastDivider
            // is false.
            if (showLastDivider || position != state.getItemCount())
                divider.draw(c);
        }
    }

}
