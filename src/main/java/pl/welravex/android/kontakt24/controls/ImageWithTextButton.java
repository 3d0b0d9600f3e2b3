/*
 * Custom clickable view that shows a text label with one image placed left, right, above or below
 * it, styled from XML attributes or from setters. The inflated layout holds four arrangements,
 * each with its own image container, image view and text view. Text, color, font and size go to
 * all four text views, while an image call shows one container and hides the other three.
 * Background color, text color and image resource are each kept for three states (idle, pressed,
 * selected), and setPressed and setSelected pick which set to apply. Pressed wins over selected,
 * and the selected look is used only when isSelectable is true.
 */
package pl.welravex.android.kontakt24.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.utils.FontManager;
import pl.welravex.android.kontakt24.utils.Utils;

public class ImageWithTextButton extends RelativeLayout
{
	/**
	 * Container from the inflated layout; background colors are painted on it rather than on this
	 * view.
	 */
	private RelativeLayout root;
	private View imageLeftContainer;
	private View imageRightContainer;
	private View imageTopContainer;
	private View imageBottomContainer;
	private ImageView imageViewLeft;
	private ImageView imageViewRight;
	private ImageView imageViewTop;
	private ImageView imageViewBottom;
	private TextView textViewLeft;
	private TextView textViewRight;
	private TextView textViewTop;
	private TextView textViewBottom;

	/**
	 * Arrangement last passed to a successful setImageResource or setImageUrl call, reused by
	 * setPressed and setSelected to swap the image in place; it stays null until such a call
	 * succeeds.
	 */
	private ImagePosition imagePosition;
	/**
	 * Own selection flag, reported by the overridden isSelected; the View's built-in selected
	 * state is not updated.
	 */
	private boolean isSelected = false;
	private boolean isSelectable = false;
	private int backgroundColor = Color.DKGRAY;
	private int backgroundPressedColor = Color.DKGRAY;
	private int backgroundSelectedColor = Color.DKGRAY;
	private int textColor = Color.WHITE;
	private int textPressedColor = Color.WHITE;
	private int textSelectedColor = Color.WHITE;
	/**
	 * -1 means no image: setImageResource returns without changes for it, so a missing pressed or
	 * selected image leaves the current one on screen.
	 */
	private int imageSourceId = -1;
	private int imagePressedSourceId = -1;
	private int imageSelectedSourceId = -1;

	/**
	 * Chooses which of the three color fields the color setters write to.
	 */
	public enum State
	{
		IDLE,
		PRESSED,
		SELECTED
	}

	public enum ImagePosition
	{
		LEFT,
		RIGHT,
		TOP,
		BOTTOM
	}

	public ImageWithTextButton(Context context)
	{
		super(context);

		// Being clickable makes the framework call setPressed on touch, which drives the pressed
		// look; focus goes to this view before its children.
		setClickable(true);
		setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

		// Must run before any setter, since every setter dereferences the views this looks up.
		loadView(context);
	}

	public ImageWithTextButton(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);

		setClickable(true);
		setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

		loadView(context);

