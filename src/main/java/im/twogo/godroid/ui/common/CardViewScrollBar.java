/*
 * A vertical scroll indicator for a ViewPager2. The inflated thumb view is sized to one page's
 * share of the bar's height, and the bar's top padding pushes it down as pages scroll.
 * setViewPager stores the adapter's item count in pageCount and registers a page callback.
 * onMeasure and a posted updateThumbHeight keep the thumb height at measuredHeight / pageCount.
 */
package im.twogo.godroid.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import im.twogo.gomatch.R;

public final class CardViewScrollBar extends LinearLayout {

    public View thumb;
    public int pageCount = -1;

    public CardViewScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutInflater.from(context)
                .inflate(R.layout.view_card_scroll_bar, this, true);
        View findViewById = this.findViewById(R.id.thumb);
        this.thumb = findViewById;
        this.setBackground(ContextCompat.getDrawable(context, R.drawable.card_profile_scroll_bar));
        this.setClipToPadding(true);
        this.setClipChildren(true);
    }

    public static final void updateThumbHeight(final CardViewScrollBar this$0,
                                               final int itemCount) {
        // Integer division, so a 400 px bar over 3 pages gives a 133 px thumb; itemCount must be
        // positive, which setIncrements checks before posting.
        final int itemHeight = (this$0.getMeasuredHeight()) / itemCount;
        if (this$0.thumb.getMeasuredHeight() != itemHeight) {
            this$0.thumb.setLayoutParams(new LinearLayout.LayoutParams(this$0.getMeasuredWidth(), itemHeight));
        }
    }

    private void setIncrements(int itemCount) {
        if (itemCount > 0 && itemCount != pageCount) {
            // Posting defers the resize to the UI thread's queue, so the bar's measured height is
            // read when the task runs rather than now.
            post(() -> updateThumbHeight(this, itemCount));
        }
        // pageCount is stored even when itemCount is 0 or negative; onMeasure then leaves the
        // thumb height as it is.
        pageCount = itemCount;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (pageCount > 0) {
            final int itemHeight = (this.getMeasuredHeight()) / pageCount;
            if (this.thumb.getMeasuredHeight() != itemHeight) {
                this.thumb.setLayoutParams(new LinearLayout.LayoutParams(getMeasuredWidth(), itemHeight));
            }
        }

    }

    public final void setViewPager(final ViewPager2 viewPager) {
        final RecyclerView.Adapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            setIncrements(adapter.getItemCount());
        } else {
            throw new IllegalArgumentException("ViewPager must have adapter attached");
        }

        final ViewPager2.OnPageChangeCallback listener = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int paddingTop;
                // On the last page the thumb is pinned to the bottom, so truncation in the thumb
                // height leaves no gap: 400 - 133 = 267 instead of 2 * 133 = 266.
                if (position == pageCount - 1) {
                    paddingTop = getMeasuredHeight() - thumb.getMeasuredHeight();
                } else {
                    int thumbHeight = thumb.getMeasuredHeight();

                    // Whole pages plus the scrolled share of the pager height, e.g. thumb 100,
                    // position 1, 300 of 600 px scrolled gives 100 + 100 * 300 / 600 = 150 px of
                    // top padding.
                    paddingTop = thumbHeight * position + (thumbHeight * positionOffsetPixels / viewPager.getMeasuredHeight());
                }
                setPadding(0, paddingTop, 0, 0);
            }

            @Override
            public void onPageSelected(int position) {
                if (viewPager.getAdapter() != null) {
                    // Same placement as onPageScrolled for the selected page, with no partial
                    // offset.
                    setPadding(0, (position == pageCount - 1) ? getMeasuredHeight() - thumb.getMeasuredHeight() : thumb.getMeasuredHeight() * position, 0, 0);
                }
            }
        };
        viewPager.registerOnPageChangeCallback(listener);
    }
}
