// Stand-in for the ColorSeekBar library (not served here), written for this app: a colour bar
// above an alpha bar. Colour positions run 0..MAX_COLOR_POSITION along the rainbow, then black
// (at 250, the app's default) and white; alpha positions run 0 (opaque) .. 255 (clear). Touching a bar moves its thumb and reports
// both positions and the resulting colour.
package com.rtugeek.android.colorseekbar;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {
    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.BLACK, Color.WHITE};
    private static final int STEP = 50;
    public static final int MAX_COLOR_POSITION = STEP * (COLORS.length - 1);
    public static final int MAX_ALPHA_POSITION = 255;

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int colorBarPosition;
    private int alphaBarPosition;
    private boolean touchingColorBar;
    private OnColorChangeListener listener;

    /**
     * The attributes go only to View here, so colour seeds and bar settings from the layout XML
     * are ignored; the library reads them in its constructor.
     */
    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorBarPosition(int position) {
        colorBarPosition = Math.max(0, Math.min(MAX_COLOR_POSITION, position));
        invalidate();
    }

    public void setAlphaBarPosition(int position) {
        alphaBarPosition = Math.max(0, Math.min(MAX_ALPHA_POSITION, position));
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** The colour at the colour thumb with the alpha of the alpha thumb. */
    public int getColor() {
        int segment = Math.min(colorBarPosition / STEP, COLORS.length - 2);
        float fraction = (colorBarPosition - segment * STEP) / (float) STEP;
        int rgb = (int) new ArgbEvaluator().evaluate(fraction, COLORS[segment], COLORS[segment + 1]);
        return (rgb & 0x00FFFFFF) | ((MAX_ALPHA_POSITION - alphaBarPosition) << 24);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float half = getHeight() / 2f;
        paint.setShader(new LinearGradient(0, 0, width, 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, half * 0.8f, paint);
        int opaque = getColor() | 0xFF000000;
        paint.setShader(new LinearGradient(0, 0, width, 0, opaque, opaque & 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRect(0, half, width, half * 1.8f, paint);
        paint.setShader(null);
        paint.setColor(Color.GRAY);
        float colorX = width * colorBarPosition / MAX_COLOR_POSITION;
        float alphaX = width * alphaBarPosition / MAX_ALPHA_POSITION;
        canvas.drawRect(colorX - 4, 0, colorX + 4, half * 0.8f, paint);
        canvas.drawRect(alphaX - 4, half, alphaX + 4, half * 1.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchingColorBar = event.getY() < getHeight() / 2f;
        }
        float fraction = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        if (touchingColorBar) {
            setColorBarPosition(Math.round(fraction * MAX_COLOR_POSITION));
        } else {
            setAlphaBarPosition(Math.round(fraction * MAX_ALPHA_POSITION));
        }
        if (listener != null) {
            listener.onColorChangeListener(colorBarPosition, alphaBarPosition, getColor());
        }
        return true;
    }
}