		if (attributeSet != null)
		{
			final TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.tvn, 0, 0);
			isSelectable = typedArray.getBoolean(R.styleable.tvn_isSelectable, false);
			final String text = typedArray.getString(R.styleable.tvn_text);
			textColor = typedArray.getColor(R.styleable.tvn_textColor, Color.WHITE);
			textPressedColor = typedArray.getColor(R.styleable.tvn_textPressedColor, Color.WHITE);
			textSelectedColor = typedArray.getColor(R.styleable.tvn_textSelectedColor, Color.WHITE);
			final String fontName = typedArray.getString(R.styleable.tvn_typeface);
			// getDimension returns pixels, already converted from the unit written in XML, so the
			// fallback 12 means 12 px.
			final float textSize = typedArray.getDimension(R.styleable.tvn_fontSize, 12);
			imageSourceId = typedArray.getResourceId(R.styleable.tvn_imageSource, -1);
			imagePressedSourceId = typedArray.getResourceId(R.styleable.tvn_imagePressedSource, -1);
			imageSelectedSourceId = typedArray.getResourceId(R.styleable.tvn_imageSelectedSource, -1);
			// Values 0 to 3 map to LEFT, RIGHT, TOP and BOTTOM in the switch below; any other
			// value shows no image and leaves imagePosition null.
			final int imagePos = typedArray.getInt(R.styleable.tvn_imagePosition, 0);
			final float imageWidth = typedArray.getDimension(R.styleable.tvn_imageWidth, 0);
			final float imageHeight = typedArray.getDimension(R.styleable.tvn_imageHeight, 0);
			final float spacing = typedArray.getDimension(R.styleable.tvn_spacing, 0);
			backgroundColor = typedArray.getColor(R.styleable.tvn_backgroundColor, Color.DKGRAY);
			backgroundPressedColor = typedArray.getColor(R.styleable.tvn_backgroundPressedColor, Color.DKGRAY);
			backgroundSelectedColor = typedArray.getColor(R.styleable.tvn_backgroundSelectedColor, Color.DKGRAY);

			// Idle background applied directly, since isSelected is still false at this point.
			root.setBackgroundColor(backgroundColor);

			setText(text);
			// Writes to the four text views directly, without going through the per-state logic of
			// setTextColor.
			updateTextColor(textColor);
			setFont(fontName);
			setFontSize(textSize);

			switch (imagePos)
			{
				case 0:
					setImageResource(imageSourceId, ImagePosition.LEFT);
					break;

				case 1:
					setImageResource(imageSourceId, ImagePosition.RIGHT);
					break;

				case 2:
					setImageResource(imageSourceId, ImagePosition.TOP);
					break;

				case 3:
					setImageResource(imageSourceId, ImagePosition.BOTTOM);
					break;
			}

			// Size and spacing are applied to all four image views, so a later change of position
			// keeps them.
			setImageWidth(imageWidth);
			setImageHeight(imageHeight);
			setSpacing(spacing);

