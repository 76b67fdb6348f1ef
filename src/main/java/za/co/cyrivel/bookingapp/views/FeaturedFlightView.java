/*
 * A card for a featured flight destination. ImageUrl here holds a drawable resource id written as
 * a decimal string, not a URL. A click builds a one-way flight search for one passenger to the
 * item's airport, departing now, and opens it in a FlightSearchFragment through the parent
 * fragment's controller. setParent must be called before a click.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import java.util.Date;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.fragments.BaseFragment;
import za.co.cyrivel.bookingapp.fragments.FlightSearchFragment;
import za.co.cyrivel.bookingapp.servicelib.featured.FeaturedItem;
import za.co.cyrivel.bookingapp.servicelib.flights.FlightSearchRequest;

public class FeaturedFlightView extends RelativeLayout
{
	private View _v;
	private Context _context;
	private BaseFragment _parentFragment;
	
	public FeaturedFlightView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_context = context;
		init();
	}
	
	public FeaturedFlightView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_context = context;
		init();
	}
	
	public FeaturedFlightView(Context context)
	{
		super(context);
		_context = context;
		init();
	}
	
	public void setParent(BaseFragment parent) { _parentFragment = parent; }
	
	private void init()
	{
		LayoutInflater inflater = LayoutInflater.from(_context);
		_v = inflater.inflate(R.layout.view_featured_flight_item, this, true);
	}
	
	public void setFeaturedItemData(final FeaturedItem item)
	{
		SmartImageView imgMainImage = (SmartImageView)_v.findViewById(R.id.img_featured_item_main);
		TextView lblTitle = (TextView)_v.findViewById(R.id.lbl_featured_item_name);
		
		// An empty ImageUrl skips the whole block: no image, no title and no click listener are
		// set. A null ImageUrl throws here.
		if (!item.ImageUrl.equals(""))
		{
			// Integer.parseInt throws NumberFormatException for anything that is not a decimal
			// integer, for example a real URL.
			imgMainImage.setImageResource(Integer.parseInt(item.ImageUrl));
			
			lblTitle.setText(item.Title);					
	
			RelativeLayout mainContainer = (RelativeLayout)_v.findViewById(R.id.container_featured_item);
			
			mainContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					FlightSearchRequest fsr = new FlightSearchRequest();
					fsr.ArrivingAirport = item.airportItem;
					fsr.isReturn = false;
					// new Date() is taken when the card is clicked, so the departure is the moment
					// of the click, not when the card was bound.
					fsr.DepartingDate = new Date();
					fsr.numPassengers = 1;
							
					FlightSearchFragment frag = new FlightSearchFragment();
					// The controller is set before the request, and both are set before the
					// fragment is shown.
					frag.setController(_parentFragment.getFragmentController());
					frag.setFlightSearchRequest(fsr);
					
					_parentFragment.getFragmentController().updateContentFragment(frag, true);
					
				}
			});	
		}
	}
	
}
