/*
 * Plain ImageView subclass that holds the bitmap notch; its init hook is empty, so it behaves like
 * a standard ImageView.
 */
package com.melnerix.ioscenter.notch.view.notch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * The lint check is suppressed because this extends the framework ImageView rather than the
 * AppCompat one.
 */
@SuppressLint("AppCompatCustomView")
public class NotchView extends ImageView {


    public NotchView(Context context) {
        super(context);
        init(context);
    }

    public NotchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NotchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public final void init(Context context) {

    }

}
