package views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.core.GoApplication;

import app.core2.AppUtils2;

import app.graphics.BitmapDrawableWrapper;

import im.twogo.gomatch.R;

/**
 * The view for displaying and optionally cropping an image.
 */
public abstract class ImageCropperView extends View implements ScaleGestureDetector.OnScaleGestureListener {
    // Saved instance state bundle keys.
    /** A cropping boolean. */
    public static final String CROPPING_SAVED_STATE = "cropping";
    /** Property name to store the parent's instance state. */
    public static final String SAVED_INSTANCE_STATE = "instanceState";

    public static final String LOG_TAG = "ImageCropperView";

    public static final int ACTION_MOVE_SQUARE = 0;
    public static final int ACTION_SCALE_TOP_LEFT = 1;
    public static final int ACTION_SCALE_TOP_RIGHT = 2;
    public static final int ACTION_SCALE_BOTTOM_RIGHT = 3;
    public static final int ACTION_SCALE_BOTTOM_LEFT = 4;

    /** Input zones for resizing the crop rectangle. */
    public static final int CORNER_TOUCH_AREA = AppUtils2.dpToPx(40.0);
    /** The length of the corner handles that show when cropping. */
    public static final int CORNER_HANDLES_DIM = AppUtils2.dpToPx(30.0);
    /** Stroke width for the corner handles. */
    public static final int CORNER_STROKE_WIDTH = AppUtils2.dpToPx(4.8);
    /** Stroke width for the cropping rectangle. */
    public static final int SQUARE_STROKE_WIDTH = AppUtils2.dpToPx(2.0);
    /** Colour for the crop square rectangle outline. */
    public static final int CROP_SQUARE_COLOR = GoApplication.getInstance().getResources()
            .getColor(R.color.crop_square);
    /** Colour for the corner handle lines. */
    public static final int CROP_SQUARE_CORNER_COLOR = GoApplication.getInstance().getResources()
            .getColor(R.color.crop_square_corner);
    /** Colour for the area outside the crop rectangle. */
    public static final int BACKGROUND_COLOUR = GoApplication.getInstance().getResources()
            .getColor(R.color.crop_square_background);

    /** The resolved image to be cropped. */
    public BitmapDrawableWrapper drawable;
    public int scaledImageHeight;
    public int scaledImageWidth;
    /** Flag set when the bitmap cropping UI is showing. */
    public boolean currentlyCropping = false;

    /** The top left corner of the drawable's displayed image. */
    public int scaledImageX, scaledImageY;

    public float rectangleHeight;
    public float rectangleWidth;
    public float maxRectangleHeight;
    public float maxRectangleWidth;
    public float minRectangleHeight;
    public float minRectangleWidth;

    /** The X and Y arguments to draw the crop rectangle. */
    public float rectangleX = -1.0F;
    public float rectangleY = -1.0F;

    // Placeholders to restore previous values in the case of an invalid rectangle crop dimensions.
    public float previousX = 0f, previousY = 0f, previousRectX, previousRectY, previousWidth,
            previousHeight;

    /** Paths to draw the four corner handles. */
    public Path upperLeftPath = new Path(), lowerLeftPath = new Path(),
            upperRightPath = new Path(), lowerRightPath = new Path();

    /** Paint for the crop rectangle. */
    public Paint rectanglePaint = new Paint();
    /** Paint for filling the area outside the crop rectangle. */
    public Paint canvasFillPaint = new Paint();
    /** Paint for the rectangle corner handles. */
    public Paint cornerPaint = new Paint();
    /** Paint for the drawing the image. */
    public Paint bitmapPaint = new Paint();
    /** Which action the user is performing. E.g. dragging the edges, or dragging the rectangle. */
    public int dragAction = -1;
    /** Set to true when a touch down action happens. Handled on a touch up. */
    public boolean downTouch = false;
    /** Flag set when {@link #scaleGestureDetector}'s {@link ScaleGestureDetector.OnScaleGestureListener#onScaleBegin(ScaleGestureDetector)} is called. */
    public boolean scaling = false;
    /** A Matrix instance for rotating the bitmap. */
    public Matrix rotator = new Matrix();
    /** Gesture detector for two finger scaling. Scales the crop square. */
    public ScaleGestureDetector scaleGestureDetector;

