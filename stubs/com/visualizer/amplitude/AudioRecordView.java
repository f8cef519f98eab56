// Stand-in for the AudioRecordView library (com.visualizer.amplitude, not served here): a View that
// draws the amplitude bars its callers put in chunkHeights, each at the x position of the same index
// in chunkPositions. The callers compute the bars from the recorder's amplitude with the public
// settings below, then call invalidate().
package com.visualizer.amplitude;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

public class AudioRecordView extends View {

    /** Width of one bar, in pixels. */
    public float chunkWidth;
    /** Gap between two bars, in pixels. */
    public float chunkSpace;
    /** Height of each bar, in pixels. */
    public ArrayList<Float> chunkHeights = new ArrayList<Float>();
    /** Horizontal centre of each bar, in pixels. */
    public ArrayList<Float> chunkPositions = new ArrayList<Float>();
    /** The x position of the last bar placed. */
    public float usageWidth;
    /** Space kept free above and below the tallest bar, in pixels. */
    public float verticalPadding;
    /** Height of a bar at the loudest amplitude; 0 until a caller sets it from the view height. */
    public float chunkMaxHeight;
    /** Height of a bar at silence, in pixels. */
    public float chunkMinHeight;
    /** The amplitude drawn at chunkMaxHeight (MediaRecorder amplitudes go up to 32767). */
    public float maxReportableAmp = 22000f;
    /** Whether callers smooth a bar toward the previous one. */
    public boolean chunkSoftTransition;
    /** When the last amplitude was added, in milliseconds since the epoch. */
    public long lastUpdateTime;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();

    public AudioRecordView(Context context) {
        super(context);
        init(context);
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        chunkWidth = 2f * density;
        chunkSpace = 1f * density;
        chunkMinHeight = 3f * density;
        verticalPadding = 2f * density;

        // Bars take the theme's accent colour when there is one.
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            paint.setColor(value.data);
        } else {
            paint.setColor(Color.DKGRAY);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreY = getHeight() / 2f;
        float radius = chunkWidth / 2f;
        int count = Math.min(chunkHeights.size(), chunkPositions.size());
        for (int i = 0; i < count; i++) {
            float height = chunkHeights.get(i);
            float x = chunkPositions.get(i);
            bar.set(x - chunkWidth / 2f, centreY - height / 2f, x + chunkWidth / 2f, centreY + height / 2f);
            canvas.drawRoundRect(bar, radius, radius, paint);
        }
    }
}
