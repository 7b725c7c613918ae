/*
 * TextView that draws its text with the "iconfont.ttf" asset font, so the glyph codes in its text
 * show as icons. The typeface is loaded once and kept in a static field shared by every instance.
 */
package com.velvitra.oa.pages.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 显示字体图标的 TextView：文字用图标字体绘制
 */
public class FontIconTextView extends AppCompatTextView {

    private static Typeface iconFont;

    public FontIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The first instance loads the font and later instances reuse it. This two-argument
        // constructor is the only one, which suits inflation from XML.
        if (iconFont == null) {
            iconFont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        }
        setTypeface(iconFont);
    }
}
