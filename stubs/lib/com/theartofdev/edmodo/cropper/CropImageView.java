/*
 * Stand-in for CropImageView of Android Image Cropper (com.theartofdev.edmodo:android-image-cropper),
 * written for this app from its calls; not the library maker's code. Shows a bitmap fitted and
 * centred in the view, under a crop window: the whole image, or with an aspect ratio set, the
 * largest centred window of that ratio. With the overlay shown (it starts hidden) the image outside
 * the window is dimmed and the window has a border. getCroppedImage() cuts the window out of the
 * original bitmap. The window is not moved by touch.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CropImageView extends View {
    private static final int DIM_COLOR = 0x99000000;
    private static final int BORDER_COLOR = 0xFFFFFFFF;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF windowRect = new RectF();

    private Bitmap bitmap;
    // 0 and 0 mean no fixed ratio: the window is the whole image.
    private int aspectRatioX;
    private int aspectRatioY;
    private boolean showCropOverlay;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(DIM_COLOR);
        borderPaint.setColor(BORDER_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        requestLayout();
        invalidate();
    }

    public void clearImage() {
        setImageBitmap(null);
    }

    /** The window becomes the largest centred window of aspectRatioX:aspectRatioY in the image. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        invalidate();
    }

    /** The window becomes the whole image. */
    public void clearAspectRatio() {
        setAspectRatio(0, 0);
    }

    public void setShowCropOverlay(boolean showCropOverlay) {
        this.showCropOverlay = showCropOverlay;
        invalidate();
    }

    /** A new bitmap of the original's pixels inside the crop window; null when there is no image. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect window = cropWindow();
        Bitmap cropped = Bitmap.createBitmap(window.width(), window.height(), Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(bitmap, window,
                new Rect(0, 0, window.width(), window.height()), null);
        return cropped;
    }

    /** The crop window in bitmap pixels. */
    private Rect cropWindow() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int windowWidth = width;
        int windowHeight = height;
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            if ((long) width * aspectRatioY > (long) height * aspectRatioX) {
                // The image is wider than the ratio: the window takes the full height.
                windowWidth = Math.max(1, Math.round((float) height * aspectRatioX / aspectRatioY));
            } else {
                windowHeight = Math.max(1, Math.round((float) width * aspectRatioY / aspectRatioX));
            }
        }
        int left = (width - windowWidth) / 2;
        int top = (height - windowHeight) / 2;
        return new Rect(left, top, left + windowWidth, top + windowHeight);
    }

    /** Without an exact size the view takes the size of the image fitted into the room it has. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int paddingX = getPaddingLeft() + getPaddingRight();
        int paddingY = getPaddingTop() + getPaddingBottom();
        float scale = 1f;
        if (widthMode != MeasureSpec.UNSPECIFIED || heightMode != MeasureSpec.UNSPECIFIED) {
            float scaleX = widthMode == MeasureSpec.UNSPECIFIED ? Float.MAX_VALUE
                    : (float) Math.max(0, widthSize - paddingX) / bitmap.getWidth();
            float scaleY = heightMode == MeasureSpec.UNSPECIFIED ? Float.MAX_VALUE
                    : (float) Math.max(0, heightSize - paddingY) / bitmap.getHeight();
            scale = Math.min(scaleX, scaleY);
        }
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.round(bitmap.getWidth() * scale) + paddingX;
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize
                : Math.round(bitmap.getHeight() * scale) + paddingY;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        float roomWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float roomHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(roomWidth / bitmap.getWidth(), roomHeight / bitmap.getHeight());
        float left = getPaddingLeft() + (roomWidth - bitmap.getWidth() * scale) / 2;
        float top = getPaddingTop() + (roomHeight - bitmap.getHeight() * scale) / 2;
        imageRect.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        if (!showCropOverlay) {
            return;
        }
        Rect window = cropWindow();
        windowRect.set(left + window.left * scale, top + window.top * scale,
                left + window.right * scale, top + window.bottom * scale);
        // Dim the image above, below, left and right of the window.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, windowRect.top, dimPaint);
        canvas.drawRect(imageRect.left, windowRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, windowRect.top, windowRect.left, windowRect.bottom, dimPaint);
        canvas.drawRect(windowRect.right, windowRect.top, imageRect.right, windowRect.bottom, dimPaint);
        float inset = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(windowRect.left + inset, windowRect.top + inset,
                windowRect.right - inset, windowRect.bottom - inset, borderPaint);
    }
}
