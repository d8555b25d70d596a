/*
 * Draws a TextView as a 45-degree coloured band across a top corner of a square view. Every
 * constructor calls initAttributes, which reads position, corner size, padding and colour and
 * derives totalSize and triangleSide from the current text height. onMeasure then fixes the view
 * to a square of side totalSize·√2 and rebuilds the band path. onDraw fills that path and draws
 * the text rotated and shifted onto the band, so it depends on onMeasure having run first.
 */
package com.dornerex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dornerex.R;

/**
 * Displays a diagonal ribbon across a top corner of the TextView.
 */
public class CornerTextView extends TextView {

    /**
     * Square root of two, used for the diagonal.
     */
    public final static float SQRT_2 = (float) Math.sqrt(2);

    /**
     * Where to draw the ribbon; i.e. the corner of the view.
     */
    public enum CornerPosition {LEFT_TOP, RIGHT_TOP};

    /**
     * Corner size read from the attributes, added to the ribbon size.
     */
    public float cornerSize = 120;

    /**
     * Ribbon position starting side.
     */
    public CornerPosition corner;

    /**
     * This will draw ribbon background
     */
    public Paint paint;

    /**
     * Color of the ribbon.
     */
    public int color;

    /**
     * Padding around the ribbon text.
     */
    public float padding;

    /**
     * Side of the square area before the diagonal is applied.
     */
    public float totalSize;

    /**
     * Width of the ribbon band.
     */
    public float triangleSide;

    /**
     * The path to draw the ribbon background.
     */
    public Path path;

    /**
     * Default constructor.
     * @param context Context (Activity)
     */
    public CornerTextView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    /**
     * Initialization.
     * @param context Context (Activity)
     * @param attrs Attributes passed to view from XML
     */
    public CornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    /**
     * Initialization.
     * @param context Context (Activity)
     * @param attrs Attributes passed to view from XML
     * @param defStyle default style
     */
    public CornerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The canvas is saved after filling the band so the translate and rotate below apply only
        // to the text and restore undoes them.
        canvas.drawPath(path, paint);
        canvas.save();

        if (corner == CornerPosition.RIGHT_TOP){
            // Moves the text half the band width perpendicular to the diagonal: with triangleSide
            // 56.57, each offset is 56.57 / 1.414 / 2 = 20, a shift of length 28.28, which puts
            // the text on the band's centre line.
            canvas.translate(triangleSide / SQRT_2 / 2, -triangleSide / SQRT_2 / 2);
            canvas.rotate(45, getWidth() / 2f, getHeight() / 2f);
        }
        else{
            canvas.translate(-triangleSide / SQRT_2 / 2, -triangleSide / SQRT_2 / 2);
            canvas.rotate(-45, getWidth() / 2f, getHeight() / 2f);
        }

        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * Sizes the view and builds the ribbon path.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass still lays out the text, but its measured size is replaced below,
        // whatever the parent's measure specs say.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With textHeight 40, padding 0 and cornerSize 120, totalSize is 180 and both sides become
        // (int) 254.56 = 254.
        int width = (int) (totalSize * SQRT_2);
        int height = (int) (totalSize * SQRT_2);

        // onMeasure can run more than once, so the old outline is cleared before rebuilding.
        path.reset();

        if (corner == CornerPosition.RIGHT_TOP) {
            path.moveTo(0, 0);
            // triangleSide·√2 equals 2·(textHeight + 2·padding), 80 in the example, so the band
            // runs from the diagonal (0,0)-(254,254) to the parallel edge (80,0)-(254,174) and is
            // triangleSide wide measured across.
            path.lineTo(triangleSide * SQRT_2, 0);
            path.lineTo(width, height - triangleSide * SQRT_2);
            path.lineTo(width, height);
        } else {
            // LEFT_TOP mirrors this, with the band between the anti-diagonal (0,254)-(254,0) and a
            // parallel edge offset toward the top-left corner.
            path.moveTo(0, height);
            path.lineTo(0, height - triangleSide * SQRT_2);
            path.lineTo(width - triangleSide * SQRT_2, 0);
            path.lineTo(width, 0);
        }
        path.close();

        // Masking keeps any state bits out of the measured sizes.
        setMeasuredDimension(width & View.MEASURED_SIZE_MASK, height & View.MEASURED_SIZE_MASK);
    }

    public final void initAttributes(AttributeSet attrs, int defStyle) {
        setGravity(Gravity.CENTER);

        TypedArray attrArray = getContext().obtainStyledAttributes(attrs, R.styleable.CornerTextView, defStyle, 0);
        // A missing attribute or 0 gives RIGHT_TOP; any other value gives LEFT_TOP.
        if (attrArray.getInt(R.styleable.CornerTextView_ctvPosition, 0) == 0) {
            corner = CornerPosition.RIGHT_TOP;
        } else {
            corner = CornerPosition.LEFT_TOP;
        }

        // Without attributes these keep the field defaults: cornerSize 120 and padding 0.
        cornerSize = attrArray.getDimension(R.styleable.CornerTextView_ctvCornerSize, cornerSize);
        padding = attrArray.getDimension(R.styleable.CornerTextView_ctvTextPadding, padding);
        color = attrArray.getColor(R.styleable.CornerTextView_ctvColor, 0xFFFFC107);

        attrArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        path = new Path();

        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        // Uses the text paint at construction time, so totalSize and triangleSide follow the text
        // size in effect when the view is created.
        float textHeight = (float) Math.ceil(fontMetrics.bottom - fontMetrics.top);

        // The square side is 1.5 text heights plus the corner size plus padding.
        totalSize = (float) ((textHeight * 1.5) + cornerSize + padding);
        // Perpendicular width of the band: one text height plus padding on both sides, scaled by
        // √2.
        triangleSide = (textHeight + 2 * padding) * SQRT_2;
    }
}
