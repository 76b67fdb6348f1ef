/*
 * Feeds accommodation search results to a paging AmazingAdapter list, one row per
 * AccommodationItem in the current search result. The result can come with the constructor or
 * later through setSearchResult, and the count, item and id lookups treat a missing result or
 * results list as empty. Each row reuses an inflated layout through a ViewHolder, clears every
 * field, and then fills in the image, title, price, distance, a five-star rating, and the promo
 * and best-price ribbons from the item. The section and pinned-header hooks are stubbed to one
 * unnamed section, and the next-page hook only writes log lines.
 */
package za.co.cyrivel.bookingapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.classes.ProgressDialog;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationItem;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchRequest;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationSearchResult;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.views.ExtendedSmartImageView;

public class AccommodationSearchAdapter extends AmazingAdapter
{
    private Context _context;
    private AccommodationSearchRequest _request;
    private AccommodationSearchResult _result;
    private LayoutInflater _inflater;
    private ProgressDialog progress;
    /**
     * A value of -1 means no row is highlighted. setSelectedIndex sets it and getAmazingView
     * checks it as each row is drawn.
     */
    private int _selectedIndex = -1;
    /**
     * Only the constructor that takes a result sets this flag; until it is set, isEmpty reports
     * false.
     */
    private boolean hasLoaded = false;
    private ListView _listView;

    // constructors
    public AccommodationSearchAdapter()
    {
    }

    public AccommodationSearchAdapter(Context contenxt, AccommodationSearchRequest searchRequest)
    {
        _context = contenxt;
        _request = searchRequest;
        _result = null;
        _inflater = LayoutInflater.from(_context);
    }

    public AccommodationSearchAdapter(Context contenxt, AccommodationSearchRequest searchRequest, ListView listVIew)
    {
        _context = contenxt;
        _request = searchRequest;
        _result = null;
        _inflater = LayoutInflater.from(_context);
        _listView = listVIew;
    }

    public AccommodationSearchAdapter(Context contenxt, AccommodationSearchRequest searchRequest, AccommodationSearchResult result)
    {
        _context = contenxt;
        _request = searchRequest;
        _inflater = LayoutInflater.from(_context);
        _result = result;
        // The adapter is built with a ready result, so it counts as loaded at once.
        hasLoaded = true;
        notifyDataSetChanged();
    }

    public void setSearchResult(AccommodationSearchResult result)
    {
        _result = result;
        notifyDataSetChanged();
    }

    public AccommodationSearchResult getSearchResult()
    {
        return _result;
    }

    /**
     * Clears the current result's list in place instead of replacing the object, so anything else
     * holding that result sees it emptied too, and getCount returns 0.
     */
    public void updateSearchRequest(AccommodationSearchRequest request)
    {
        _request = request;
        if (_result != null)
        {
            _result.results.clear();
        }
    }

    public void setSelectedIndex(int index)
    {
        _selectedIndex = index;
    }

    // getters
    public AccommodationSearchResult getResult()
    {
        return _result;
    }

    /**
     * Until a result has been loaded, the adapter reports that it is not empty, so an empty view
     * attached to the list stays hidden.
     */
    @Override
    public boolean isEmpty()
    {
        if (hasLoaded)
        {
            return super.isEmpty();
        }
        else
        {
            return false;
        }
    }

    @Override
    public int getCount()
    {
        // A null result or a null results list counts as zero rows.
        return (_result != null && _result.results != null) ? _result.results.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return (_result != null && _result.results != null) ? _result.results.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids are the items' Index values, or 0 when no result is held.
        return (_result != null && _result.results != null) ? _result.results.get(position).Index : 0;
    }

