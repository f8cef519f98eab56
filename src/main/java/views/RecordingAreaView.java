package views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.core.GoApplication;

import im.twogo.gomatch.R;

import app.core2.AppUtils;
import app.core2.AppUtils2;

public class RecordingAreaView extends View {

    public Paint circlePaint;
    public RectF circleArc = new RectF();
    public int currentColour;
    public int circleRadius;

    public RecordingAreaView(Context context) {
        this(context, null);
    }

    public RecordingAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        switch (GoApplication.getInstance().getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_UNDEFINED:
            case Configuration.ORIENTATION_PORTRAIT:
                // Radius is a third of the screen's short side in that orientation, so the
                // diameter takes two thirds of it.
                this.circleRadius = AppUtils2.getScreenWidth() / 3;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                this.circleRadius = AppUtils2.getScreenHeight() / 3;
                break;
        }

        this.circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.circlePaint.setStyle(Paint.Style.FILL);

        final int defaultColour = AppUtils.resolveThemeColor(getContext(), R.attr.chatInputViewRecordAreaDefaultColour, false);
        this.circlePaint.setColor(defaultColour);
    }

    public int getCircleRadius() {
        return this.circleRadius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawn with its centre at (radius, radius), so it fills the top-left square of side one
        // diameter.
        canvas.drawCircle(this.circleRadius, this.circleRadius, this.circleRadius, this.circlePaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = measureWidth(widthMeasureSpec);

        // Only a zero radius is taken from the measured size, as half of the smaller of width and
        // height.
        if (this.circleRadius == 0) {
            this.circleRadius = width / 2;

            int height = measureHeight(heightMeasureSpec);
            if (height < width) {
                this.circleRadius = height / 2;
            }
        }

        int diameter = this.circleRadius * 2;
        this.circleArc.set(0, 0, diameter, diameter);

        // An UNSPECIFIED spec gives 0 for that side.
        setMeasuredDimension(width, measureHeight(heightMeasureSpec));
    }

    /**
     * Determines the width of this view
     *
     * @param widthMeasureSpec - A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int widthMeasureSpec) {
        int result = 0;
        final int specMode = MeasureSpec.getMode(widthMeasureSpec);
        final int specSize = MeasureSpec.getSize(widthMeasureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // Use the circle's diameter
            result = this.circleRadius * 2;
        }
        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param heightMeasureSpec - A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        final int specMode = MeasureSpec.getMode(heightMeasureSpec);
        final int specSize = MeasureSpec.getSize(heightMeasureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told to be this big
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // Use the circle's diameter
            result = this.circleRadius * 2;
        }

        return result;
    }

    public void setCircleColour(int colour) {
        // Skips the redraw when the colour hasn't changed; the first call always updates since
        // currentColour starts at 0.
        if (colour == this.currentColour) return;
        // Update the currentColour to the new one
        this.currentColour = colour;
        // Update our circlePaint with the new colour
        this.circlePaint.setColor(colour);
        invalidate();
    }
}
