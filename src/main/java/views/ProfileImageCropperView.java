package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

/**
 * Image cropper that shows the crop area as a square bounding four arcs and fixes the largest crop
 * at the biggest square inside the scaled image.
 */
public class ProfileImageCropperView extends ImageCropperView {
    public final static String LOG_TAG = "ProfileImageCropperView";

    public RectF rect = new RectF();
    public final static float INITIAL_START_ANGLE_DEGREES = 30f;
    public final static float START_ANGLE_INCREMENT_DEGREES = 90f;
    public float startAngle = INITIAL_START_ANGLE_DEGREES;

    public final static float SWEEP_ANGLE_DEGREES = 30f;

    public ProfileImageCropperView(Context context) {
        super(context);
    }

    public ProfileImageCropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Position and draw rectangle
        if (currentlyCropping) {
            rect.set(rectangleX, rectangleY, rectangleX + rectangleWidth, rectangleY + rectangleHeight);

            // Anti alias
            rectanglePaint.setAntiAlias(true);

            // Reset each draw so the arcs don't keep rotating. Arcs start at 30, 120, 210 and 300
            // degrees and each sweep 30, giving four marks in a circle.
            startAngle = INITIAL_START_ANGLE_DEGREES;
            canvas.drawArc(rect, startAngle, SWEEP_ANGLE_DEGREES, false, rectanglePaint);
            startAngle += START_ANGLE_INCREMENT_DEGREES;
            canvas.drawArc(rect, startAngle, SWEEP_ANGLE_DEGREES, false, rectanglePaint);
            startAngle += START_ANGLE_INCREMENT_DEGREES;
            canvas.drawArc(rect, startAngle, SWEEP_ANGLE_DEGREES, false, rectanglePaint);
            startAngle += START_ANGLE_INCREMENT_DEGREES;
            canvas.drawArc(rect, startAngle, SWEEP_ANGLE_DEGREES, false, rectanglePaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Recomputes the crop area at every layout; the superclass layout is not called.
        updateRectangleSize();
    }

    @Override
    public void updateRectangleSize() {
        final float viewHeight = getMeasuredHeight();
        final float viewWidth = getMeasuredWidth();

        // Before measuring, sizes are zero and the scale would divide by zero.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        if (drawable != null && drawable.getBitmap() != null) {
            final float imageHeight = drawable.getBitmap().getHeight();
            final float imageWidth = drawable.getBitmap().getWidth();

            // Multipliers to increase width and height of the image to fit in this view
            final float heightMultiplier = viewHeight / imageHeight;
            final float widthMultiplier = viewWidth / imageWidth;

            // Use the smaller of the two multipliers to adjust the height and width of the image
            if (widthMultiplier >= heightMultiplier) {
                scaledImageHeight = (int) viewHeight;
                scaledImageWidth = (int) (imageWidth * heightMultiplier);
            } else {
                scaledImageHeight = (int) (imageHeight * widthMultiplier);
                scaledImageWidth = (int) viewWidth;
            }

            // Centres the scaled image; with the example above scaledImageY is (400 - 200) / 2 =
            // 100.
            scaledImageY = (((int) viewHeight) - scaledImageHeight) / 2;
            scaledImageX = (((int) viewWidth) - scaledImageWidth) / 2;

            // Work out max rectangle width and height triggering cropping
            // The largest form the rectangle can be is the largest square which can fit inside the
            // width and height of the image
            if (scaledImageWidth >= scaledImageHeight) {
                rectangleWidth = scaledImageHeight;
                rectangleHeight = scaledImageHeight;
            } else {
                rectangleWidth = scaledImageWidth;
                rectangleHeight = scaledImageWidth;
            }

            // Position rectangle in the center
            rectangleX = (viewWidth - rectangleWidth) / 2;
            rectangleY = (viewHeight - rectangleHeight) / 2;

            // The starting square is also the largest allowed; the smallest is a third of it.
            maxRectangleWidth = rectangleWidth;
            maxRectangleHeight = rectangleHeight;

            // Min height/width of the cropping rectangle (3rd of max size)
            minRectangleHeight = rectangleHeight / 3.0f;
            minRectangleWidth = rectangleWidth / 3.0f;

            invalidate();
        }
    }
}