    @Override
    protected void onNextPageRequested(int page)
    {
        Functions.writeLog("HOTEL_SEARCH", "NEXT_PAGE_REQUESTED");
        Functions.writeLog("PAGE_REQUESTED", "Page: " + page);
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {}

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // On first use the row layout is inflated and its child views are cached in a ViewHolder
        // on the tag; recycled rows reuse that holder.
        if (convertView == null)
        {
            convertView = _inflater.inflate(R.layout.view_hotel_list_item, null);
            holder = new ViewHolder();

            holder.lblItemHeading = (TextView) convertView.findViewById(R.id.lblItemHeading);
            holder.imgItemImage = (ExtendedSmartImageView) convertView.findViewById(R.id.imgItemImage);
            holder.linRatingContainer = (LinearLayout) convertView.findViewById(R.id.container_accommodation_item_star_rating);
            holder.lblDistance = (TextView) convertView.findViewById(R.id.lbl_accommodation_item_distance);
            holder.lblPrice = (TextView) convertView.findViewById(R.id.lbl_accommodation_item_price);
            holder.lblPriceDescription = (TextView) convertView.findViewById(R.id.lbl_accommodation_item_price_type);
            holder.lblBestPrice = (TextView) convertView.findViewById(R.id.lbl_hotel_item_ribbon_bestprice);
            holder.lblHasPromo = (TextView) convertView.findViewById(R.id.lbl_hotel_item_ribbon_special);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        if (_selectedIndex >= 0 && _selectedIndex == position)
        {
            convertView.setBackgroundResource(R.drawable.bg_listview_item_selected);
        }
        else
        {
            convertView.setBackgroundResource(R.drawable.bg_listview_item);
        }

        // Every field is reset because setItemData sets the image, distance, promo ribbon and
        // best-price colour only under certain conditions. Without the reset, a recycled row would
        // keep the previous hotel's values.
        holder.imgItemImage.setImage(null);
        holder.lblItemHeading.setText("");
        holder.linRatingContainer.removeAllViews();
        holder.lblDistance.setText("");
        holder.lblPrice.setText("");
        holder.lblPriceDescription.setText("");
        holder.lblBestPrice.setVisibility(View.GONE);
        holder.lblHasPromo.setVisibility(View.GONE);
        holder.lblPrice.setTextColor(Color.BLACK);

        AccommodationItem item = _result.results.get(position);

        setItemData(item, holder);

        return convertView;
    }

    /**
     * Returns true when no item is cheaper, so ties all qualify: with prices 500, 300 and 300,
     * both 300 rows get the ribbon. Each call scans the whole result list.
     */
    private boolean isBestPrice(AccommodationItem item)
    {
        for (AccommodationItem ai : _result.results)
            if (ai.Price < item.Price)
                return false;

        return true;
    }

    private void setItemData(AccommodationItem item, ViewHolder holder)
    {
        // An empty Picture leaves the image as the reset cleared it.
        if (!item.Picture.equals(""))
        {
            holder.imgItemImage.setImageUrl(item.Picture, false);
            holder.imgItemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        holder.lblItemHeading.setText(item.Title);
        holder.lblPriceDescription.setText(item.PriceType);

        // A distance of zero or less leaves the label blank.
        if (item.Distance > 0)
        {
            holder.lblDistance.setText(item.Distance +" km");
        }
        
        String price = Functions.getCurrencyFormat().format(item.Price);
        SpannableString priceString = new SpannableString(price);
		// Both spans cover a single character, the first character of the currency symbol as it
		// appears in the formatted price, which they style and raise as superscript.
		priceString.setSpan(new TextAppearanceSpan(_context, R.style.TextView_ListView_Price_Symbol), price.indexOf(Functions.getCurrencySymbol()), price.indexOf(Functions.getCurrencySymbol())+1, 0);
		priceString.setSpan(new SuperscriptSpan(), price.indexOf(Functions.getCurrencySymbol()), price.indexOf(Functions.getCurrencySymbol())+1, 0);

		holder.lblPrice.setText(priceString);
		
		
        // add stars to the rating
        for (int i = 1; i <= 5; i++)
        {
            ImageView imgStar = new ImageView(_context);

            if (i <= item.Rating)
            {
                imgStar.setImageResource(R.drawable.ico_filter_star2);
            }
            else
            {
                imgStar.setImageResource(R.drawable.ico_filter_star);
            }

            // The star width and height come from an integer resource and are used directly as
            // pixel sizes.
            holder.linRatingContainer.addView(imgStar, new LinearLayout.LayoutParams(_context.getResources().getInteger(R.integer.accommodation_list_item_starsize), _context.getResources().getInteger(R.integer.accommodation_list_item_starsize)));
        }

        // Unrated items hide the stars with INVISIBLE, which keeps the row's spacing, instead of
        // GONE.
        if (item.Rating > 0)
        {
            holder.linRatingContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.linRatingContainer.setVisibility(View.INVISIBLE);
        }

        if (item.Has_Promo)
        {
            holder.lblHasPromo.setVisibility(View.VISIBLE);
        }

        if (isBestPrice(item))
        {
            holder.lblBestPrice.setVisibility(View.VISIBLE);
            holder.lblPrice.setTextColor(_context.getResources().getColor(R.color.text_bestprice));
        }
    }

    //********** VIEWHOLDER INNER CLASS **********
    public class ViewHolder
    {
        private ExtendedSmartImageView imgItemImage; // THE IMAGE
        private TextView lblItemHeading; // THE HEADING
        private LinearLayout linRatingContainer; // THE CONTAINER OF THE RATING
        private TextView lblDistance; // THE TEXT TO SHOW THE DISTANCE
        private TextView lblPrice; // THE TEXT CONTAINING THE PRICE
        private TextView lblPriceDescription; // THE TEXT OF WHAT THE PRICE IS FOR
        private TextView lblBestPrice; // THE RIBBON OF BEST PRICE
        private TextView lblHasPromo; // THE RIBBON TO NOTIFY THAT THE HOTEL HAS A PROMOTION
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha)
    {
    }

    /**
     * With getSections returning null and both lookups returning 0, the whole list acts as a
     * single section at position 0.
     */
    @Override
    public int getPositionForSection(int section)
    {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position)
    {
        return 0;
    }

    @Override
    public Object[] getSections()
    {
        return null;
    }

}
