/*
 * Draws a notch and rounded screen-corner masks directly on a canvas, with sizes, colour and
 * toggles read from AppPrefs. init loads every setting and derives notchHeight, cornerRadius and
 * notchWidth; the setters and update methods each change one group of fields and then request
 * layout and a redraw. draw picks the notch shape by notchStyle (1 a cutout hanging from the edge,
 * 2 a pill set off the edge by a margin) and its side by rotation, then paints the enabled corners
 * after it with the same paint. Any other style, such as 3, draws no notch here.
 */
package com.melnerix.ioscenter.notch.view.notch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.melnerix.ioscenter.notch.R;

import unnamed.AppPrefs;

public class iOSNotchView extends View {

    public Paint paint;

    public boolean cornerViewEnabled;
    public boolean cornerTopLeftEnabled;
    public boolean cornerTopRightEnabled;
    public boolean cornerBottomLeftEnabled;
    public boolean cornerBottomRightEnabled;

    public boolean notchViewEnabled;

    /**
     * Slider percentages; 100 means the base size.
     */
    public int cornerProgressSize;
    public int cornerRadius;
    /**
     * Corner radius in px at 100 percent; init sets it to 60, so size 50 gives a 30 px radius.
     */
    public int baseSize;
    public int notchColor;
    public int notchProgressSize;
    /**
     * Width unit of progress * 60 / 100, so progress 100 gives 60 and 150 gives 90.
     */
    public int notchWidth;
    public int notchProgressHeight;
    public int notchHeight;
    /**
     * How far each side of the notch reaches past its default span, notchWidth - 60; negative
     * values narrow it. At width progress 150 it is 30 px per side.
     */
    public int notchInset;
    public Context context;
    /**
     * Angle as passed to setNotchRotation; only 0, -180, -90 and -270 select a shape, and any
     * other value draws no notch.
     */
    public int rotation;
    public AppPrefs prefs;
    public int notchStyle;
    /**
     * Gap in px between the edge and the style 2 pill, which is also the pill's near edge.
     */
    public int notchMarginTop;

    public iOSNotchView(Context context) {
        super(context);
        init(context);
    }

    public iOSNotchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public iOSNotchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setNotchColor(int color) {
        notchColor = color;
        requestLayout();
        invalidate();
    }

    public void setCornerSize(int progressValue) {
        // Integer math: progress 75 with base 60 gives a 45 px radius.
        cornerRadius = baseSize * progressValue / 100;
        requestLayout();
        invalidate();
    }

    public void updateCorners() {
        // Each corner defaults to on when no preference is stored.
        cornerTopLeftEnabled = prefs.getBoolean("enable_corner_lt", true);
        cornerTopRightEnabled = prefs.getBoolean("enable_corner_rt", true);
        cornerBottomLeftEnabled = prefs.getBoolean("enable_corner_lb", true);
        cornerBottomRightEnabled = prefs.getBoolean("enable_corner_rb", true);

        requestLayout();
        invalidate();
    }

    public void updateStyle() {
        notchStyle = prefs.getInt("enable_notch_style", 1);
        notchMarginTop = prefs.getInt("notch_selected_progress_margin_top", 8);
        // The height is recomputed last because its formula depends on the style and margin just
        // read.
        setNotchHeight(prefs.getInt("notch_selected_progress_size_height", 100));
    }

    public void setNotchMarginTop(int notchMarginTop) {

        // The margin only matters for style 2; for other styles the value is neither stored nor
        // applied.
        if(notchStyle == 2) {
            this.notchMarginTop = notchMarginTop;
            setNotchHeight(prefs.getInt("notch_selected_progress_size_height", 100));
        }


    }

    public void setNotchHeight(int notchProgressHeight) {

        // The extra 1 px keeps the notch from ending exactly on the status bar edge; at 100 with a
        // 72 px status bar the height is 73. Style 2 adds its top margin instead.
        notchHeight = (getStatusBarHeight(getContext().getResources()) * notchProgressHeight / 100) + (notchStyle == 2 ? notchMarginTop : 1);
        requestLayout();
        invalidate();
    }

    public void setNotchWidth(int notchProgressWidth) {

        // Only notchWidth changes here; notchInset is recomputed from it at draw time.
        notchWidth = notchProgressWidth * 60 / 100;
        requestLayout();
        invalidate();
    }

    /**
     * The toggles are re-read rather than passed in, so preferences must be saved before this is
     * called.
     */
    public void updateVisibility() {
        cornerViewEnabled = prefs.getBoolean("enable_corner_view", true);
        notchViewEnabled = prefs.getBoolean("enable_notch_view", true);

        requestLayout();
        invalidate();
    }

