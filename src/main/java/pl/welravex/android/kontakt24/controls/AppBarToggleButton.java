/*
 * Two-state app bar button that inflates control_appbar_toggle_button and shows either a normal or
 * a selected image and text color, depending on its own flag. When built from XML, attributes from
 * the tvn styleable supply the label, both image resources and the starting state, and setSelected
 * then applies them.
 */
package pl.welravex.android.kontakt24.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.welravex.android.kontakt24.R;

public class AppBarToggleButton extends RelativeLayout {
	private ImageView imageView;
	private RelativeLayout root;
	/**
	 * Holds the state in place of View's own selected flag, since setSelected never calls the
	 * superclass.
	 */
	private boolean isSelected = false;

	private TextView textView;

	/**
	 * -1 means no image was given; setSelected then leaves the current image unchanged.
	 */
	private int imageSource = -1;
	private int imageSelectedSource = -1;

	public AppBarToggleButton(Context context) {
		super(context);
		setClickable(true);
		loadView(context);
	}

	public AppBarToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		// loadView has to run before the attributes are read, because setText and setSelected need
		// textView and imageView.
		loadView(context);

		if(attrs != null) {
			final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.tvn, 0, 0);
			boolean isSelected = attributes.getBoolean(R.styleable.tvn_isSelected, false);
			textView.setText(attributes.getString(R.styleable.tvn_text));
			imageSource = attributes.getResourceId(R.styleable.tvn_imageSource, -1);
			imageSelectedSource = attributes.getResourceId(R.styleable.tvn_imageSelectedSource, -1);
			attributes.recycle();
			// Called after both image ids are read, so the first state already shows the matching
			// image.
			setSelected(isSelected);
		}
	}

	private void loadView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.control_appbar_toggle_button, this);
		root = findViewById(R.id.root);
		imageView = findViewById(R.id.image);
		textView = findViewById(R.id.text);
	}

	@Override
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		if (isSelected) {
			if (imageSelectedSource != -1) { imageView.setImageResource(imageSelectedSource); }
			textView.setTextColor(getResources().getColor(R.color.app_accent_color));
		} else {
			if (imageSource != -1) { imageView.setImageResource(imageSource); }
			textView.setTextColor(getResources().getColor(R.color.appbar_toggle_button_foreground));
		}
	}
	
	@Override
	public boolean isSelected() {
		return isSelected;
	}
}
