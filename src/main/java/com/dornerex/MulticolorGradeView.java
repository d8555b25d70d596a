/*
 * Draws a rounded rectangle filled with a six-color horizontal gradient that spans the view's full
 * width. The constructor fixes the color array once, taking the first four colors and the corner
 * radius from XML attributes when they are given. onSizeChanged then rebuilds the bounds and the
 * shader from that array. Until the first size change sets both, onDraw paints nothing.
 */
package com.dornerex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class MulticolorGradeView extends View {
    public LinearGradient gradient;
    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint paint = new Paint();

    public RectF bounds;

    public float cornerRadius;

    public int[] gradientColors;

    public MulticolorGradeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int color1 = Color.parseColor("#8600FF");
        int color2 = Color.parseColor("#FF009A");
        int color3 = Color.parseColor("#FF0099");
        int color4 = Color.parseColor("#FF7846");
        int color5 = Color.parseColor("#FF992E");
        int color6 = Color.parseColor("#FFDB00");

        if (attrs != null) {

            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyGradient);

            // Only the first four colors and the corner radius can be set from XML
            color1 = typedArray.getColor(R.styleable.MyGradient_gradient_color_first, color1);
            color2 = typedArray.getColor(R.styleable.MyGradient_gradient_color_second, color2);
            color3 = typedArray.getColor(R.styleable.MyGradient_gradient_color_third, color3);
            color4 = typedArray.getColor(R.styleable.MyGradient_gradient_color_accent, color4);

            // The default radius is 10 dp rounded to whole pixels: at density 2.75, (int)(27.5 +
            // 0.5) gives 28 px. When attrs is null this line never runs, so cornerRadius stays 0
            // and the corners are square.
            cornerRadius = typedArray.getDimension(R.styleable.MyGradient_gradient_radius, (int)(10 * context.getResources().getDisplayMetrics().density + 0.5f));
            typedArray.recycle();
        }
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);

        paint.setAntiAlias(true);
        paint.setDither(true);

        // The array is built only here, so changing gradientColors later has no visible effect
        // until the next onSizeChanged builds a new shader from it.
        gradientColors = new int[]{color1, color2, color3, color4, color5, color6};
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        fillPaint.setShader(gradient);
        // Bounds and gradient are both null before the first size change, so the null check also
        // keeps a null shader from ever being drawn.
        if (bounds != null) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new RectF(0, 0, w, h);
        // The gradient runs along x only, from 0 to w, so every row looks the same. With null
        // positions the six colors are spread evenly: w = 500 places them at 0, 100, 200, 300, 400
        // and 500.
        gradient = new LinearGradient(0, 0, w, 0, gradientColors, null, Shader.TileMode.CLAMP);
    }
}
