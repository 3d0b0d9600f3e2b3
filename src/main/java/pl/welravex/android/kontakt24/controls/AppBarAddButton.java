/*
 * App bar button that inflates control_appbar_add_button into itself and marks itself clickable;
 * the code and XML constructors run the same steps.
 */
package pl.welravex.android.kontakt24.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import pl.welravex.android.kontakt24.R;

public class AppBarAddButton extends RelativeLayout {

	public AppBarAddButton(Context context) {
		super(context);
		// Using this as the root adds the layout's children directly inside this RelativeLayout.
		LayoutInflater.from(context).inflate(R.layout.control_appbar_add_button, this);
		setClickable(true);
	}
	
	public AppBarAddButton(Context context, AttributeSet attrs) {
		super(context, attrs);		
		LayoutInflater.from(context).inflate(R.layout.control_appbar_add_button, this);	
		setClickable(true);
	}
}
