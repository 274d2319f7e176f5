/*
 * Shows a bitmap notch image inside an inflated layout, sized and tinted from stored preferences.
 * init reads the size, tint colour and style from AppPrefs, decodes the chosen drawable and shows
 * the NotchView only for style 3. Later calls either re-read preferences (updateStyleVisibility,
 * updateViewVisibility, setColor) or rebuild the bitmap (setNotchScale, setNotchRotation), and the
 * rebuild paths share notchBitmap, notchProgressSize and notchRotation. prefs and notchView are
 * first set in init, which every constructor runs, and the other methods rely on them.
 */
package com.melnerix.ioscenter.notch.view.notch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.melnerix.ioscenter.notch.R;

import unnamed.PolicyLauncher;
import unnamed.AppPrefs;

public class NotchCenterView extends RelativeLayout {

    public Context context;
    public int[] notchDrawableIds;
    public int notchProgressSize;
    public Bitmap notchBitmap;
    public NotchView notchView;
    public AppPrefs prefs;
    public int notchStyle;
    public float notchRotation;

    public NotchCenterView(Context context) {
        super(context);
        // The id table is fetched before init because loadNotchImage, called from init, indexes it
        // with the stored notch_selected_index.
        notchDrawableIds = PolicyLauncher.getNotchDrawableIds();
        init(context);
    }

    public NotchCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        notchDrawableIds = PolicyLauncher.getNotchDrawableIds();
        init(context);
    }

    public NotchCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        notchDrawableIds = PolicyLauncher.getNotchDrawableIds();
        init(context);

    }

    public final void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.notch_center, this, true);

        notchView = findViewById(R.id.imgViewNotch);

        prefs = new AppPrefs(context);
        // Percentage of the image height: 100 keeps the decoded height and 50 halves it.
        notchProgressSize = prefs.getInt("notch_selected_progress_size", 100);
        // A default of 0 has zero alpha, so the SRC_ATOP filter leaves the image as decoded.
        int color = prefs.getInt("color_with_alpha_edge_control_selected", 0);
        notchStyle = prefs.getInt("enable_notch_style", 1);

        // Runs after notchProgressSize is read, since the scaling uses it.
        loadNotchImage();
        setNotchBarColor(color);

        // Only style 3 uses this bitmap notch; other styles set it GONE so it takes no layout
        // space.
        if(notchStyle == 3) {
            notchView.setVisibility(VISIBLE);
        }
        else {
            notchView.setVisibility(GONE);
        }


    }

    public void updateStyleVisibility() {

        // Re-reads the style so a value saved elsewhere takes effect without inflating the layout
        // again.
        notchStyle = prefs.getInt("enable_notch_style", 1);

        if(notchStyle == 3) {
            notchView.setVisibility(VISIBLE);
        }
        else {
            notchView.setVisibility(GONE);
        }

        notchView.invalidate();
    }

    public void loadNotchImage() {
        int index = prefs.getInt("notch_selected_index", 0);
        notchBitmap = BitmapFactory.decodeResource(getResources(), notchDrawableIds[index]);

        Matrix matrix = new Matrix();
        matrix.postRotate(0);
        // The matrix rotates by 0, so this copy keeps the decoded orientation; loadNotchImage does
        // not read notchRotation and yields an upright notch.
        Bitmap rotatedBitmap = Bitmap.createBitmap(notchBitmap, 0, 0, notchBitmap.getWidth(), notchBitmap.getHeight(), matrix, true);

        // Only the height scales, with integer division: a 200x80 image at size 75 becomes 200x60.
        int newHeight = (rotatedBitmap.getHeight() * notchProgressSize) / 100;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, rotatedBitmap.getWidth(), newHeight, true);
        notchView.setImageBitmap(scaledBitmap);

        notchView.invalidate();
    }

    /**
     * Rescales the last decoded unrotated bitmap; a turned notch is rebuilt through
     * setNotchRotation so the rotation is kept. Failures such as a zero height are caught and only
     * logged.
     */
    public void setNotchScale(int newProgressSize) {
        try {
            notchProgressSize = newProgressSize;
            if (notchRotation != 0 && notchRotation != -180) {
                setNotchRotation(notchRotation);
                return;
            }
            // Scales from notchBitmap, the last decoded image, not the displayed one, so calls
            // don't compound: size 50 and then 100 returns to full height.
            int newHeight = (notchBitmap.getHeight() * notchProgressSize) / 100;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(notchBitmap, notchBitmap.getWidth(), newHeight, true);
            notchView.setImageBitmap(scaledBitmap);
            notchView.invalidate();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateViewVisibility() {

        // When the notch view is disabled the style is not re-read, so notchStyle can keep an
        // older value.
        boolean notchEnabled = prefs.getBoolean("enable_notch_view", true);
        if(notchEnabled) {
            notchStyle = prefs.getInt("enable_notch_style", 1);

            if(notchStyle == 3) {
                notchView.setVisibility(VISIBLE);
            }
            else {
                notchView.setVisibility(GONE);
            }

        }
        else {
            notchView.setVisibility(GONE);
        }
        notchView.invalidate();
    }

    public void setColor() {
        int color = prefs.getInt("color_with_alpha_edge_control_selected", 0);
        setNotchBarColor(color);
    }

    public void setNotchBarColor(int color) {
        // SRC_ATOP paints the colour only over the image's opaque pixels, so the notch keeps its
        // outline while taking the colour and its alpha.
        notchView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Decodes the drawable again on each call so the rotation starts from the upright source and
     * never stacks.
     */
    public void setNotchRotation(float rotation) {
        notchRotation = rotation;
        int index = prefs.getInt("notch_selected_index", 0);
        notchBitmap = BitmapFactory.decodeResource(getResources(), notchDrawableIds[index]);

        Matrix matrix = new Matrix();
        float angle = 0;

        // 0 and -180 keep the image upright; any other value, such as -90 or -270, turns it by -90
        // degrees, so -90 and -270 give the same bitmap.
        if(rotation == 0 || rotation == -180) {
            angle = 0;
        }
        else {
            angle = -90;
        }

        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(notchBitmap, 0, 0, notchBitmap.getWidth(), notchBitmap.getHeight(), matrix, true);

        int newWidth;
        int newHeight;
        // The size percentage applies to the notch's depth: the height when upright, the width
        // once turned. A 200x80 image turned to 80x200 at size 50 becomes 40x200.
        if(rotation == 0 || rotation == -180) {
            newWidth = rotatedBitmap.getWidth();
            newHeight = (rotatedBitmap.getHeight() * notchProgressSize) / 100;
        }
        else {
            newWidth = (rotatedBitmap.getWidth() * notchProgressSize) / 100;
            newHeight = rotatedBitmap.getHeight();
        }
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, newWidth, newHeight, true);
        notchView.setImageBitmap(scaledBitmap);

        notchView.invalidate();
    }

}
