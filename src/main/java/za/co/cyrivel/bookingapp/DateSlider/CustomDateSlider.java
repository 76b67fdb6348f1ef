/*
 * A date-picker dialog built on the DateSlider library's DateSlider class. It inflates a
 * caller-supplied layout, wires this app's slider container, title and OK/Cancel buttons, and
 * keeps the title showing the slider's current date. Every constructor funnels into the
 * seven-argument one, which defaults the bounds to null and the minute interval to 1. Once
 * onCreate has run, the time lives in the SliderContainer, and getTime, setTime and both setTitle
 * variants read or write it there. onSaveInstanceState stores that time under "time" so onCreate
 * can restore it after the dialog is recreated.
 */
package za.co.cyrivel.bookingapp.DateSlider;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.googlecode.android.widgets.DateSlider.SliderContainer;

import java.util.Calendar;

import za.co.cyrivel.bookingapp.R;

public class CustomDateSlider extends DateSlider {
    /**
     * Passes the dialog itself and the slider's current time to the listener given to the
     * constructor, if there is one, and closes the dialog either way.
     */
    private View.OnClickListener okButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            
            // call listener if it was setup
            if (onDateSetListener != null) {
                onDateSetListener.onDateSet(CustomDateSlider.this, CustomDateSlider.this.getTime());
            }
            
            // close the slider
            dismiss();
        }
    };
    
    /**
     * Closes the dialog without calling the date-set listener, so the time picked on the sliders
     * is dropped.
     */
    private View.OnClickListener cancelButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	// close the slider
        	dismiss();
        }
    };
    
    /**
     * Rebuilds the title each time the container reports a new time, so the header follows the
     * sliders.
     */
    private SliderContainer.OnTimeChangeListener onTimeChangeListener = new SliderContainer.OnTimeChangeListener() {
        public void onTimeChange(Calendar time) {
            setTitle();
        }
    };
	
    /**
     * Builds an unbounded slider with a minute interval of 1; onCreate skips the null bounds.
     */
    public CustomDateSlider(Context context,
            int layoutID, OnDateSetListener l, Calendar initialTime) {
		this(context, layoutID, l, initialTime, null, null, 1);
    }
    
    public CustomDateSlider(Context context,
            int layoutID, OnDateSetListener l, Calendar initialTime,
            int minInterval) {
        this(context, layoutID, l, initialTime, null, null, minInterval);
    }
    
    public CustomDateSlider(Context context,
            int layoutID, OnDateSetListener l, Calendar initialTime,
            Calendar minTime, Calendar maxTime) {
        this(context, layoutID, l, initialTime, minTime, maxTime, 1);
    }
    
    public CustomDateSlider(Context context,
            int layoutID, OnDateSetListener l, Calendar initialTime,
            Calendar minTime, Calendar maxTime,int minInterval) {
        super(context,	layoutID,l,initialTime,minTime,maxTime,minInterval);
    }
    
	/**
	 * Replaces the library's setup with this app's view ids. In this class mContainer is assigned
	 * here, so getTime and setTime rely on onCreate having run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// check for instance state
        if (savedInstanceState != null) {
            
            // get time
            Calendar c = (Calendar)savedInstanceState.getSerializable("time");
            // A time saved from an earlier instance takes the place of the constructor's initial
            // time; if no time was saved, the original stays.
            if (c != null) mInitialTime = c;
        }
		
		// set content
		setContentView(mLayoutID);
		
		// setup elements
		mTitleText = (TextView)findViewById(R.id.dateSliderTitleText);
		mContainer = (SliderContainer)findViewById(R.id.dateSliderContainer);
		
		// add listener
		mContainer.setOnTimeChangeListener(onTimeChangeListener);
		
		// setup container
		mContainer.setMinuteInterval(minuteInterval);
		// Each bound is applied only when one was given, and only after the start time has been
		// set; the constructors that omit bounds pass null.
		mContainer.setTime(mInitialTime);
		if (minTime != null) mContainer.setMinTime(minTime);
		if (maxTime != null) mContainer.setMaxTime(maxTime);
		
		// setup buttons
		Button okButton = (Button)findViewById(R.id.dateSliderOkButton);
        okButton.setOnClickListener(okButtonClickListener);
        Button cancelButton = (Button)findViewById(R.id.dateSliderCancelButton);
        cancelButton.setOnClickListener(cancelButtonClickListener);
	}
	
	@Override
	public void setTime(Calendar c) {
        mContainer.setTime(c);
	}
	
	@Override
	public Bundle onSaveInstanceState() {
		
		// get data from super
		Bundle savedInstanceState = super.onSaveInstanceState();
		// The super call can return null, so a fresh Bundle makes sure there is always somewhere
		// to store the time.
		if (savedInstanceState == null) savedInstanceState = new Bundle();
		
		// store time
		savedInstanceState.putSerializable("time", getTime());

		return savedInstanceState;
	}
	
	/**
	 * Get the time that the slider is currently set on
	 */
	@Override
    protected Calendar getTime() {
        return mContainer.getTime();
    }
	
	/**
	 * Method used to set the date/time title
	 */
	@Override
    protected void setTitle() {
        if (mTitleText != null) {
            
            // get time
            Calendar c = getTime();
            
            // set the time
            String title = getContext().getString(R.string.dateSliderTitle);
            // A custom title set through setTitle(String) replaces the string resource, unless
            // that title is null or empty.
            if (mTitleTextString != null && !mTitleTextString.equals("")) {
            	title = mTitleTextString;
            }
            
            StringBuilder time = new StringBuilder(title);
            // Appends, after a colon, the day of the month with no padding, the full month name
            // and the year, all three taken from the same Calendar.
            time.append(String.format(": %te %tB %tY", c, c, c));
            mTitleText.setText(time.toString());
        }
    }
	
	/**
	 * Set the title for the slider
	 * 
	 * @param title string
	 */
	@Override
    public void setTitle(String title) {
    	
    	// The title is stored first so that later time changes, which go through setTitle(), keep
    	// showing it.
    	mTitleTextString = title;
    	
        // check if there is a title text object
        if (mTitleText != null) {
            
        	// get time
        	Calendar c = getTime();
        	
        	// set the title
        	StringBuilder time = new StringBuilder(String.valueOf(title));
        	time.append(String.format(": %te %tB %tY", c, c, c));
            mTitleText.setText(time.toString());
        }
    }
}