    public ImageCropperView(Context context) {
        this(context, null);
    }

    public ImageCropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setup Android listeners.
        scaleGestureDetector = new ScaleGestureDetector(context, this);
        // Initialize paint objects used for drawing.
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
    }

    /**
     * Update the view.
     */
    public abstract void updateRectangleSize();

    /**
     * Easily rotate the bitmap.
     * Setup a matrix to define the rotation.
     *
     * @param degree Degrees of rotation.
     */
    private void rotateBitmap(float degree) {
        // Rotation is silently skipped until a loaded bitmap is present.
        if (drawable == null || !drawable.isLoaded()) return;

        rotator.reset();
        rotator.postRotate(degree);
        Bitmap rotatedBmp = null;
        // Try rotate the bitmap, an OutOfMemoryError is passed on to the caller.
        try {
            rotatedBmp = Bitmap.createBitmap(drawable.getBitmap(), 0, 0,
                    drawable.getWidth(), drawable.getHeight(), rotator, true);
        } catch (OutOfMemoryError e) {
            // The catch only rethrows, so an OutOfMemoryError leaves drawable unchanged and
            // reaches rotateLeft or rotateRight callers.
            throw e;
        }

        // The wrapper is replaced before updateRectangleSize runs, because a 90 degree turn swaps
        // width and height and the subclass must recompute the displayed size and crop limits from
        // the new bitmap.
        drawable = new BitmapDrawableWrapper(GoApplication.getInstance().getResources(), rotatedBmp);
        updateRectangleSize();
    }

    /**
     * @return Android bitmap object that is cropped from the source {@link #drawable}
     */
    public Bitmap getCroppedBitmap() {
        // Without cropping the whole source bitmap is returned as is, so callers may get the
        // drawable's own bitmap rather than a new one.
        if (!currentlyCropping) {
            return drawable.getBitmap();
        }

        Rect cropRect = getCroppingRect();

        // Get the crop rectangle's left and top.
        int leftCrop = cropRect.left, topCrop = cropRect.top,
        // Get the crop rectangle's width and height.
                rightCrop = cropRect.width(), bottomCrop = cropRect.height();

        Bitmap croppedBitmap;

        // Try crop the bitmap, return null when an OutOfMemoryError happens.
        try {
            // The third and fourth arguments of this createBitmap are width and height, not right
            // and bottom, which is why the Rect's width() and height() are passed.
            croppedBitmap = Bitmap.createBitmap(drawable.getBitmap(), leftCrop, topCrop,
                    rightCrop, bottomCrop);

        } catch (OutOfMemoryError e) {
            System.gc();
            // Callers must handle a null result, which is returned only when the copy runs out of
            // memory.
            return null;
        }

        return croppedBitmap;
    }

    public Rect getCroppingRect() {
        if (!currentlyCropping) {
            return new Rect(0, 0, drawable.getWidth(), drawable.getHeight());
        }

        // Get the crop rectangle's left and top.
        final float leftCrop = rectangleX - scaledImageX;
        final float lengthX = scaledImageWidth;
        final float topCrop = rectangleY - scaledImageY;
        final float lengthY = scaledImageHeight;

        // Fraction of the whole image to crop
        final float fractionX = rectangleWidth / lengthX;
        final float fractionY = rectangleHeight / lengthY;

        // Crop rectangle is in view pixels; dividing its offset by the displayed size and
        // multiplying by the bitmap size maps it to bitmap pixels. E.g. offset 50 on a 500 px wide
        // display of a 2000 px bitmap gives left 200.
        int leftProportion = (int) (leftCrop / lengthX * drawable.getWidth());
        int topProportion = (int) (topCrop / lengthY * drawable.getHeight());
        int widthProportion = (int) (fractionX * drawable.getWidth());
        int heightProportion = (int) (fractionY * drawable.getHeight());

        // Ensure that the widthProportion + leftProportion isn't larger than drawable. The same
        // check should happen with heightProportion and topProportion.
        if (widthProportion + leftProportion > drawable.getWidth()) {
            // The int casts truncate each value separately, so width plus left can exceed the
            // bitmap by a pixel; clamping keeps the Rect inside the bitmap, which createBitmap
            // requires.
            widthProportion = drawable.getWidth() - leftProportion;
        }

        if (heightProportion + topProportion > drawable.getHeight()) {
            heightProportion = drawable.getHeight() - topProportion;
        }

        return new Rect(leftProportion, topProportion,
                leftProportion + widthProportion, topProportion + heightProportion);
    }

    public BitmapDrawableWrapper getDrawable() {
        return drawable;
    }

    public boolean hasDrawable() {
        return drawable != null;
    }

    /**
     * Initialize the cropping square paints and size.
     */
    public void initCropSquare() {
        canvasFillPaint.setColor(BACKGROUND_COLOUR);
        rectanglePaint.setColor(CROP_SQUARE_COLOR);
        rectanglePaint.setStrokeWidth(SQUARE_STROKE_WIDTH);
        rectanglePaint.setStyle(Paint.Style.STROKE); // Only draw the outline.
        cornerPaint.setColor(CROP_SQUARE_CORNER_COLOR);
        cornerPaint.setStrokeWidth(CORNER_STROKE_WIDTH);
        cornerPaint.setDither(true);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeJoin(Paint.Join.ROUND);
        cornerPaint.setStrokeCap(Paint.Cap.ROUND);
        cornerPaint.setPathEffect(new CornerPathEffect(AppUtils2.dpToPx(2.0)));
        cornerPaint.setAntiAlias(true);

        updateRectangleSize();
    }

    public boolean isCropping() {
        return currentlyCropping;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The wrapper is told it is no longer attached so it can track use of its bitmap; it is
        // not marked attached again here.
        if (drawable != null) {
            drawable.setAttached(false);
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null || !drawable.isLoaded()) return;
        Bitmap bitmap = drawable.getBitmap();

        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dest = new Rect(scaledImageX, scaledImageY,
                scaledImageX + scaledImageWidth, scaledImageY + scaledImageHeight);

        canvas.drawBitmap(bitmap, src, dest, bitmapPaint);

        if (currentlyCropping) {
            // Top rectangle.
            canvas.drawRect(scaledImageX, scaledImageY, scaledImageX + scaledImageWidth, rectangleY, canvasFillPaint);

            // Left Rectangle.
            canvas.drawRect(scaledImageX, rectangleY, rectangleX, rectangleY + rectangleHeight, canvasFillPaint);

            // Right Rectangle.
            canvas.drawRect(rectangleX + rectangleWidth, rectangleY, scaledImageX + scaledImageWidth, rectangleY + rectangleHeight, canvasFillPaint);

            // Bottom Rectangle.
            canvas.drawRect(scaledImageX, rectangleY + rectangleHeight, scaledImageX + scaledImageWidth, scaledImageY + scaledImageHeight, canvasFillPaint);

            // Reset paths
            upperLeftPath.reset();
            // Each handle is an L of CORNER_HANDLES_DIM length on both arms, drawn from the
            // rectangle's own corners.
            upperLeftPath.moveTo(rectangleX, rectangleY + CORNER_HANDLES_DIM);
            upperLeftPath.lineTo(rectangleX, rectangleY);
            upperLeftPath.lineTo(rectangleX + CORNER_HANDLES_DIM, rectangleY);

            upperRightPath.reset();
            upperRightPath.moveTo(rectangleX + rectangleWidth - CORNER_HANDLES_DIM, rectangleY);
            upperRightPath.lineTo(rectangleX + rectangleWidth, rectangleY);
            upperRightPath.lineTo(rectangleX + rectangleWidth, rectangleY + CORNER_HANDLES_DIM);

            lowerLeftPath.reset();
            lowerLeftPath.moveTo(rectangleX, rectangleY + rectangleHeight - CORNER_HANDLES_DIM);
            lowerLeftPath.lineTo(rectangleX, rectangleY + rectangleHeight);
            lowerLeftPath.lineTo(rectangleX + CORNER_HANDLES_DIM, rectangleY + rectangleHeight);

            lowerRightPath.reset();
            lowerRightPath.moveTo(rectangleX + rectangleWidth - CORNER_HANDLES_DIM,
                    rectangleY + rectangleHeight);
            lowerRightPath.lineTo(rectangleX + rectangleWidth, rectangleY + rectangleHeight);

            lowerRightPath.lineTo(rectangleX + rectangleWidth,
                    rectangleY + rectangleHeight - CORNER_HANDLES_DIM);

            canvas.drawPath(upperLeftPath, cornerPaint);
            canvas.drawPath(lowerLeftPath, cornerPaint);
            canvas.drawPath(upperRightPath, cornerPaint);
            canvas.drawPath(lowerRightPath, cornerPaint);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle written by onSaveInstanceState is unpacked; any other state goes straight
        // to the superclass.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            currentlyCropping = bundle.getBoolean(CROPPING_SAVED_STATE);
            state = bundle.getParcelable(SAVED_INSTANCE_STATE);
        }

        super.onRestoreInstanceState(state);

        // Paints are rebuilt or reset to match the restored cropping flag, since Paint settings
        // are not saved.
        if (currentlyCropping) {
            initCropSquare();
        } else {
            removeCropSquare();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // The parent state is nested under its own key so the superclass restores exactly what it
        // saved.
        bundle.putParcelable(SAVED_INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putBoolean(CROPPING_SAVED_STATE, currentlyCropping);
        return bundle;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Do nothing.
    }

    /**
     * Scales the cropping rectangle around its centre for a two finger pinch.
     *
     * @param detector The ScaleGestureDetector instance.
     * @return true if the detection was valid.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // getScaleFactor is 1 for no change, so factor is the relative change per event: 1.05
        // gives 0.05, growing each side by 5% of the rectangle's length.
        float factor = (detector.getScaleFactor() - 1);
        // A relative jump above 100% in one event is ignored rather than applied.
        if (Math.abs(factor) > 1) {
            return true;
        }

        float deltaWidth = rectangleWidth * Math.abs(factor);
        float deltaHeight = rectangleHeight * Math.abs(factor);

        if (factor > 0) {// Zoom out, grow the size of the rectangle. Limit the size to the bitmap size.
            // Add the deltaX/deltaY to each corner.
            // If any corner values go outside the image, then reset back to previous corner values.

            // If the rectangle is already at the maxRectangleWidth or maxRectangleHeight then
            // we skip the scaling.

            // Let X be the length to add to each side, the new side length is then
            // (old side length) + 2X.

            if (rectangleHeight == maxRectangleHeight || rectangleWidth == maxRectangleWidth) return true;

            float distLeft = Math.abs(scaledImageX - rectangleX);
            float distRight = Math.abs((scaledImageX + scaledImageWidth) - (rectangleX + rectangleWidth));
            float distTop = Math.abs(scaledImageY - rectangleY);
            float distBottom = Math.abs((scaledImageY + scaledImageHeight) - (rectangleY + rectangleHeight));

            // The growth per side is capped by the nearest image edge so the grown rectangle stays
            // centred and inside the image.
            float xLength = Math.min(Math.min(distLeft, distRight), deltaWidth);
            float yLength = Math.min(Math.min(distTop, distBottom), deltaHeight);

            // If either axis was capped, the other axis is reduced in the same proportion so the
            // aspect ratio is kept. E.g. deltas 10 by 20 with x capped at 5 give y = 5 * 20 / 10 =
            // 10.
            if (xLength != deltaWidth || yLength != deltaHeight) {// One of the X or Y will not be met, keep the aspect ratio by reducing the other one.
                // Base the fractional ratio by either X or Y
                if (xLength < yLength) {
                    yLength = xLength * deltaHeight / deltaWidth;
                } else if (yLength < xLength) {
                    xLength = yLength * deltaWidth / deltaHeight;
                }
            }

            // Copy previous variables into placeholders in case this flawed.
            previousRectX = rectangleX;
            previousRectY = rectangleY;
            previousWidth = rectangleWidth;
            previousHeight = rectangleHeight;

            //noinspection UnnecessaryLocalVariable
            float newX = rectangleX, newY = rectangleY, newWidth = rectangleWidth, newHeight = rectangleHeight;

            newX = newX - xLength; // Decrease the x and y, increase the width and height.
            newWidth = rectangleWidth + 2 * xLength;
            newY -= yLength;
            newHeight = rectangleHeight + 2 * yLength;

            // Check if anything is out of the image bounds.
            if (newX < scaledImageX || newY < scaledImageY || newX + newWidth > scaledImageX + scaledImageWidth
                    || newY + newHeight > scaledImageY + scaledImageHeight) {
                rectangleX = previousRectX;
                rectangleY = previousRectY;
                rectangleWidth = previousWidth;
                rectangleHeight = previousHeight;
                return true;
            }
            rectangleX = newX;
            rectangleY = newY;
            rectangleWidth = newWidth;
            rectangleHeight = newHeight;
            return true;
        }

        /*
            Scaling factor is negative, this means it is from the user pinching in, this will cause
            the crop rectangle to shrink. Move each edge inwards by the delta length.
         */
        if (rectangleHeight == minRectangleHeight || rectangleWidth == minRectangleWidth) return true;

        // Shrink the rectangle, but ensure not to shrink it smaller than the minimum lengths.

        // Copy previous variables into placeholders in case this flawed.
        previousRectX = rectangleX;
        previousRectY = rectangleY;
        previousWidth = rectangleWidth;
        previousHeight = rectangleHeight;

        // Shrinking moves each edge inward by the full delta, so each side loses twice the delta.
        rectangleX += deltaWidth;
        rectangleWidth -= 2 * deltaWidth;
        rectangleY += deltaHeight;
        rectangleHeight -= 2 * deltaHeight;

        // Check if anything is out of the image bounds or the minRectangle lengths.
        if (rectangleX < scaledImageX || rectangleY < scaledImageY || rectangleX + rectangleWidth > scaledImageX + scaledImageWidth
                || rectangleY + rectangleHeight > scaledImageY + scaledImageHeight
                || rectangleWidth < minRectangleWidth
                || rectangleHeight < minRectangleHeight) {
            rectangleX = previousRectX;
            rectangleY = previousRectY;
            rectangleWidth = previousWidth;
            rectangleHeight = previousHeight;
            return true;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaling = true;
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX(), touchY = event.getY();

        int eventAction = event.getAction();

        // Two pointer events go only to the scale detector; single finger dragging is not
        // processed while two fingers are down.
        if (event.getPointerCount() == 2) { // Two finger touch.
            if (scaleGestureDetector.onTouchEvent(event)) {
                invalidate();
            }
            return true;
        } else if (scaling && event.getPointerCount() == 1) {
            // Ignore the remaining pointer from a two finger touch action to cancel in the event
            // the ScaleGestureDetector does not cancel the event properly.
            if (eventAction == MotionEvent.ACTION_UP)
                scaling = false;
            return true;
        }

        boolean shouldDraw = false;
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                // Corners are tested in order top left, top right, bottom right, bottom left, then
                // the interior; on a small rectangle overlapping zones resolve to the first match.
                // A touch outside all zones leaves dragAction as it was.
                if (rectangleX - CORNER_TOUCH_AREA < touchX && touchX < rectangleX + CORNER_TOUCH_AREA
                        && rectangleY - CORNER_TOUCH_AREA < touchY && touchY < rectangleY + CORNER_TOUCH_AREA) {
                    // scale action on the top left point.
                    dragAction = ACTION_SCALE_TOP_LEFT;
                } else if ((rectangleX + rectangleWidth) - CORNER_TOUCH_AREA < touchX && touchX < (rectangleX + rectangleWidth) + CORNER_TOUCH_AREA
                        && rectangleY - CORNER_TOUCH_AREA < touchY && touchY < rectangleY + CORNER_TOUCH_AREA) {
                    // scale action on the top right point.
                    dragAction = ACTION_SCALE_TOP_RIGHT;
                } else if ((rectangleX + rectangleWidth) - CORNER_TOUCH_AREA < touchX && touchX < (rectangleX + rectangleWidth) + CORNER_TOUCH_AREA
                        && (rectangleY + rectangleHeight) - CORNER_TOUCH_AREA < touchY && touchY < (rectangleY + rectangleHeight) + CORNER_TOUCH_AREA) {
                    // scale action on the bottom right point.
                    dragAction = ACTION_SCALE_BOTTOM_RIGHT;
                } else if (rectangleX - CORNER_TOUCH_AREA < touchX && touchX < rectangleX + CORNER_TOUCH_AREA
                        && (rectangleY + rectangleHeight) - CORNER_TOUCH_AREA < touchY && touchY < (rectangleY + rectangleHeight) + CORNER_TOUCH_AREA) {
                    // scale action on the bottom left point.
                    dragAction = ACTION_SCALE_BOTTOM_LEFT;
                } else if (rectangleX < touchX && rectangleX + rectangleWidth > touchX
                        && rectangleY < touchY && rectangleY + rectangleHeight > touchY) {
                    // drag action inside the rectangle.
                    dragAction = ACTION_MOVE_SQUARE;
                }

                // Touch and rectangle values are stored as the baseline for the deltas and
                // rollbacks of the next move event.
                previousX = touchX;
                previousY = touchY;
                previousRectX = rectangleX;
                previousRectY = rectangleY;
                previousWidth = rectangleWidth;
                previousHeight = rectangleHeight;
                downTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // dragAction is -1 only before any drag or after ACTION_UP, so moves without a
                // grabbed zone do nothing.
                if (dragAction == -1) {
                    break;
                }

                float deltaX = (touchX - previousX);
                float deltaY = (touchY - previousY);

                // Honor rectangle aspect ratio.
                float deltaY1 = (deltaX / rectangleWidth) * rectangleHeight;

                if (dragAction == ACTION_MOVE_SQUARE) {
                    rectangleX += deltaX;
                    rectangleY += deltaY;

                    // Contrain within drawing bounds.
                    if (rectangleY < scaledImageY) { // Above the top scaledImageY
                        rectangleY = scaledImageY;
                    } else if (rectangleY + rectangleHeight
                            > scaledImageY + scaledImageHeight) { // Below the bottom scaledImageY + scaledImageHeight.
                        rectangleY = scaledImageY + scaledImageHeight - rectangleHeight;
                    }

                    if (rectangleX < scaledImageX) { // Left of the left edge.
                        rectangleX = scaledImageX;
                    } else if (rectangleX + rectangleWidth
                            > scaledImageX + scaledImageWidth) { // Right of the right edge.
                        rectangleX = scaledImageX + scaledImageWidth - rectangleWidth;
                    }

                    shouldDraw = true;
                } else if (dragAction == ACTION_SCALE_TOP_LEFT) { // scale the top-left point.
                    rectangleWidth = Math.min(Math.max(minRectangleWidth, rectangleWidth - deltaX),
                            maxRectangleWidth);
                    rectangleHeight = Math.min(Math.max(minRectangleHeight, rectangleHeight - deltaY1),
                            maxRectangleHeight);
                    rectangleX = Math.min(Math.max(rectangleX + deltaX, scaledImageX),
                            scaledImageX + scaledImageWidth);
                    rectangleY = Math.min(Math.max(rectangleY + deltaY1, scaledImageY),
                            scaledImageY + scaledImageHeight);
                    // The right edge must stay fixed when dragging the top left corner; if it
                    // would move right, or the top touches the image top, the whole change is
                    // rolled back.
                    if (previousRectX + previousWidth < rectangleX + rectangleWidth
                            || rectangleY == scaledImageY) {
                        rectangleX = previousRectX;
                        rectangleY = previousRectY;
                        rectangleWidth = previousWidth;
                        rectangleHeight = previousHeight;
                    } else {
                        shouldDraw = true;
                    }
                } else if (dragAction == ACTION_SCALE_TOP_RIGHT) { // scale the top-right point.
                    rectangleWidth = Math.min(Math.max(minRectangleWidth, rectangleWidth + deltaX),
                            maxRectangleWidth);
                    rectangleHeight = Math.min(Math.max(minRectangleHeight, rectangleHeight + deltaY1),
                            maxRectangleHeight);
                    rectangleY = Math.min(Math.max(rectangleY - deltaY1, scaledImageY),
                            scaledImageY + scaledImageHeight);
                    // The bottom edge must stay fixed for the top right corner; growth past the
                    // right image edge or reaching a minimum size also rolls back.
                    if (previousRectY + previousHeight < rectangleY + rectangleHeight
                            || rectangleX + rectangleWidth + deltaX > scaledImageX + scaledImageWidth || rectangleWidth == minRectangleWidth
                            || rectangleHeight == minRectangleHeight) {
                        rectangleY = previousRectY;
                        rectangleWidth = previousWidth;
                        rectangleHeight = previousHeight;
                    } else {
                        shouldDraw = true;
                    }
                } else if (dragAction == ACTION_SCALE_BOTTOM_LEFT) { // scale the bottom-left point
                    rectangleWidth = Math.min(Math.max(minRectangleWidth, rectangleWidth - deltaX),
                            maxRectangleWidth);
                    rectangleHeight = Math.min(Math.max(minRectangleHeight, rectangleHeight - deltaY1),
                            maxRectangleHeight);
                    rectangleX = Math.min(Math.max(rectangleX + deltaX, scaledImageX),
                            scaledImageX + scaledImageWidth);
                    // Bottom left keeps the right edge fixed and rolls back if the bottom would
                    // leave the image.
                    if (rectangleHeight + rectangleY > scaledImageY + scaledImageHeight
                            || previousRectX + previousWidth < rectangleX + rectangleWidth) {
                        rectangleX = previousRectX;
                        rectangleWidth = previousWidth;
                        rectangleHeight = previousHeight;
                    } else {
                        shouldDraw = true;
                    }
                } else if (dragAction == ACTION_SCALE_BOTTOM_RIGHT) { //scale the bottom-right point.
                    rectangleWidth = Math.min(Math.max(minRectangleWidth, rectangleWidth + deltaX),
                            maxRectangleWidth);
                    rectangleHeight = Math.min(Math.max(minRectangleHeight, rectangleHeight + deltaY1),
                            maxRectangleHeight);
                    // Bottom right keeps the top left fixed, so only width and height need
                    // restoring on rollback.
                    if (rectangleX + rectangleWidth > scaledImageX + scaledImageWidth
                            || rectangleY + rectangleHeight > scaledImageY + scaledImageHeight
                            || rectangleWidth == minRectangleWidth
                            || rectangleHeight == minRectangleHeight) {
                        rectangleWidth = previousWidth;
                        rectangleHeight = previousHeight;
                    } else {
                        shouldDraw = true;
                    }
                } else {
                    shouldDraw = true;
                }

                // The baseline is refreshed after every move, so each event applies only the
                // movement since the previous one.
                previousX = touchX;
                previousY = touchY;
                previousRectX = rectangleX;
                previousRectY = rectangleY;
                previousWidth = rectangleWidth;
                previousHeight = rectangleHeight;

                if (shouldDraw)
                    invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // performClick runs only for a gesture that began with ACTION_DOWN on this view,
                // which keeps accessibility click handling consistent.
                if (downTouch) {
                    performClick();
                    downTouch = false;
                }
                dragAction = -1;
                break;
            default:
                // Returning false for other actions, such as cancel, leaves dragAction set until
                // the next ACTION_UP.
                return false;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void removeCropSquare() {
        // Resetting the paints clears their colours and styles; initCropSquare must run again
        // before cropping is drawn.
        canvasFillPaint.reset();
        rectanglePaint.reset();
        cornerPaint.reset();
        invalidate();
    }

    /**
     * Rotates the bitmap 90 degrees left.
     */
    public void rotateLeft() {
        rotateBitmap(-90f);
    }

    /**
     * Rotates the bitmap 90 degrees right.
     */
    public void rotateRight() {
        rotateBitmap(90f);
    }

    public void setDrawable(BitmapDrawableWrapper drawable) {
        this.drawable = drawable;
        updateRectangleSize();
    }

    public void toggleCroppingSquare() {
        currentlyCropping = !currentlyCropping;
        if (currentlyCropping) {
            initCropSquare();
        } else {
            removeCropSquare();
        }
    }
}
