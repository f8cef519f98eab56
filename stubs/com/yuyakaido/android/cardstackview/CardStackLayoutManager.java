// Stand-in for the card-stack-view library (not served here): a RecyclerView.LayoutManager that
// stacks the adapter's cards with the top card in front and at most visibleCount cards shown. The
// top card can be dragged sideways (and upward when vertical swipes are allowed); released past a
// threshold it flies off and the next card comes to the top, otherwise it goes back to its place.
// Views with the ids left_overlay, right_overlay and top_overlay inside the top card fade in while
// it is dragged that way.
package com.yuyakaido.android.cardstackview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {

    /** Share of the width (of the height for an upward swipe) a card must be dragged to leave. */
    private static final float SWIPE_THRESHOLD = 0.3f;
    /** Rotation in degrees of a card dragged by the whole width of the view. */
    private static final float MAX_ROTATION = 20f;
    /** Each card behind the top card is drawn this much smaller than the one in front of it. */
    private static final float SCALE_STEP = 0.05f;
    private static final long ANIMATION_MILLIS = 200;

    private final CardStackListener listener;
    private final int leftOverlayId;
    private final int rightOverlayId;
    private final int topOverlayId;

    private int topPosition = 0;
    private int visibleCount = 3;
    private boolean canScrollVertical = true;
    private Interpolator overlayInterpolator = new LinearInterpolator();

    private RecyclerView recyclerView;
    private int touchSlop;
    /** A touch went down on the top card and may still become a drag. */
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;
    /** How far the top card is moved from its place, by a drag or by the running animation. */
    private float dragX;
    private float dragY;
    private ValueAnimator animator;

    private View appearedView;
    private int appearedPosition = -1;

    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
            return interceptTouch(event);
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent event) {
            handleTouch(event);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
        }
    };

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.listener = listener;
        leftOverlayId = findId(context, "left_overlay");
        rightOverlayId = findId(context, "right_overlay");
        topOverlayId = findId(context, "top_overlay");
    }

    private static int findId(Context context, String name) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public int getTopPosition() {
        return topPosition;
    }

    public void setTopPosition(int position) {
        if (position < 0) {
            throw new IllegalArgumentException("position must not be negative");
        }
        topPosition = position;
        requestLayout();
    }

    public void setVisibleCount(int count) {
        if (count < 1) {
            throw new IllegalArgumentException("visibleCount must be at least 1");
        }
        visibleCount = count;
        requestLayout();
    }

    /** Whether the top card may be swiped upward; when not, only sideways swipes move it. */
    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }

    /** Maps the drag ratio (0 to 1) to the alpha of the overlay on the dragged card. */
    public void setOverlayInterpolator(Interpolator interpolator) {
        overlayInterpolator = interpolator;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int end = Math.min(topPosition + visibleCount, state.getItemCount());
        // The cards behind are added first, so the top card is drawn over them.
        for (int position = end - 1; position >= topPosition; position--) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int left = getPaddingLeft();
            int top = getPaddingTop();
            layoutDecoratedWithMargins(view, left, top,
                    left + getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin,
                    top + getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin);

            // A recycled view may still be moved, turned or faded from its last time on top.
            view.setTranslationX(0f);
            view.setTranslationY(0f);
            view.setRotation(0f);
            float scale = 1f - SCALE_STEP * (position - topPosition);
            view.setScaleX(scale);
            view.setScaleY(scale);
            setOverlayAlpha(view, leftOverlayId, 0f);
            setOverlayAlpha(view, rightOverlayId, 0f);
            setOverlayAlpha(view, topOverlayId, 0f);
        }
        if (dragX != 0f || dragY != 0f) {
            showDrag();
        }

        final View topView = findViewByPosition(topPosition);
        if (topView != null && (topView != appearedView || topPosition != appearedPosition)) {
            appearedView = topView;
            appearedPosition = topPosition;
            final int position = topPosition;
            // Reported after the layout pass, so the listener may change the adapter.
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    listener.onCardAppeared(topView, position);
                }
            });
        }
    }

    @Override
    public void onItemsRemoved(RecyclerView view, int positionStart, int itemCount) {
        // The same card stays on top; if it was removed, the next remaining card takes its place.
        if (topPosition >= positionStart + itemCount) {
            topPosition -= itemCount;
        } else if (topPosition > positionStart) {
            topPosition = positionStart;
        }
    }

    @Override
    public void onItemsAdded(RecyclerView view, int positionStart, int itemCount) {
        if (positionStart < topPosition) {
            topPosition += itemCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        view.addOnItemTouchListener(touchListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnItemTouchListener(touchListener);
        if (animator != null) {
            // Ending the animation finishes the swipe or the return it was showing.
            animator.end();
        }
        tracking = false;
        dragging = false;
        dragX = 0f;
        dragY = 0f;
        recyclerView = null;
    }

    private boolean interceptTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                View top = findViewByPosition(topPosition);
                tracking = animator == null && top != null
                        && event.getX() >= top.getLeft() && event.getX() < top.getRight()
                        && event.getY() >= top.getTop() && event.getY() < top.getBottom();
                dragging = false;
                downX = event.getX();
                downY = event.getY();
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!tracking) {
                    return false;
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                boolean sideways = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
                boolean upward = canScrollVertical && -dy > touchSlop && -dy > Math.abs(dx);
                if (!sideways && !upward) {
                    return false;
                }
                tracking = false;
                dragging = true;
                ViewParent parent = recyclerView == null ? null : recyclerView.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                drag(dx, dy);
                return true;
            }
            default:
                tracking = false;
                return false;
        }
    }

    private void handleTouch(MotionEvent event) {
        if (!dragging) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                drag(event.getX() - downX, event.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
                release(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                release(false);
                break;
            default:
                break;
        }
    }

    private void drag(float dx, float dy) {
        dragX = dx;
        dragY = dy;
        showDrag();
        Direction direction = dragDirection();
        listener.onCardDragging(direction, dragRatio(direction));
    }

    private void release(boolean maySwipe) {
        dragging = false;
        final Direction direction = dragDirection();
        if (maySwipe && dragRatio(direction) >= 1f) {
            float away = getWidth() + getHeight();
            float toX = direction == Direction.Left ? -away : direction == Direction.Right ? away : dragX;
            float toY = direction == Direction.Top ? -away : dragY;
            animateTo(toX, toY, new Runnable() {
                @Override
                public void run() {
                    finishSwipe(direction);
                }
            });
        } else {
            animateTo(0f, 0f, new Runnable() {
                @Override
                public void run() {
                    listener.onCardCanceled();
                }
            });
        }
    }

    private void animateTo(final float toX, final float toY, final Runnable end) {
        final float fromX = dragX;
        final float fromY = dragY;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                dragX = fromX + (toX - fromX) * fraction;
                dragY = fromY + (toY - fromY) * fraction;
                showDrag();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                dragX = toX;
                dragY = toY;
                showDrag();
                end.run();
            }
        });
        animator.start();
    }

    private void finishSwipe(Direction direction) {
        View top = findViewByPosition(topPosition);
        int position = topPosition;
        dragX = 0f;
        dragY = 0f;
        if (top != null) {
            listener.onCardDisappeared(top, position);
        }
        topPosition = position + 1;
        listener.onCardSwiped(direction);
        requestLayout();
    }

    private Direction dragDirection() {
        if (canScrollVertical && -dragY > Math.abs(dragX)) {
            return Direction.Top;
        }
        return dragX < 0f ? Direction.Left : Direction.Right;
    }

    /** How far the top card is dragged toward the swipe threshold, from 0 to 1. */
    private float dragRatio(Direction direction) {
        float distance;
        float size;
        if (direction == Direction.Top) {
            distance = -dragY;
            size = getHeight();
        } else {
            distance = Math.abs(dragX);
            size = getWidth();
        }
        if (size <= 0f) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, distance / (size * SWIPE_THRESHOLD)));
    }

    /** Moves and turns the top card by the drag, fades its overlay and brings the cards behind forward. */
    private void showDrag() {
        View top = findViewByPosition(topPosition);
        if (top == null) {
            return;
        }
        top.setTranslationX(dragX);
        top.setTranslationY(dragY);
        top.setRotation(getWidth() > 0 ? MAX_ROTATION * dragX / getWidth() : 0f);

        Direction direction = dragDirection();
        float ratio = dragRatio(direction);
        float alpha = overlayInterpolator.getInterpolation(ratio);
        setOverlayAlpha(top, leftOverlayId, direction == Direction.Left ? alpha : 0f);
        setOverlayAlpha(top, rightOverlayId, direction == Direction.Right ? alpha : 0f);
        setOverlayAlpha(top, topOverlayId, direction == Direction.Top ? alpha : 0f);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int depth = getPosition(child) - topPosition;
            if (depth > 0) {
                float scale = 1f - SCALE_STEP * (depth - ratio);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
        }
    }

    private static void setOverlayAlpha(View card, int id, float alpha) {
        if (id == 0) {
            return;
        }
        View overlay = card.findViewById(id);
        if (overlay != null) {
            overlay.setAlpha(alpha);
        }
    }
}