			typedArray.recycle();
		}
	}

	private void loadView(Context context)
	{
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates with this view as parent, attaching the layout's views as children so the
		// findViewById calls below can reach them.
		inflater.inflate(R.layout.control_image_with_text_button, this);
		root = findViewById(R.id.root);
		imageLeftContainer = findViewById(R.id.imageLeftContainer);
		imageRightContainer = findViewById(R.id.imageRightContainer);
		imageTopContainer = findViewById(R.id.imageTopContainer);
		imageBottomContainer = findViewById(R.id.imageBottomContainer);
		imageViewLeft = findViewById(R.id.imageLeft);
		imageViewRight = findViewById(R.id.imageRight);
		imageViewTop = findViewById(R.id.imageTop);
		imageViewBottom = findViewById(R.id.imageBottom);
		textViewLeft = findViewById(R.id.textLeft);
		textViewRight = findViewById(R.id.textRight);
		textViewTop = findViewById(R.id.textTop);
		textViewBottom = findViewById(R.id.textBottom);
	}

	/**
	 * The same text goes to all four text views, so whichever arrangement is visible already shows
	 * it.
	 */
	public void setText(String text)
	{
		textViewLeft.setText(text);
		textViewRight.setText(text);
		textViewTop.setText(text);
		textViewBottom.setText(text);
	}

	/**
	 * Stores the color for one state and repaints only when that state is the one shown. For IDLE,
	 * -1 is ignored and repainting waits while the view is selected. PRESSED is only stored and
	 * appears at the next setPressed(true). SELECTED repaints at once when the view is selected.
	 */
	public void setTextColor(int textColor, State state)
	{
		switch (state)
		{
			case IDLE:
				if (textColor != -1)
				{
					this.textColor = textColor;
					if (!isSelected)
					{
						updateTextColor(this.textColor);
					}
				}
				break;

			case PRESSED:
				this.textPressedColor = textColor;
				break;

			case SELECTED:
				this.textSelectedColor = textColor;
				if (isSelected)
				{
					updateTextColor(this.textSelectedColor);
				}
				break;
		}
	}

	private void updateTextColor(int textColor)
	{
		textViewLeft.setTextColor(textColor);
		textViewRight.setTextColor(textColor);
		textViewTop.setTextColor(textColor);
		textViewBottom.setTextColor(textColor);
	}

	/**
	 * Skipped in the layout editor preview, where isInEditMode() is true, so the views keep their
	 * default typeface there.
	 */
	public void setFont(String fontName)
	{
		if (this.isInEditMode())
		{
			return;
		}

		FontManager.getInstance().setFont(textViewLeft, fontName);
		FontManager.getInstance().setFont(textViewRight, fontName);
		FontManager.getInstance().setFont(textViewTop, fontName);
		FontManager.getInstance().setFont(textViewBottom, fontName);
	}

	/**
	 * Size is in pixels, matching what getDimension returned in the constructor; passing it as sp
	 * would scale it a second time.
	 */
	public void setFontSize(float fontSize)
	{
		textViewLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		textViewRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		textViewTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		textViewBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
	}

	/**
	 * Dispatches to one of four helpers that set the image and show only the matching container. A
	 * -1 id returns early, leaving the image, the visibility and imagePosition as they were.
	 */
	public void setImageResource(int imageResId, ImagePosition imagePosition)
	{
		if (imageResId == -1)
		{
			return;
		}

		switch (imagePosition)
		{
			case LEFT:
				setImageLeftResource(imageResId);
				break;

			case RIGHT:
				setImageRightResource(imageResId);
				break;

			case TOP:
				setImageTopResource(imageResId);
				break;

			case BOTTOM:
				setImageBottomResource(imageResId);
				break;
		}

		this.imagePosition = imagePosition;
	}

	/**
	 * Shows the left container and hides the other three, so only one image arrangement is
	 * visible; the three helpers below follow the same pattern.
	 */
	private void setImageLeftResource(int imageResId)
	{
		imageViewLeft.setImageResource(imageResId);
		imageLeftContainer.setVisibility(View.VISIBLE);
		imageRightContainer.setVisibility(View.GONE);
		imageTopContainer.setVisibility(View.GONE);
		imageBottomContainer.setVisibility(View.GONE);
	}

	private void setImageRightResource(int imageResId)
	{
		imageViewRight.setImageResource(imageResId);
		imageRightContainer.setVisibility(View.VISIBLE);
		imageLeftContainer.setVisibility(View.GONE);
		imageTopContainer.setVisibility(View.GONE);
		imageBottomContainer.setVisibility(View.GONE);
	}

	private void setImageTopResource(int imageResId)
	{
		imageViewTop.setImageResource(imageResId);
		imageTopContainer.setVisibility(View.VISIBLE);
		imageLeftContainer.setVisibility(View.GONE);
		imageRightContainer.setVisibility(View.GONE);
		imageBottomContainer.setVisibility(View.GONE);
	}

	private void setImageBottomResource(int imageResId)
	{
		imageViewBottom.setImageResource(imageResId);
		imageBottomContainer.setVisibility(View.VISIBLE);
		imageLeftContainer.setVisibility(View.GONE);
		imageRightContainer.setVisibility(View.GONE);
		imageTopContainer.setVisibility(View.GONE);
	}

	/**
	 * Mirrors setImageResource, but loads a remote image with Picasso and ignores null or empty
	 * URLs. The image arrives asynchronously, while the container switch happens at once.
	 */
	public void setImageUrl(String imageUrl, ImagePosition imagePosition)
	{
		if (Utils.isNullOrEmpty(imageUrl))
		{
			return;
		}

		switch (imagePosition)
		{
			case LEFT:
				setImageLeftUrl(imageUrl);
				break;

			case RIGHT:
				setImageRightUrl(imageUrl);
				break;

			case TOP:
				setImageTopUrl(imageUrl);
				break;

			case BOTTOM:
				setImageBottomUrl(imageUrl);
				break;
		}

		this.imagePosition = imagePosition;
	}

	private void setImageLeftUrl(String imageUrl)
	{
		Picasso.get().load(imageUrl).into(imageViewLeft);
		imageLeftContainer.setVisibility(View.VISIBLE);
		imageRightContainer.setVisibility(View.GONE);
		imageTopContainer.setVisibility(View.GONE);
		imageBottomContainer.setVisibility(View.GONE);
	}

	private void setImageRightUrl(String imageUrl)
	{
		Picasso.get().load(imageUrl).into(imageViewRight);
		imageRightContainer.setVisibility(View.VISIBLE);
		imageLeftContainer.setVisibility(View.GONE);
		imageTopContainer.setVisibility(View.GONE);
		imageBottomContainer.setVisibility(View.GONE);
	}

	private void setImageTopUrl(String imageUrl)
	{
		Picasso.get().load(imageUrl).into(imageViewTop);
		imageTopContainer.setVisibility(View.VISIBLE);
		imageLeftContainer.setVisibility(View.GONE);
		imageRightContainer.setVisibility(View.GONE);
		imageBottomContainer.setVisibility(View.GONE);
	}

	private void setImageBottomUrl(String imageUrl)
	{
		Picasso.get().load(imageUrl).into(imageViewBottom);
		imageBottomContainer.setVisibility(View.VISIBLE);
		imageLeftContainer.setVisibility(View.GONE);
		imageRightContainer.setVisibility(View.GONE);
		imageTopContainer.setVisibility(View.GONE);
	}

	/**
	 * Each image view's layout params are cast to LinearLayout.LayoutParams, so every image view
	 * must sit directly inside a LinearLayout. The float is truncated, so 24.7 becomes 24 px.
	 */
	public void setImageWidth(float imageWidth)
	{
		final LinearLayout.LayoutParams lpImageLeft = (LinearLayout.LayoutParams)imageViewLeft.getLayoutParams();
		lpImageLeft.width = (int)imageWidth;
		imageViewLeft.setLayoutParams(lpImageLeft);

		final LinearLayout.LayoutParams lpImageRight = (LinearLayout.LayoutParams)imageViewRight.getLayoutParams();
		lpImageRight.width = (int)imageWidth;
		imageViewRight.setLayoutParams(lpImageRight);

		final LinearLayout.LayoutParams lpImageTop = (LinearLayout.LayoutParams)imageViewTop.getLayoutParams();
		lpImageTop.width = (int)imageWidth;
		imageViewTop.setLayoutParams(lpImageTop);

		final LinearLayout.LayoutParams lpImageBottom = (LinearLayout.LayoutParams)imageViewBottom.getLayoutParams();
		lpImageBottom.width = (int)imageWidth;
		imageViewBottom.setLayoutParams(lpImageBottom);
	}

	public void setImageHeight(float imageHeight)
	{
		final LinearLayout.LayoutParams lpImageLeft = (LinearLayout.LayoutParams)imageViewLeft.getLayoutParams();
		lpImageLeft.height = (int)imageHeight;
		imageViewLeft.setLayoutParams(lpImageLeft);

		final LinearLayout.LayoutParams lpImageRight = (LinearLayout.LayoutParams)imageViewRight.getLayoutParams();
		lpImageRight.height = (int)imageHeight;
		imageViewRight.setLayoutParams(lpImageRight);

		final LinearLayout.LayoutParams lpImageTop = (LinearLayout.LayoutParams)imageViewTop.getLayoutParams();
		lpImageTop.height = (int)imageHeight;
		imageViewTop.setLayoutParams(lpImageTop);

		final LinearLayout.LayoutParams lpImageBottom = (LinearLayout.LayoutParams)imageViewBottom.getLayoutParams();
		lpImageBottom.height = (int)imageHeight;
		imageViewBottom.setLayoutParams(lpImageBottom);
	}

	/**
	 * Puts the gap only on the side facing the text and resets the other margins to 0. For
	 * example, spacing 8 gives the left image an 8 px right margin and the top image an 8 px
	 * bottom margin.
	 */
	public void setSpacing(float spacing)
	{
		final LinearLayout.LayoutParams lpImageLeft = (LinearLayout.LayoutParams)imageViewLeft.getLayoutParams();
		lpImageLeft.setMargins(0, 0, (int)spacing, 0);
		imageViewLeft.setLayoutParams(lpImageLeft);

		final LinearLayout.LayoutParams lpImageRight = (LinearLayout.LayoutParams)imageViewRight.getLayoutParams();
		lpImageRight.setMargins((int)spacing, 0, 0, 0);
		imageViewRight.setLayoutParams(lpImageRight);

		final LinearLayout.LayoutParams lpImageTop = (LinearLayout.LayoutParams)imageViewTop.getLayoutParams();
		lpImageTop.setMargins(0, 0, 0, (int)spacing);
		imageViewTop.setLayoutParams(lpImageTop);

		final LinearLayout.LayoutParams lpImageBottom = (LinearLayout.LayoutParams)imageViewBottom.getLayoutParams();
		lpImageBottom.setMargins(0, (int)spacing, 0, 0);
		imageViewBottom.setLayoutParams(lpImageBottom);
	}

	/**
	 * Follows the same per-state rules as setTextColor, applied to the root background.
	 */
	public void setBackgroundColor(int backgroundColor, State state)
	{
		switch (state)
		{
			case IDLE:
				if (backgroundColor != -1)
				{
					this.backgroundColor = backgroundColor;
					if (!isSelected)
					{
						updateBackgroundColor(this.backgroundColor);
					}
				}
				break;

			case PRESSED:
				this.backgroundPressedColor = backgroundColor;
				break;

			case SELECTED:
				this.backgroundSelectedColor = backgroundColor;
				if (isSelected)
				{
					updateBackgroundColor(this.backgroundSelectedColor);
				}
				break;
		}
	}

	private void updateBackgroundColor(int backgroundColor)
	{
		root.setBackgroundColor(backgroundColor);
	}

	/**
	 * Reports this class's flag, because setSelected below does not pass the value to the
	 * superclass.
	 */
	@Override
	public boolean isSelected()
	{
		return isSelected;
	}

	@Override
	public void setPressed(boolean pressed)
	{
		// Keeps the framework's pressed state in step before the look is changed.
		super.setPressed(pressed);

		// The pressed look wins. On release the view returns to the selected look if it is both
		// selected and selectable, and otherwise to idle. For example, a selectable, selected
		// button shows pressed colors while held and selected colors after release.
		if (pressed)
		{
			updateBackgroundColor(backgroundPressedColor);
			setImageResource(imagePressedSourceId, imagePosition);
			updateTextColor(textPressedColor);
		}
		else if (isSelected && isSelectable)
		{
			updateBackgroundColor(backgroundSelectedColor);
			setImageResource(imageSelectedSourceId, imagePosition);
			updateTextColor(textSelectedColor);
		}
		else
		{
			updateBackgroundColor(backgroundColor);
			setImageResource(imageSourceId, imagePosition);
			updateTextColor(textColor);
		}
	}

	@Override
	public void setSelected(boolean selected)
	{
		// The flag is stored even when the view is not selectable, so after setSelectable(true)
		// the next release or setSelected call can show the selected look.
		isSelected = selected;

		if (isSelected && isSelectable)
		{
			updateBackgroundColor(backgroundSelectedColor);
			setImageResource(imageSelectedSourceId, imagePosition);
			updateTextColor(textSelectedColor);
		}
		else
		{
			updateBackgroundColor(backgroundColor);
			setImageResource(imageSourceId, imagePosition);
			updateTextColor(textColor);
		}
	}

	/**
	 * Does not repaint; the change shows on the next setSelected or setPressed call.
	 */
	public void setSelectable(boolean selectable)
	{
		isSelectable = selectable;
	}

	public boolean isSelectable()
	{
		return isSelectable;
	}
}
