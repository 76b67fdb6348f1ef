/*
 * Shows car-hire rate options as list rows, one per ChargeItem, using a recycled layout with a
 * ViewHolder. Each row shows the vehicle group description, the standard cover amount after an R
 * prefix, and a free-kilometre note when there is one. Rows with the lowest standard cover also
 * get a best-price ribbon and a coloured price. A null rate list counts as empty.
 */
package za.co.cyrivel.bookingapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.carhire.AvailabilityResponse.ChargeItem;
import za.co.cyrivel.bookingapp.views.ExtendedSmartImageView;

public class CarhireAvailibilityAdapter extends BaseAdapter {

	private Context _context;
	private ArrayList<ChargeItem> _rateItems;
	private LayoutInflater _inflater;
	
	/**
	 * The list is stored as given, not copied.
	 */
	public CarhireAvailibilityAdapter(Context context, ArrayList<ChargeItem> rateItems) {
		_context = context;
		_rateItems = rateItems;
		_inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Compares standard cover only, and every row tied for the lowest value gets the ribbon: with
	 * 450, 450 and 600, both 450 rows are marked.
	 */
	private boolean isBestPrice(ChargeItem item)
	{
		for(ChargeItem ci : _rateItems)
			if(ci.StandardCover < item.StandardCover)
				return false;
		
		return true;
	}
	
	@Override
	public int getCount() {
		return _rateItems != null ? _rateItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return _rateItems != null ? _rateItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once, when the row is inflated, and cached on the tag for
		// recycled rows.
		if(convertView == null) {
			convertView = _inflater.inflate(R.layout.view_carhire_rate_list_item, null);
			holder = new ViewHolder();
			holder.lblItemHeading = (TextView)convertView.findViewById(R.id.lblItemHeading);
            holder.imgItemImage = (ExtendedSmartImageView)convertView.findViewById(R.id.imgItemImage);
            holder.linRatingContainer = (LinearLayout)convertView.findViewById(R.id.container_accommodation_item_star_rating);
            holder.lblDistance = (TextView)convertView.findViewById(R.id.lbl_carhire_rate_item_distance);
            holder.lblPrice = (TextView)convertView.findViewById(R.id.lbl_carhire_rate_item_price);
            holder.lblPriceDescription = (TextView)convertView.findViewById(R.id.lbl_accommodation_item_price_type);
            holder.lblHasPromo = (TextView)convertView.findViewById(R.id.lbl_hotel_item_ribbon_special);
            holder.lblBestPrice = (TextView)convertView.findViewById(R.id.lbl_carhire_rate_item_ribbon_bestprice);
			
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		ChargeItem item = _rateItems.get(position);
		setItemData(item, holder);
		
		return convertView;
	}
	
	private void setItemData(ChargeItem item, ViewHolder holder){

        holder.lblItemHeading.setText(item.VehicleGroupDescription);

        // The amount is appended as it is, after a literal R, with no number formatting.
        holder.lblPrice.setText("R" + item.StandardCover);

        // Every row shows the same logo drawable.
        holder.imgItemImage.setImageResource(R.drawable.logo_budget);
     
        // The label is cleared first so a recycled row doesn't keep the previous item's
        // free-kilometre text when this item has none.
        holder.lblDistance.setText("");
        
        if(item.FreeKMS > 0)
        {
            holder.lblDistance.setText(item.FreeKMS + " Free km's");
        }
        
        // Both branches set the ribbon's visibility and the price colour, so a recycled row never
        // keeps the previous row's best-price look.
        if(isBestPrice(item))
        {
        	holder.lblBestPrice.setVisibility(View.VISIBLE);
        	holder.lblPrice.setTextColor(_context.getResources().getColor(R.color.text_bestprice));
        }
        else
        {
        	holder.lblBestPrice.setVisibility(View.GONE);
        	holder.lblPrice.setTextColor(Color.BLACK);
        }
	}
	
	public class ViewHolder
    {
		private ExtendedSmartImageView imgItemImage; //THE IMAGE
        private TextView lblItemHeading; // THE HEADING
        private LinearLayout linRatingContainer; // THE CONTAINER OF THE RATING
        private TextView lblDistance; // THE TEXT TO SHOW THE DISTANCE
        private TextView lblPrice; // THE TEXT CONTAINING THE PRICE
        private TextView lblPriceDescription; // THE TEXT OF WHAT THE PRICE IS FOR
        private TextView lblBestPrice; // THE RIBBON OF BEST PRICE
        private TextView lblHasPromo; // THE RIBBON TO NOTIFY THAT THE HOTEL HAS A PROMOTION
    }

}
