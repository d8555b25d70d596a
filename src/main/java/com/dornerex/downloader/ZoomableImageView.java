/*
 * An image view that draws through its own Matrix so the picture can be zoomed with pinch
 * gestures. setImageBitmap records the bitmap size, and onMeasure uses it to fit and center the
 * image and reset currentScale to 1. ScaleListener then multiplies currentScale within minScale
 * and maxScale, post-scales the matrix, and shifts it back when shrinking so the image edges stay
 * bounded. Touch events go to a ZoomTouchListener built with this view; the fields are public, so
 * it can read and change them.
 */
package com.dornerex.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.zoom.ZoomTouchListener;

public class ZoomableImageView extends AppCompatImageView {
    /**
     * Limits are relative to the fitted size, not bitmap pixels, because onMeasure sets
     * currentScale to 1 after fitting the image to the view.
     */
    public float maxScale = 3.0F;
    public float minScale = 1.0F;
    /**
     * Filled by Matrix.getValues; index 2 is the X translation and index 5 is the Y translation.
     */
    public float[] matrixValues;
    public ScaleGestureDetector scaleDetector;
    /**
     * Set to 2 when a scale gesture begins; it starts at 0.
     */
    public int  mode         = 0;
    public float    viewWidth;
    public float    viewHeight;
    public float    currentScale  = 1.0F;
    public Matrix   drawMatrix;
    public PointF   startTouch;
    public PointF   lastTouch;
    public float    imageWidth;
    public float    imageHeight;
    /**
     * On-screen size of the fitted image at currentScale 1, which is the view size minus both
     * margins.
     */
    public float    contentWidth;
    public float    contentHeight;
    /**
     * Margins on each side that center the fitted image, left empty when the aspect ratios differ.
     */
    public float    offsetX;
    public float    offsetY;
    /**
     * Largest leftward or upward shift the matrix may have at currentScale, recomputed whenever
     * the scale changes.
     */
    public float    maxTranslateX;
    public float    maxTranslateY;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.startTouch = new PointF();
        this.lastTouch = new PointF();
        super.setClickable(true);
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.drawMatrix = new Matrix();
        // This placeholder translation is replaced by setScale in each onMeasure.
        this.drawMatrix.setTranslate(1.0F, 1.0F);
        this.matrixValues = new float[9];
        this.setImageMatrix(this.drawMatrix);
        // MATRIX scale type is needed for the view to draw with drawMatrix rather than its own
        // fitting.
        this.setScaleType(ImageView.ScaleType.MATRIX);
        this.setOnTouchListener(new ZoomTouchListener(this));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // Fits the whole image inside the view. Example: a 1080x1920 view and a 2000x1000 bitmap
        // give min(0.54, 1.92) = 0.54. With no bitmap set, imageWidth and imageHeight are 0, and
        // the float division yields Infinity, or NaN for a zero-size view.
        float scaleFit = Math.min(this.viewWidth / this.imageWidth, this.viewHeight / this.imageHeight);
        this.drawMatrix.setScale(scaleFit, scaleFit);
        this.setImageMatrix(this.drawMatrix);
        this.currentScale = 1.0F;
        // Continuing the example, offsetX = (1080 - 2000*0.54)/2 = 0 and offsetY = (1920 - 540)/2
        // = 690, so the image sits vertically centered.
        this.offsetX = (this.viewWidth - this.imageWidth * scaleFit) / 2.0F;
        this.offsetY = (this.viewHeight - this.imageHeight * scaleFit) / 2.0F;
        this.drawMatrix.postTranslate(this.offsetX, this.offsetY);
        // The example gives contentWidth 1080 and contentHeight 1920 - 1380 = 540.
        this.contentWidth = this.viewWidth - this.offsetX * 2.0F;
        this.contentHeight = this.viewHeight - this.offsetY * 2.0F;
        // At currentScale 1 with no horizontal margin, maxTranslateX = 1080 - 1080 - 0 = 0, so
        // there is no room to pan sideways.
        this.maxTranslateX = this.viewWidth * this.currentScale - this.viewWidth - this.offsetX * 2.0F * this.currentScale;
        this.maxTranslateY = this.viewHeight * this.currentScale - this.viewHeight - this.offsetY * 2.0F * this.currentScale;
        this.setImageMatrix(this.drawMatrix);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A null bitmap keeps the previous dimensions, so the next onMeasure fits to the old size.
        if (bm != null) {
            this.imageWidth = bm.getWidth();
            this.imageHeight = bm.getHeight();
        }

    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.d("onScaleBegin", "onScaleBegin: "+detector);
            ZoomableImageView.this.mode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Clamps each event's factor to the range 0.95 to 1.05, so one gesture step changes
            // the zoom by at most 5%.
            float mScaleFactor = (float)Math.min(Math.max(0.95F, detector.getScaleFactor()), 1.05D);
            float prevScale = ZoomableImageView.this.currentScale;
            ZoomableImageView.this.currentScale = ZoomableImageView.this.currentScale * mScaleFactor;
            // When the product passes a limit, the factor is recomputed so the matrix lands
            // exactly on it. Example: prevScale 2.9 times 1.05 is 3.045, so currentScale becomes 3
            // and the factor becomes 3/2.9, about 1.034.
            if (ZoomableImageView.this.currentScale > ZoomableImageView.this.maxScale) {
                ZoomableImageView.this.currentScale = ZoomableImageView.this.maxScale;
                mScaleFactor = ZoomableImageView.this.maxScale / prevScale;
            } else if (ZoomableImageView.this.currentScale < ZoomableImageView.this.minScale) {
                ZoomableImageView.this.currentScale = ZoomableImageView.this.minScale;
                mScaleFactor = ZoomableImageView.this.minScale / prevScale;
            }

