/*
 * Applies typefaces loaded from asset files to TextViews through a single process-wide instance
 * whose map caches each loaded Typeface by asset path. The path comes either from a styled XML
 * attribute read by getFontName or directly from the caller.
 */
package pl.welravex.android.kontakt24.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import pl.welravex.android.kontakt24.R;

public class FontManager {

    private static FontManager instance;
    private Map<String, Typeface> fonts = new HashMap<>();

    private FontManager() {

    }

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public void setFont(TextView tv, AttributeSet attrs) {
        setFont(tv, getFontName(tv.getContext(), attrs));
    }

    public void setFont(TextView tv, String fontname) {
        // Views without the typeface attribute arrive here with null and keep their current
        // typeface.
        if (fontname == null) {
            return;
        }
        // On a cache miss the file is loaded from the view's assets and stored, so later views
        // with the same path share one Typeface object.
        Typeface typeface = fonts.get(fontname);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(tv.getContext().getAssets(), fontname);
            fonts.put(fontname, typeface);
        }
        tv.setTypeface(typeface);
    }

    public static String getFontName(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return null;
        }
        // The array is recycled before the value is returned.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.clever);
        if (a == null) {
            return null;
        }
        String fontname = a.getString(R.styleable.clever_typeface);
        a.recycle();
        return fontname;
    }

}