    public final void init(Context context) {
        this.context = context;
        paint = new Paint();
        rotation = 0;

        prefs = new AppPrefs(context);
        notchViewEnabled = prefs.getBoolean("enable_notch_view", true);
        cornerViewEnabled = prefs.getBoolean("enable_corner_view", true);
        notchColor = prefs.getInt("color_with_alpha_edge_control_selected", context.getResources().getColor(R.color.color_black));
        cornerProgressSize = prefs.getInt("corner_selected_progress_size", 100);
        notchProgressSize = prefs.getInt("notch_selected_progress_size", 100);
        notchProgressHeight = prefs.getInt("notch_selected_progress_size_height", 100);
        notchStyle = prefs.getInt("enable_notch_style", 1);
        notchMarginTop = prefs.getInt("notch_selected_progress_margin_top", 8);

        cornerTopLeftEnabled = prefs.getBoolean("enable_corner_lt", true);
        cornerTopRightEnabled = prefs.getBoolean("enable_corner_rt", true);
        cornerBottomLeftEnabled = prefs.getBoolean("enable_corner_lb", true);
        cornerBottomRightEnabled = prefs.getBoolean("enable_corner_rb", true);

        // Called before baseSize and notchWidth are set; it reads only the status bar height,
        // notchStyle and notchMarginTop, all loaded above.
        setNotchHeight(notchProgressHeight);

        baseSize = 60;
        cornerRadius = baseSize * cornerProgressSize / 100;
        notchWidth = notchProgressSize * 60 / 100;
        // With the default width of 60 the inset is 0, and the notch spans from 2/5 - 1/16 to 3/5
        // + 1/16 of the width.
        notchInset = notchWidth - 60;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // super.draw paints the background and content first, so the notch and corners end up over
        // them.
        super.draw(canvas);



        int width = getWidth();
        int height = getHeight();
        // The notch and the corners share this one paint, so both take notchColor.
        paint.setColor(notchColor);

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        if(notchViewEnabled) {

            if(notchStyle == 1) {
                drawNotch(canvas, width, height);
            }

            if(notchStyle == 2) {
                drawNotchFill(canvas, width, height);
            }

        }




        if(cornerViewEnabled) {
            drawCorners(canvas, width, height);
        }


    }

