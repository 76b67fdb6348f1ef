package za.co.cyrivel.bookingapp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;

import za.co.cyrivel.bookingapp.R;

/**
 * NewApi is suppressed because the API 14 calls below are guarded by SDK_INT checks.
 */
@SuppressLint("NewApi")
public class ActionMenuTextItemView extends LinearLayout implements View.OnClickListener
{	
	/**
	 * Represents the menu item that corresponds to this view.
	 */
	private MenuItem mItem;

	/**
	 * Represents the target that corresponds to this view.
	 */
	private Object mTarget;

	/**
	 * Represents the image button, a child of this view.
	 */
	private ImageButton mImageButton;

	/**
	 * Initialises this object for the given menu item.
	 * 
	 * @param item The menu item.
	 * @param target The target.
	 */
	public void initialise(MenuItem item, Object target)
	{
		// Call this only after inflation, because setIcon uses mImageButton, which onFinishInflate
		// assigns.
		mItem = item;
		mTarget = target;
		
		setIcon(mItem.getIcon());
		setTitle(mItem.getTitle());
	}
	
	/**
	 * Overrides parent constructor.
	 * 
	 * @param context The context.
	 * @param attrs The attribute set.
	 */
	public ActionMenuTextItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Overrides parent constructor.
	 * 
	 * @param context The context.
	 * @param attrs The attribute set.
	 * @param defStyle The style.
	 */
	public ActionMenuTextItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Overrides parent method.
	 */
	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();
		// The layout must contain abs__iconButton, or the next line throws NullPointerException.
		mImageButton = (ImageButton) findViewById(R.id.abs__iconButton);
		mImageButton.setOnClickListener(this);
		// The button and the row both send clicks to onClick, so tapping either area fires the
		// item.
		setOnClickListener(this);
	}

	/**
	 * Overrides parent method.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{		
		super.setEnabled(enabled);
		// Before inflation mImageButton is null, so this throws.
		mImageButton.setEnabled(enabled);
	}

	/**
	 * Sets the icon of this view.
	 * 
	 * @param icon The icon.
	 */
	public void setIcon(Drawable icon)
	{
		if (icon != null)
		{
			mImageButton.setImageDrawable(icon);
		}
		else
		{
			// A null icon clears any image shown earlier.
			mImageButton.setImageDrawable(null);
		}
	}

	/**
	 * Sets the title -- not used.
	 * 
	 * @param title The title.
	 */
	public void setTitle(CharSequence title)
	{
		
	}

	/**
	 * Overrides parent method.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
	{
		// Returning true marks the event as handled, so children are not asked to add their text.
		onPopulateAccessibilityEvent(event);
		return true;
	}

	/**
	 * Overrides parent method.
	 */
	@Override
	public void onPopulateAccessibilityEvent(AccessibilityEvent event)
	{
		// View has onPopulateAccessibilityEvent only from API 14; earlier versions skip the super
		// call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			super.onPopulateAccessibilityEvent(event);

		CharSequence cdesc = getContentDescription();

		// Only a non-empty content description is announced.
		if (!TextUtils.isEmpty(cdesc))
			event.getText().add(cdesc);
	}

	/**
	 * Overrides parent method.
	 */
	@Override
	public boolean dispatchHoverEvent(MotionEvent event)
	{
		// Below API 14, hover is always reported as unhandled.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? onHoverEvent(event) : false;
	}

	/**
	 * Overrides parent method.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int minWidth = 0;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int oldMeasuredWidth = getMeasuredWidth();
		int newWidth = widthMode == MeasureSpec.AT_MOST ? Math.min(widthSize, minWidth) : minWidth;

		if (widthMode != MeasureSpec.EXACTLY && minWidth > 0 && oldMeasuredWidth < newWidth) 
		{
			// Remeasure at exactly the minimum width.
			super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),heightMeasureSpec);
		} 
	}

	/**
	 * Propagate the click to the respective target.
	 * 
	 * @param view The view that has been clicked.
	 */
	@Override
	public void onClick(View view) 
	{
		// A null target ignores the click. Any type other than those listed throws.
		if (mTarget != null)
		{
			// Try to find the menu item on an activity.
			if (mTarget instanceof SherlockActivity)
			{
				((SherlockActivity) mTarget).onOptionsItemSelected(mItem);
			}
			else if (mTarget instanceof SherlockFragmentActivity)
			{
				((SherlockFragmentActivity) mTarget).onOptionsItemSelected(mItem);
			}
			else if (mTarget instanceof SherlockListActivity)
			{
				((SherlockListActivity) mTarget).onOptionsItemSelected(mItem);
			}
			// Try to find the menu item on a fragment.
			else if (mTarget instanceof SherlockListFragment)
			{
				((SherlockListFragment) mTarget).onOptionsItemSelected(mItem);
			}			
			else if (mTarget instanceof SherlockFragment)
			{
				((SherlockFragment) mTarget).onOptionsItemSelected(mItem);
			}
			else
			{
				// This is a programming error -- unsupported target type.
				throw new IllegalArgumentException("Target must be a sherlock activity or fragment.");
			}
		}
	}
}
