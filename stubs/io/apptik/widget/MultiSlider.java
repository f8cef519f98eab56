// Stand-in for the MultiSlider library (io.apptik.widget:multislider): the only version served here,
// 1.2, lacks the OnTrackingChangeListener / setOnTrackingChangeListener that SettingsActivity uses.
// Written from the project's callers: a horizontal slider with one or more thumbs on an int range
// [min, max]. The number of thumbs comes from the layout attribute app:thumbNumber (default 1).
// A touch drags the nearest thumb; the thumbs of a range keep their order.
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

public class MultiSlider extends View {

    /** Told of every change of a thumb's value, whether from a drag or from setValue. */
    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    /** Told when a drag of a thumb starts and when it ends, with the thumb's value at that time. */
    public interface OnTrackingChangeListener {
        void onStartTrackingTouch(MultiSlider multiSlider, Thumb thumb, int value);

        void onStopTrackingTouch(MultiSlider multiSlider, Thumb thumb, int value);
    }

    /** One thumb of the slider. */
    public class Thumb {
        private int value;

        public int getValue() {
            return value;
        }

        /**
         * Moves the thumb to value, kept within [min, max]. In a range, thumbs on the far side are
         * pushed along so the order holds; setting the thumbs one by one from the first to the
         * last therefore always ends with exactly the values given.
         */
        public void setValue(int value) {
            int index = thumbs.indexOf(this);
            int v = clamp(value, min, max);
            change(index, v);
            for (int i = index - 1; i >= 0 && thumbs.get(i).value > v; i--) {
                change(i, v);
            }
            for (int i = index + 1; i < thumbs.size() && thumbs.get(i).value < v; i++) {
                change(i, v);
            }
        }
    }

    private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";

    private final List<Thumb> thumbs = new ArrayList<Thumb>();
    private int min = 0;
    private int max = 100;
    private OnThumbValueChangeListener valueListener;
    private OnTrackingChangeListener trackingListener;
    /** The thumb being dragged, or null. */
    private Thumb dragged;

    private final float thumbRadius;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        int count = 1;
        if (attrs != null) {
            count = Math.max(1, attrs.getAttributeIntValue(APP_NAMESPACE, "thumbNumber", 1));
        }
        // Thumbs start spread evenly over the range: a single thumb at min, a pair at min and max.
        for (int i = 0; i < count; i++) {
            Thumb thumb = new Thumb();
            thumb.value = count == 1 ? min : min + (max - min) * i / (count - 1);
            thumbs.add(thumb);
        }

        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10f * density;
        trackPaint.setStrokeWidth(2f * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.LTGRAY);
        activePaint.setStrokeWidth(4f * density);
        activePaint.setStrokeCap(Paint.Cap.ROUND);
        // The active part and the thumbs take the theme's accent colour when there is one.
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            activePaint.setColor(value.data);
        } else {
            activePaint.setColor(Color.DKGRAY);
        }
    }

    public Thumb getThumb(int index) {
        return thumbs.get(index);
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        valueListener = listener;
    }

    public void setOnTrackingChangeListener(OnTrackingChangeListener listener) {
        trackingListener = listener;
    }

    /**
     * Sets the lowest value. Thumbs below it are moved up to it; with followMin, thumbs that sat at
     * the old lowest value move to the new one too. A max below the new min is raised to it.
     */
    public void setMin(int min, boolean followMin) {
        int oldMin = this.min;
        this.min = min;
        if (max < min) {
            max = min;
        }
        for (int i = 0; i < thumbs.size(); i++) {
            int v = thumbs.get(i).value;
            change(i, followMin && v == oldMin ? min : clamp(v, min, max));
        }
    }

    /**
     * Sets the highest value. Thumbs above it are moved down to it; with followMax, thumbs that sat
     * at the old highest value move to the new one too. A min above the new max is lowered to it.
     */
    public void setMax(int max, boolean followMax) {
        int oldMax = this.max;
        this.max = max;
        if (min > max) {
            min = max;
        }
        for (int i = 0; i < thumbs.size(); i++) {
            int v = thumbs.get(i).value;
            change(i, followMax && v == oldMax ? max : clamp(v, min, max));
        }
    }

    /** Stores a thumb's new value, reports it and redraws; nothing happens if it is unchanged. */
    private void change(int index, int value) {
        Thumb thumb = thumbs.get(index);
        if (thumb.value == value) {
            return;
        }
        thumb.value = value;
        invalidate();
        if (valueListener != null) {
            valueListener.onValueChanged(this, thumb, index, value);
        }
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return Math.max(trackLeft(), getWidth() - getPaddingRight() - thumbRadius);
    }

    private float xOf(int value) {
        if (max == min) {
            return trackLeft();
        }
        return trackLeft() + (trackRight() - trackLeft()) * (value - min) / (float) (max - min);
    }

    private int valueAt(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0f) {
            return min;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - trackLeft()) / width));
        return min + Math.round(fraction * (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) Math.ceil(2f * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(wanted, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(trackLeft(), y, trackRight(), y, trackPaint);

        // The chosen part: from the start up to a single thumb, or between the first and last
        // thumbs of a range.
        float from = thumbs.size() == 1 ? trackLeft() : xOf(thumbs.get(0).value);
        float to = xOf(thumbs.get(thumbs.size() - 1).value);
        activePaint.setAlpha(isEnabled() ? 255 : 90);
        canvas.drawLine(from, y, to, y, activePaint);
        for (Thumb thumb : thumbs) {
            float radius = thumb == dragged ? thumbRadius : thumbRadius * 0.8f;
            canvas.drawCircle(xOf(thumb.value), y, radius, activePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragged == null && (!isEnabled() || event.getActionMasked() != MotionEvent.ACTION_DOWN)) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = nearestThumb(x);
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                if (trackingListener != null) {
                    trackingListener.onStartTrackingTouch(this, dragged, dragged.value);
                }
                dragTo(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isEnabled()) {
                    dragTo(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (isEnabled()) {
                    dragTo(x);
                }
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    /**
     * The thumb closest to x. Of thumbs at the same place, the last one is taken for a touch to
     * their right and the first for a touch to their left, so a range's overlapping thumbs can be
     * pulled apart.
     */
    private Thumb nearestThumb(float x) {
        Thumb best = thumbs.get(0);
        float bestDistance = Math.abs(xOf(best.value) - x);
        for (int i = 1; i < thumbs.size(); i++) {
            Thumb thumb = thumbs.get(i);
            float thumbX = xOf(thumb.value);
            float distance = Math.abs(thumbX - x);
            if (distance < bestDistance || (distance == bestDistance && x > thumbX)) {
                best = thumb;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** Moves the dragged thumb to x, kept between its neighbours. */
    private void dragTo(float x) {
        int index = thumbs.indexOf(dragged);
        int low = index > 0 ? thumbs.get(index - 1).value : min;
        int high = index < thumbs.size() - 1 ? thumbs.get(index + 1).value : max;
        change(index, clamp(valueAt(x), low, high));
    }

    private void endDrag() {
        Thumb thumb = dragged;
        dragged = null;
        setPressed(false);
        invalidate();
        if (trackingListener != null) {
            trackingListener.onStopTrackingTouch(this, thumb, thumb.value);
        }
    }
}
