/*
 * Common base for the app's fragments, holding the inflated root view and the IFragmentController
 * that subclasses use for the action bar, tab bar and navigation. Once the activity is created it
 * records an analytics view named after the concrete class, except for MenuFragment. It then turns
 * on up navigation and puts an info icon on the tab bar that opens InfoFragment. setTitle and
 * setCustomTitle fill the action bar, and both need a controller set through setController.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.classes.AnalyticsWrapper;
import za.co.cyrivel.bookingapp.interfaces.IFragmentController;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

public class BaseFragment extends SherlockFragment {
	protected View _v;
    protected IFragmentController _fragController; 
    protected boolean _hasStopped = false; 
    protected boolean _hasAttachedController = false; 
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    public void setActivityStopped() {
    	_hasStopped = true; 
    }
    
    @Override
    public void onStop()
    {
    	Functions.writeLog("STOPPING", "STOPPING FRAGMENT");
    	super.onStop();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	
    	super.onActivityCreated(savedInstanceState);
    	
    	// The name compared is that of the concrete subclass, so analytics sees names such as
    	// "CarBranchPickerFragment".
    	if ( !getClass().getSimpleName().equals("MenuFragment") ) {
    		AnalyticsWrapper.recordView(getActivity(), getClass().getSimpleName());
		}        
        
       if ( _fragController != null )
       {
	    	 _fragController.getSherlockActionBar().setDisplayShowTitleEnabled(false);
	    	_fragController.getSherlockActionBar().setDisplayShowHomeEnabled(true); 
			_fragController.getSherlockActionBar().setHomeButtonEnabled(true); 
			_fragController.getSherlockActionBar().setDisplayHomeAsUpEnabled(true);
			
			// The new InfoFragment gets the same controller before it is shown, so it can drive
			// the action bar and tab bar too.
			_fragController.getTabBar().setRightIcon(R.drawable.ico_tab_bar_info, new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
						InfoFragment frag = new InfoFragment();
						frag.setController(_fragController);
						_fragController.updateContentFragment(frag, true);
				}
			});
       }
    }
    
    public void setController(IFragmentController controller)
    {
    	// A null controller is ignored and leaves any earlier one in place; a non-null one also
    	// has back-press handling switched on.
    	if ( controller != null )
    	{
    		_fragController = controller;
			_fragController.setBackPressedEnabled(true);
    	}
    }
    
    public IFragmentController getFragmentController()
    {
    	return _fragController;
    }
    
    public void setTitle()
    {
    	if ( _fragController != null )
    	{
		   // Looks up a string resource named "title_" plus the class name, such as
		   // title_AirportPickerFragment; getIdentifier returns 0 when none exists, and then the
		   // current title text is kept.
		   int id = getResources().getIdentifier("title_" + getClass().getSimpleName(), "string", getActivity().getPackageName());
		   
		   _fragController.getSherlockActionBar().setDisplayShowCustomEnabled(false);
		   _fragController.getSherlockActionBar().setDisplayShowTitleEnabled(true);
		   
		   if ( id > 0 ) {
				_fragController.getSherlockActionBar().setTitle(id);
		   } 
    	}
    }
    
    public void setCustomTitle(String text)
    {
    	SpannableString spannableTitle = new SpannableString( text ); 
    	// text must contain a line break. For "Flights\nJNB to CPT" the break is at index 7, so
    	// [0,7) gets the top style and [7,18), starting with the break, gets the bottom style.
    	spannableTitle.setSpan(new TextAppearanceSpan(getActivity(), R.style.TextView_ActionBar_DoubleLine_Top), 0, text.indexOf("\n"), 0);
    	spannableTitle.setSpan(new TextAppearanceSpan(getActivity(), R.style.TextView_ActionBar_DoubleLine_Bottom), text.indexOf("\n"), text.length(),0);
    	
    	TextView tv = new TextView(getActivity());
        tv.setText(spannableTitle);
        tv.setMaxLines(2);
        tv.setEllipsize(TextUtils.TruncateAt.END);

       _fragController.getSherlockActionBar().setCustomView(tv);
       _fragController.getSherlockActionBar().setDisplayShowCustomEnabled(true);
       _fragController.getSherlockActionBar().setDisplayShowTitleEnabled(false);
    }
}
