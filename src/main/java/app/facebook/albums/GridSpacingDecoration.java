/*
 * Sets offsets for each grid item so that cells get even gaps. Each column takes a share of the
 * spacing on its left and right, so that neighbouring cells together make one full gap.
 */
package app.facebook.albums;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spanCount;
    public final int spacing;
    public final boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(outRect, "outRect");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        int position = parent.getChildAdapterPosition(view);
        int column = position % this.spanCount;
        int span = this.spanCount;
        // Spread the spacing evenly over the columns; with includeEdge the outer edges get spacing too.
        if (this.includeEdge) {
            // With 3 spans and spacing 12, the columns get left/right offsets of 12/4, 8/8 and
            // 4/12, so each inner gap is 4+8=12 and both outer edges get 12. Integer division
            // rounds down.
            outRect.left = this.spacing - ((column * this.spacing) / span);
            outRect.right = ((column + 1) * this.spacing) / span;
            // Only the first row gets top spacing; every row gets bottom spacing.
            if (position < span) {
                outRect.top = this.spacing;
            }
            outRect.bottom = this.spacing;
            return;
        }
        // Without edges, the same case gives 0/8, 4/4 and 8/0, so inner gaps are 12 with none at
        // the sides, and every row except the first gets top spacing.
        outRect.left = (column * this.spacing) / span;
        outRect.right = this.spacing - ((column + 1) * this.spacing) / span;
        if (position >= span) {
            outRect.top = this.spacing;
        }
    }
}
