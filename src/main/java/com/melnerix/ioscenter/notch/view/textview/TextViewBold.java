/*
 * Makes text bold by reapplying the typeface from the layout attributes with the bold style. Only
 * the two-argument constructor exists, which is the one layout inflation calls.
 */
package com.melnerix.ioscenter.notch.view.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always draws its text in bold.
 */
@SuppressLint("AppCompatCustomView")
public class TextViewBold extends TextView {

    public TextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
