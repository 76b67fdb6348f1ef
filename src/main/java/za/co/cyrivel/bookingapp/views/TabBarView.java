/*
 * Inflates a fixed tab-bar layout into itself and drives its parts through visibility and click
 * listeners. The space between the side icons holds either a view placed in the main container or
 * the action-button pair, never both. Each setter for that space first calls removeMainButton,
 * which empties the container and hides the pair. Every icon change goes through setIcon, where a
 * resource id of -1 means hide.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import za.co.cyrivel.bookingapp.R;

/**
 * The bar under the content: an icon on each side and, between them, either one main button or a
 * pair of action buttons (filter and sort).
 */
public class TabBarView extends RelativeLayout
{
	private ImageButton _leftIcon;
	private ImageButton _rightIcon;
	private FrameLayout _mainButtonContainer;
	private LinearLayout _actionButtonsContainer;
	private ImageButton _firstActionButton;
	private ImageButton _secondActionButton;

	public TabBarView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public TabBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public TabBarView(Context context)
	{
		super(context);
		init();
	}

	/**
	 * Shared by all three constructors; the lookups must follow the inflation, or every field
	 * would be null.
	 */
	private void init()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.view_tabbar, this, true);

		_leftIcon = (ImageButton) findViewById(R.id.imagebutton_tabbar_left);
		_rightIcon = (ImageButton) findViewById(R.id.imagebutton_tabbar_right);
		_mainButtonContainer = (FrameLayout) findViewById(R.id.container_tabbar_main);
		_actionButtonsContainer = (LinearLayout) findViewById(R.id.container_tabbar_actions);
		_firstActionButton = (ImageButton) findViewById(R.id.imagebutton_tabbar_action_first);
		_secondActionButton = (ImageButton) findViewById(R.id.imagebutton_tabbar_action_second);
	}

	public void show()
	{
		setVisibility(View.VISIBLE);
	}

	public void hide()
	{
		// GONE rather than INVISIBLE, so the bar takes no space in its parent while hidden.
		setVisibility(View.GONE);
	}

	public void setLeftIcon(int resId, View.OnClickListener listener)
	{
		setIcon(_leftIcon, resId, listener);
	}

	public void removeLeftIcon()
	{
		// Clears the click listener as well as the image, and hides the icon.
		setIcon(_leftIcon, -1, null);
	}

	public void setRightIcon(int resId, View.OnClickListener listener)
	{
		setIcon(_rightIcon, resId, listener);
	}

	public void removeRightIcon()
	{
		setIcon(_rightIcon, -1, null);
	}

	public void setMainButton(View button)
	{
		setMainButton(button, null);
	}

	/**
	 * Replaces the main button, or the action buttons, with this button. A non-null animation is
	 * played on it.
	 */
	public void setMainButton(View button, Animation animation)
	{
		// Clearing first keeps a single child in the container and hides any action buttons shown
		// before.
		removeMainButton();
		// The button fills the container whatever layout params it came with.
		_mainButtonContainer.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		if (animation != null)
			button.startAnimation(animation);
	}

	/**
	 * Clears the space between the icons, whether it holds the main button or the action buttons.
	 */
	public void removeMainButton()
	{
		_mainButtonContainer.removeAllViews();
		_actionButtonsContainer.setVisibility(View.GONE);
	}

	/**
	 * Shows two action buttons in place of the main button. A resource id of -1 leaves that button
	 * out.
	 */
	public void setActionButtons(int firstResId, View.OnClickListener firstListener, int secondResId,
			View.OnClickListener secondListener)
	{
		// The main container is emptied first, so only the action pair shows between the icons.
		removeMainButton();
		setIcon(_firstActionButton, firstResId, firstListener);
		setIcon(_secondActionButton, secondResId, secondListener);
		_actionButtonsContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * A resource id of -1 hides the button.
	 */
	private void setIcon(ImageButton button, int resId, View.OnClickListener listener)
	{
		// The listener is replaced in both branches, so passing null removes the old one.
		button.setOnClickListener(listener);

		if (resId == -1)
		{
			button.setImageDrawable(null);
			// The drawable is dropped as well as hidden, so no old image is left for a later show.
			button.setVisibility(View.GONE);
		}
		else
		{
			button.setImageResource(resId);
			button.setVisibility(View.VISIBLE);
		}
	}
}