            // Example at currentScale 2 with offsetX 0: maxTranslateX = 2160 - 1080 - 0 = 1080, so
            // the image may move up to 1080 pixels left.
            ZoomableImageView.this.maxTranslateX = ZoomableImageView.this.viewWidth * ZoomableImageView.this.currentScale - ZoomableImageView.this.viewWidth - ZoomableImageView.this.offsetX * 2.0F * ZoomableImageView.this.currentScale;
            ZoomableImageView.this.maxTranslateY = ZoomableImageView.this.viewHeight * ZoomableImageView.this.currentScale - ZoomableImageView.this.viewHeight - ZoomableImageView.this.offsetY * 2.0F * ZoomableImageView.this.currentScale;
            // Scales about the fingers' focus only when the scaled content is larger than the view
            // in both width and height. Otherwise it scales about the view center, so a small
            // image stays centered.
            if (!(ZoomableImageView.this.contentWidth * ZoomableImageView.this.currentScale <= ZoomableImageView.this.viewWidth) && !(ZoomableImageView.this.contentHeight * ZoomableImageView.this.currentScale <= ZoomableImageView.this.viewHeight)) {
                ZoomableImageView.this.drawMatrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
                ZoomableImageView.this.drawMatrix.getValues(ZoomableImageView.this.matrixValues);
                float x = ZoomableImageView.this.matrixValues[2];
                float y = ZoomableImageView.this.matrixValues[5];
                // Only shrinking can expose an edge here, so only then is the translation clamped:
                // x is kept between -maxTranslateX and 0, and y the same way.
                if (mScaleFactor < 1.0F) {
                    if (x < -ZoomableImageView.this.maxTranslateX) {
                        ZoomableImageView.this.drawMatrix.postTranslate(-(x + ZoomableImageView.this.maxTranslateX), 0.0F);
                    } else if (x > 0.0F) {
                        ZoomableImageView.this.drawMatrix.postTranslate(-x, 0.0F);
                    }

                    if (y < -ZoomableImageView.this.maxTranslateY) {
                        ZoomableImageView.this.drawMatrix.postTranslate(0.0F, -(y + ZoomableImageView.this.maxTranslateY));
                    } else if (y > 0.0F) {
                        ZoomableImageView.this.drawMatrix.postTranslate(0.0F, -y);
                    }
                }
            } else {
                ZoomableImageView.this.drawMatrix.postScale(mScaleFactor, mScaleFactor, ZoomableImageView.this.viewWidth / 2.0F, ZoomableImageView.this.viewHeight / 2.0F);
                if (mScaleFactor < 1.0F) {
                    ZoomableImageView.this.drawMatrix.getValues(ZoomableImageView.this.matrixValues);
                    float x = ZoomableImageView.this.matrixValues[2];
                    float y = ZoomableImageView.this.matrixValues[5];
                    if (mScaleFactor < 1.0F) {
                        // When the scaled width still fits inside the view (after rounding), only
                        // the vertical position is corrected. Otherwise only the horizontal
                        // position is corrected, by the same bounds as above.
                        if (Math.round(ZoomableImageView.this.contentWidth * ZoomableImageView.this.currentScale) < ZoomableImageView.this.viewWidth) {
                            if (y < -ZoomableImageView.this.maxTranslateY) {
                                ZoomableImageView.this.drawMatrix.postTranslate(0.0F, -(y + ZoomableImageView.this.maxTranslateY));
                            } else if (y > 0.0F) {
                                ZoomableImageView.this.drawMatrix.postTranslate(0.0F, -y);
                            }
                        } else if (x < -ZoomableImageView.this.maxTranslateX) {
                            ZoomableImageView.this.drawMatrix.postTranslate(-(x + ZoomableImageView.this.maxTranslateX), 0.0F);
                        } else if (x > 0.0F) {
                            ZoomableImageView.this.drawMatrix.postTranslate(-x, 0.0F);
                        }
                    }
                }
            }

            return true;
        }
    }


}
