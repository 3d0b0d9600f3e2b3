/*
 * Image view that sizes itself from its drawable's aspect ratio. One side takes the size offered
 * by the parent and the other side is scaled to match. The adjustableDimension attribute from the
 * View styleable chooses which side is fixed. Only the XML constructor exists.
 */
package pl.welravex.android.kontakt24.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import pl.welravex.android.kontakt24.R;

public class DynamicImageView extends AppCompatImageView {
    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(attrs != null) {
            final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.View, 0, 0);
            // A missing attribute gives 0, the same as the field's default.
            _adjustableDimension = attributes.getInt(R.styleable.View_adjustableDimension, 0);
            attributes.recycle();
        }
    }

    // 0: height follows the width, otherwise width follows the height
    private int _adjustableDimension = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();

        if(drawable != null){
            int measuredWidth;
            int measuredHeight;

            if(_adjustableDimension == 0) {
                // The MeasureSpec mode is ignored, so the offered size is used as is in every
                // mode.
                measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                // An offered width of 300 and a 400x200 drawable give a height of
                // ceil(300*200/400) = 150, and ceil rounds any fraction up.
                measuredHeight = (int) Math.ceil(((float) measuredWidth * drawable.getIntrinsicHeight()) / drawable.getIntrinsicWidth());
            }
            else {
                measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
                measuredWidth = (int) Math.ceil(((float) measuredHeight * drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight());
            }

            setMeasuredDimension(measuredWidth, measuredHeight);
        }
        else{
            // Without a drawable, the normal ImageView measuring applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