    public final void drawCorners(Canvas canvas, int width, int height) {
        // One path gathers every enabled corner and is filled once, so a translucent colour keeps
        // its alpha in every corner.
        Path path = new Path();

        // Each corner piece runs along the edge out to the radius, then arcs back through the
        // point nearest the corner, so filling it covers the area outside a quarter circle and
        // masks the screen corner.
        if(cornerTopLeftEnabled) {
            path.moveTo(0, 0); // Начальная точка (левый верхний угол)
            path.lineTo(cornerRadius, 0); // Левая горизонтальная линия
            path.arcTo(new RectF(0, 0, cornerRadius * 2, cornerRadius * 2), -90, -90);
        }

        if(cornerTopRightEnabled) {
            path.moveTo(width - cornerRadius, 0); // Начальная точка (правый верхний угол)
            path.lineTo(width, 0); // Правая горизонтальная линия
            path.arcTo(new RectF(width - cornerRadius * 2, 0, width, cornerRadius * 2), 0, -90);
        }

        if(cornerBottomLeftEnabled) {
            // Левый нижний угол
            path.moveTo(0, height - cornerRadius);
            path.lineTo(0, height);
            path.arcTo(new RectF(0, height - cornerRadius * 2, cornerRadius * 2, height), 90, 90);
        }

        if(cornerBottomRightEnabled) {
            // Правый нижний угол
            path.moveTo(width - cornerRadius, height); // Начальная точка (правый нижний угол)
            path.lineTo(width, height); // Правая горизонтальная линия
            path.arcTo(new RectF(width - cornerRadius * 2, height - cornerRadius * 2, width, height), 0, 90);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * For rotation 0 or -180 the notch spans horizontally; on a 1080 px wide view with inset 0 it
     * runs from 432 - 67 = 365 to 648 + 67 = 715.
     */
    public final void drawNotch(Canvas canvas, int width, int height) {
        Path path = new Path();

        if(rotation == 0 || rotation == -180) { // 0 or -180
            notchInset = notchWidth - 60;
            // The rect starts at -notchHeight, so its top rounded corners fall outside the view
            // and only the rounded bottom shows, down to notchHeight.
            canvas.drawRoundRect(
                    new RectF(
                            (width*2/5) - (width/16) - notchInset,
                            -notchHeight,
                            (width*3/5) + (width/16) + notchInset,
                            notchHeight),
                    45, 45, paint);

            // A small fillet inside a 20 px square beside each side fills the corner between the
            // notch and the top edge, so the notch flares into the edge instead of meeting it at a
            // right angle.
            path.moveTo((width*2/5) - (width/16) - 20 - notchInset, 0);
            path.lineTo((width*2/5) - (width/16) - notchInset, 0);
            path.arcTo(
                    new RectF(
                            (width*2/5) - (width/16) - 20 - notchInset,
                            0,
                            (width*2/5) - (width/16) - notchInset,
                            20),
                    0, -90);


            path.moveTo((width*3/5) + (width/16) + notchInset, 0);
            path.lineTo((width*3/5) + (width/16) + 20 + notchInset, 0);
            path.arcTo(
                    new RectF(
                            (width*3/5) + (width/16) + notchInset,
                            0,
                            (width*3/5) + (width/16) + 20 + notchInset,
                            20),
                    -90, -90);

        }

        // -90 puts the notch on the left edge, running vertically, with x and y swapped relative
        // to the upright case.
        if(rotation == -90) { // -90
            notchInset = notchWidth - 60;
            canvas.drawRoundRect(
                    new RectF(
                            -notchHeight,
                            (height*2/5) - (height/16) - notchInset,
                            notchHeight,
                            (height*3/5) + (height/16) + notchInset),
                    45, 45, paint);

            path.moveTo(0, (height*2/5) - (height/16) - 20 - notchInset);
            path.lineTo(0, (height*2/5) - (height/16) - notchInset);
            path.arcTo(
                    new RectF(
                            0,
                            (height*2/5) - (height/16) - 20 - notchInset,
                            20,
                            (height*2/5) - (height/16) - notchInset
                    ),
                    90, 90);


            path.moveTo(0, (height*3/5) + (height/16) + notchInset);
            path.lineTo(0, (height*3/5) + (height/16) + 20 + notchInset);
            path.arcTo(
                    new RectF(
                            0,
                            (height*3/5) + (height/16) + notchInset,
                            20,
                            (height*3/5) + (height/16) + 20 + notchInset
                    ),
                    180, 90);

        }

        // -270 mirrors the -90 shape onto the right edge, measuring from the canvas width.
        if(rotation == -270) { // -270
            int canvasWidth = canvas.getWidth(); // Получаем ширину canvas
            notchInset = notchWidth - 60;
            canvas.drawRoundRect(
                    new RectF(
                            canvasWidth - notchHeight,
                            (height*2/5) - (height/16) - notchInset,
                            canvasWidth + notchHeight,
                            (height*3/5) + (height/16) + notchInset),
                    45, 45, paint);

            path.moveTo(canvasWidth, (height*2/5) - (height/16) - 20 - notchInset);
            path.lineTo(canvasWidth, (height*2/5) - (height/16) - notchInset);
            path.arcTo(
                    new RectF(
                            canvasWidth - 20,
                            (height*2/5) - (height/16) - 20 - notchInset,
                            canvasWidth,
                            (height*2/5) - (height/16) - notchInset
                    ),
                    90, -90);


            path.moveTo(canvasWidth, (height*3/5) + (height/16) + notchInset);
            path.lineTo(canvasWidth, (height*3/5) + (height/16) + 20 + notchInset);
            path.arcTo(
                    new RectF(
                            canvasWidth - 20,
                            (height*3/5) + (height/16) + notchInset,
                            canvasWidth,
                            (height*3/5) + (height/16) + 20 + notchInset
                    ),
                    0, -90);

        }

        // The fillets from whichever branch ran are filled in one call; for other rotations the
        // path is empty and nothing is drawn.
        canvas.drawPath(path, paint);
    }

    public final void drawNotchFill(Canvas canvas, int width, int height) {

        // The pill runs from notchMarginTop to notchHeight, and its corner radii equal that
        // thickness, large enough for round ends. With a 72 px status bar at 100 and margin 8,
        // notchHeight is 80 and the pill is 72 px thick.
        if(rotation == 0 || rotation == -180) { // 0 or -180
            notchInset = notchWidth - 60;
            canvas.drawRoundRect(
                    new RectF(
                            (width*2/5) - (width/16) - notchInset,
                            notchMarginTop,
                            (width*3/5) + (width/16) + notchInset, notchHeight),
                    notchHeight - notchMarginTop, notchHeight - notchMarginTop, paint);
        }

        // Same pill laid vertically against the left edge, with the margin and height along x.
        if(rotation == -90) { // -90
            notchInset = notchWidth - 60;
            canvas.drawRoundRect(
                    new RectF(
                            notchMarginTop,
                            (height*2/5) - (height/16) - notchInset,
                            notchHeight,
                            (height*3/5) + (height/16) + notchInset),
                    notchHeight - notchMarginTop, notchHeight - notchMarginTop, paint);
        }

        // Mirrored onto the right edge: the pill ends notchMarginTop short of the canvas width.
        if(rotation == -270) { // -270
            int canvasWidth = canvas.getWidth(); // Получаем ширину canvas
            notchInset = notchWidth - 60;
            canvas.drawRoundRect(
                    new RectF(
                            canvasWidth - notchHeight,
                            (height*2/5) - (height/16) - notchInset,
                            canvasWidth - notchMarginTop,
                            (height*3/5) + (height/16) + notchInset),
                    notchHeight - notchMarginTop, notchHeight - notchMarginTop, paint);
        }

    }

    /**
     * Looks up the platform status_bar_height dimension by name; if it is not found the result is
     * 0, and the notch height becomes just the extra 1 px or the margin.
     */
    public int getStatusBarHeight(Resources res) {
        int result = 0;
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Stores the angle only; the shape is rebuilt from it on the next draw.
     */
    public void setNotchRotation(int rotation) {
        this.rotation = rotation;
        requestLayout();
        invalidate();
    }

}
