/*
 * Draws a circular progress ring: a full oval for the track, then an arc from the top whose sweep
 * is progress / max of 360 degrees. Stroke width, progress, color, min and max come from the
 * CircularProgressBar styleable attributes, each defaulting to the field's current value. Every
 * setter invalidates the view so the next draw uses the new value. onMeasure keeps the view square
 * and recomputes the arc bounds that onDraw uses.
 */
package im.twogo.godroid.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.core.StyleableIds;

import im.twogo.gomatch.R;

import app.chat.VoiceNoteManager;

import app.core2.AppUtils2;

public final class CircularProgressBar extends View {

    public Paint trackPaint;
    public Paint progressPaint;
    public int color;
    public RectF arcBounds;
    public float progress;
    public int min;
    public int max;
    /**
     * 6 dp converted to pixels, used unless the layout sets a stroke width.
     */
    public float strokeWidth = AppUtils2.dpToPx(6.0);
    /**
     * -90 degrees is the 12 o'clock position, since Canvas angles start at 3 o'clock and grow
     * clockwise.
     */
    public final float startAngle = -90F;

    public CircularProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
        this.max = 100;
        this.color = ContextCompat.getColor(context, R.color.accent_light);
        this.arcBounds = new RectF();
        this.trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final VoiceNoteManager voiceNoteManager = VoiceNoteManager.INSTANCE;

        final TypedArray typed = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.CircularProgressBar, 0, 0);
        try {
            // Indices are positions in StyleableIds.CircularProgressBar: 3 stroke width, 2
            // progress, 4 color, 1 min, 0 max; each read falls back to the value passed in, so max
            // stays 100 when unset.
            this.setStrokeWidth(typed.getDimension(3, strokeWidth));
            this.setProgress(typed.getFloat(2, progress));
            this.color = typed.getInt(4, color);
            this.setMin(typed.getInt(1, min));
            this.setMax(typed.getInt(0, max));
        } finally {
            typed.recycle();
        }

        // The track uses the progress color with its alpha scaled to zero
        final int color = this.color;
        final float alpha = Color.alpha(color) * 0F;
        if (Float.isNaN(alpha)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        this.trackPaint.setColor(Color.argb(Math.round(alpha), Color.red(color), Color.green(color), Color.blue(color)));
        this.trackPaint.setStyle(Paint.Style.STROKE);
        // Set after the TypedArray block, so the track takes the stroke width read from the
        // attributes.
        this.trackPaint.setStrokeWidth(strokeWidth);
        this.progressPaint.setColor(this.color);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setStrokeWidth(strokeWidth);
    }

    public final int getMax() {
        return max;
    }

    public final int getMin() {
        return min;
    }

    public final float getProgress() {
        return progress;
    }

    public final float getStrokeWidth() {
        return strokeWidth;
    }

    public final void setMax(int value) {
        this.max = value;
        this.invalidate();
    }

    public final void setMin(int value) {
        this.min = value;
        this.invalidate();
    }

    public final void setProgress(float value) {
        this.progress = value;
        this.invalidate();
    }

    public final void setStrokeWidth(float value) {
        this.strokeWidth = value;
        this.progressPaint.setStrokeWidth(strokeWidth);
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(this.arcBounds, this.trackPaint);
        // Progress 25 with max 100 sweeps 90 degrees, from 12 o'clock to 3 o'clock; progress equal
        // to max closes the circle.
        final float sweepAngle = 360 * this.progress / (float) this.max;
        canvas.drawArc(this.arcBounds, this.startAngle, sweepAngle, false, this.progressPaint);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int minHeight = View.getDefaultSize(this.getSuggestedMinimumHeight(), heightMeasureSpec);
        final int minWidth = View.getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec);
        // The smaller of the two resolved sizes is used for both sides, so the ring stays
        // circular.
        final int canvasSize = Math.min(minWidth, minHeight);
        this.setMeasuredDimension(canvasSize, canvasSize);
        // Inset by half the stroke so the stroke, centred on the oval's edge, stays inside the
        // view: a 100 px view with a 6 px stroke gives bounds 3 to 97 on both axes.
        this.arcBounds.set(0F + strokeWidth / 2F, 0F + strokeWidth / 2F, ((float) canvasSize) - strokeWidth / 2F, ((float) canvasSize) - strokeWidth / 2F);
    }

}
