/*
 * A card for a featured accommodation. It inflates its layout, then fills in the image, title and
 * price from a FeaturedItem. A click builds a HotelDetailsFragment from the item's accommodation,
 * search request and session id, and hands it to the parent fragment's controller. setParent must
 * be called before the card is clicked, because the click handler dereferences _parentFragment.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.fragments.BaseFragment;
import za.co.cyrivel.bookingapp.fragments.HotelDetailsFragment;
import za.co.cyrivel.bookingapp.servicelib.featured.FeaturedItem;

public class FeaturedAccommodationView extends RelativeLayout
{
	private View _v;
	private Context _context;
	private BaseFragment _parentFragment;
	public FeaturedAccommodationView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_context = context;
		init();
	}
	
	public FeaturedAccommodationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_context = context;
		init();
	}
	
	public FeaturedAccommodationView(Context context)
	{
		super(context);
		_context = context;
		init();
	}
	
	public void setParent(BaseFragment parent) { _parentFragment = parent; }
	
	private void init()	{	

		LayoutInflater inflater = LayoutInflater.from(_context);
		
		// Attaching to this returns this layout, so later lookups on _v search the card's own
		// children.
		_v = inflater.inflate(R.layout.view_featured_accommodation_item, this, true);
	}
	
	public void setFeaturedItemData(final FeaturedItem item)
	{
		SmartImageView imgMainImage = (SmartImageView)_v.findViewById(R.id.img_featured_item_main);
		TextView lblTitle = (TextView)_v.findViewById(R.id.lbl_featured_item_name);
		TextView lblSpecial = (TextView)_v.findViewById(R.id.lbl_featured_item_ribbon_special);
		
		imgMainImage.setImageUrl(item.ImageUrl);
		lblTitle.setText(item.Title);
		// The price is appended as-is, for example a Price of 850 shows "From R850".
		lblSpecial.setText("From R" + item.Price);		
		
		RelativeLayout mainContainer = (RelativeLayout)_v.findViewById(R.id.container_featured_item);
		
		mainContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The item is captured as final, so each card opens details for the item it was
				// last bound to.
				HotelDetailsFragment hdf = new HotelDetailsFragment(item.accommodationItem, item.searchRequest, item.SessionId);
				// The controller and context are set on the new fragment before it is handed to
				// updateContentFragment.
				hdf.setController(_parentFragment.getFragmentController());
				hdf.setContext(_parentFragment.getActivity());
				
				_parentFragment.getFragmentController().updateContentFragment(hdf, true);
				
			}
		});
	}
}
