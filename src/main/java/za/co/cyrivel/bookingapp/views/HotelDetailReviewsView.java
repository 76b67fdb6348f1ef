/*
 * Shows hotel reviews in a WebView. init inflates the layout, asks AccommodationHandler for a URL
 * built from the stored id and URL, enables JavaScript and single-column layout, and loads that
 * URL. The id and URL are set only by the three-argument constructor. With the AttributeSet
 * constructors, init runs with the field defaults of 0 and null.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.accommodation.travelground.AccommodationHandler;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;

public class HotelDetailReviewsView extends RelativeLayout {
    
    private Context _context;
    private View _v;
    private int _tripAdviserId;
    private String _tripAdviserUrl;
    
    public HotelDetailReviewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this._context = context;
        init();
    }

    public HotelDetailReviewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._context = context;
        init();
    }
    
    public HotelDetailReviewsView(Context context, int tripAdviserId, String tripAdviserUrl) {
        super(context);
        this._context = context;
        this._tripAdviserId = tripAdviserId;
        // Both fields are assigned before init because init reads them to build the URL.
        this._tripAdviserUrl = tripAdviserUrl;
        init();
    }
    
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(this._context);
        AccommodationHandler handler = new AccommodationHandler(_context);
        _v = inflater.inflate(R.layout.view_hotel_detail_reviews, this);
        
        String url = handler.getHotelTripAdvisorUrl(_tripAdviserId, _tripAdviserUrl);
        WebView wv = (WebView)_v.findViewById(R.id.webview_hotel_detail_reviews);
        wv.getSettings().setJavaScriptEnabled(true);
        // SINGLE_COLUMN makes the WebView reflow page content to fit the view's width.
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        Functions.writeLog("tripadviser_url", url);
        wv.loadUrl(url);
    }
}
