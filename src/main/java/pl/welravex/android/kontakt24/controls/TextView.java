/*
 * Text view that takes its font from the layout attributes through FontManager, or later from a
 * font name or a string resource holding one.
 */
package pl.welravex.android.kontakt24.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import pl.welravex.android.kontakt24.utils.FontManager;

public class TextView extends AppCompatTextView {
    public TextView(Context context) {
        // Built from code, no font is applied until setFont is called.
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor preview skips the font lookup.
        if(this.isInEditMode()) return;

        FontManager.getInstance().setFont(this, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(this.isInEditMode()) return;

        FontManager.getInstance().setFont(this, attrs);
    }

    public void setFont(String font) {
        FontManager.getInstance().setFont(this, font);
    }

    public void setFont(int resId) {
        if(this.isInEditMode()) return;
        setFont(getContext().getString(resId));
    }
}
