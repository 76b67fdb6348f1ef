/*
 * Builds a hotel's detail panel from an AccommodationItemDetail. init inflates the layout and
 * looks up its views, then setAccommodationDetails fills in a picture pager, the title, the HTML
 * description, a star row and amenity tiles. The pager auto-advances through a self-reposting
 * Runnable on the handler until the shared pagerMoved flag turns true. A touch on the pager
 * temporarily stops the enclosing ScrollView from taking touches. setImagesFullscreen and
 * setImagesNormal add and remove a second pager in the activity's window, and they reach it
 * through _parent, which only the BaseFragment constructor sets.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.ViewAdapter;
import za.co.cyrivel.bookingapp.fragments.BaseFragment;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.AccommodationItemDetail;
import za.co.cyrivel.bookingapp.servicelib.accommodation.tbo.FacilityInfo;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.objects.PictureItem;

public class HotelDetailInfoView extends RelativeLayout {

	/**
	 * Set by the first touch on the pager or by setImagesFullscreen, and never cleared, so once
	 * stopped the auto-advance does not resume.
	 */
	private boolean pagerMoved = false;

	/**
	 * Milliseconds before the first auto-advance and between later ones.
	 */
	private static final long ANIM_VIEWPAGER_DELAY = 2000;

	private AccommodationItemDetail _itemDetail;

	private View _v;
	private ScrollView _scrollView;

	private TextView _lblTitle, _lblDescription;

	private LinearLayout _containerRating, _containerAmenities;

	private ViewPager _pictureViewPager;
	private TextView _pictureViewPagerIndicator;
	private ViewAdapter _pictureViewAdapter;
	/**
	 * Backs only the fullscreen pager, over a copy of the same list of image views as the inline
	 * adapter.
	 */
	private ViewAdapter _pictureViewLandscapeAdaper;

	private ViewPager _pictureLandscapeViewPager;

	private Context _context;
	private BaseFragment _parent;

	/**
	 * Created with no looper argument, so it posts to the looper of the thread that builds this
	 * view.
	 */
	private Handler handler = new Handler();
	// Advances the picture pager until the user touches it, wrapping back to the first page
	private Runnable animateViewPager = new Runnable() {

		@Override
		public void run()
		{
			if (!pagerMoved) {
				// Wraps to the first page after the last, so with 3 pictures the pager shows pages
				// 0, 1, 2 and then returns to 0.
				int page = _pictureViewAdapter.getCount();
				int current = _pictureViewPager.getCurrentItem();
				if (current == page - 1) {
					_pictureViewPager.setCurrentItem(0, true);
				} else {
					_pictureViewPager.setCurrentItem(_pictureViewPager.getCurrentItem() + 1, true);
				}
				// Reposts itself every 2000 ms. The chain ends on the first run after pagerMoved
				// turns true, because the flag is checked before rescheduling, or when the view is
				// detached.
				handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);   
			}
		}
	};

	public HotelDetailInfoView(Context context)
	{
		super(context);
		this._context = context;
		init();
	}

	public HotelDetailInfoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this._context = context;
		init();
	}

	public HotelDetailInfoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this._context = context;
		init();
	}

	/**
	 * this(...) runs init first, so the inflated views exist before setAccommodationDetails uses
	 * them.
	 */
	public HotelDetailInfoView(BaseFragment parent, AccommodationItemDetail detailItem)
	{
		this(parent.getActivity());

		this._parent = parent;

		for (PictureItem pi : detailItem.pictures) {
			Functions.writeLog("hotel_detail_view", "url: " + pi.imageUrl); 
		}
		setAccommodationDetails(detailItem);
	}

	/**
	 * A null detail is ignored. Views are appended to the rating and amenity containers, and a new
	 * auto-advance chain is posted, on each non-null call.
	 */
	public void setAccommodationDetails(AccommodationItemDetail detailItem)
	{
		if (detailItem != null) {
			_itemDetail = detailItem;
			
			ArrayList<View> imageViews = new ArrayList<View>();
			if (_itemDetail != null) {
				if (_itemDetail.pictures != null) {
					for (PictureItem picture : _itemDetail.pictures) {
						Functions.writeLog("PIC", "Url: " + picture.ExpandedUrl);
						if (!picture.imageUrl.equals("") && picture.ExpandedUrl.startsWith("http://")) {
							ExtendedSmartImageView img = new ExtendedSmartImageView(_context);
							img.setImageUrl(picture.ExpandedUrl, true);
							img.setScaleType(ImageView.ScaleType.CENTER_CROP);
							img.setAdjustViewBounds(false);
							imageViews.add(img);
						}
					}
				}
			}

			_scrollView = (ScrollView)_v.findViewById(R.id.scrollview_hotel_detail_info);
			_pictureViewAdapter = new ViewAdapter(_context, imageViews);
			// A separate adapter, so the fullscreen pager does not share an adapter object with
			// the inline one.
			_pictureViewLandscapeAdaper =new ViewAdapter(_context, (ArrayList<View>)imageViews.clone());
			_pictureViewPager.setAdapter(_pictureViewAdapter);
			// Starts at "1 / n". onPageSelected below keeps it current after that.
			_pictureViewPagerIndicator.setText("1 / " +_pictureViewAdapter.getCount());
			handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);

			// Block scrolling of the surrounding ScrollView while the pager is being dragged
			_pictureViewPager.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// Asks the pager's grandparent in the inflated layout not to intercept
						// this gesture, so horizontal swipes reach the pager.
						_pictureViewPager.getParent().getParent().requestDisallowInterceptTouchEvent(true);
						pagerMoved = true;

						// On lift or leave, removing the ScrollView's listener lets it scroll
						// again.
						if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							_scrollView.setOnTouchListener(null);
							Functions.writeLog("SCROLLER", "Enabling");
						} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// On press, this listener returns true for every event, which consumes
							// the ScrollView's touches until the finger lifts.
							_scrollView.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event)
									{
										return true;
									}
								});
							Functions.writeLog("SCROLLER", "Disabling");
						}
						// Returning false leaves the event to the ViewPager, so swiping still
						// works.
						return false;
					}
				});
			_pictureViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int position)
					{
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
					{
					}

					@Override
					public void onPageSelected(int position)
					{
						// position is zero-based, so page index 2 of 5 shows "3 / 5".
						_pictureViewPagerIndicator.setText((position + 1) + " / " +_pictureViewAdapter.getCount());	
					}
				});

			_lblTitle.setText(_itemDetail.Title);
			// Newlines become <br /> because Html.fromHtml treats plain newlines as whitespace.
			_lblDescription.setText(Html.fromHtml(_itemDetail.Description.replace("\n", "<br />")));

			// A rating of 0 or less hides the star row. Otherwise exactly five stars are drawn.
			if (_itemDetail.Rating > 0) {
				for (int i = 1;i <= 5;i++) {
					ImageView imgStar = new ImageView(_context);
					// For example, Rating 3 gives stars 1 to 3 with ico_filter_star2 and stars 4
					// and 5 with ico_filter_star.
					if (i <= _itemDetail.Rating) {
						imgStar.setImageResource(R.drawable.ico_filter_star2);
					} else {
						imgStar.setImageResource(R.drawable.ico_filter_star);
					}
					// Width and height both come from one integer resource, taken as pixels by
					// LayoutParams.
					_containerRating.addView(imgStar, new LinearLayout.LayoutParams(_context.getResources().getInteger(R.integer.accommodation_list_item_starsize), _context.getResources().getInteger(R.integer.accommodation_list_item_starsize)));
				}
			} else {
				_containerRating.setVisibility(GONE);
			}

			for (FacilityInfo fac : _itemDetail.facilities) {
				int resId = Functions.getAmenityResourceIdFromString(fac.name);
				// Facilities whose name maps to a negative resource id get no tile.
				if (resId > -1) {
					LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Right and bottom margins in pixels space the tiles apart.
					containerParams.setMargins(0, 0, 10, 8);
					LinearLayout container = new LinearLayout(_context);
					container.setOrientation(LinearLayout.VERTICAL);
					container.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
					ImageView img = new ImageView(_context);
					img.setImageResource(resId);
					container.addView(img);
					TextView txt = new TextView(_context);
					txt.setGravity(Gravity.CENTER_HORIZONTAL);
					txt.setText(fac.name);
					txt.setTextSize(10);
					// Caps the label at 150 px on one line, ending it with an ellipsis when
					// longer.
					txt.setMaxWidth(150);
					txt.setMaxLines(1);
					txt.setLines(1);
					txt.setEllipsize(TextUtils.TruncateAt.END);
					container.addView(txt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					_containerAmenities.addView(container, containerParams);
				}
			}
		}
	}

	/**
	 * Stops the auto-advance and shows the images in a full-window pager. The pager is added to
	 * the window on each call, so calls must alternate with setImagesNormal.
	 */
	public void setImagesFullscreen()
	{
		pagerMoved = true;
		if (_pictureLandscapeViewPager == null) {
			_pictureLandscapeViewPager = new ViewPager(_context);
			_pictureLandscapeViewPager.setAdapter(_pictureViewLandscapeAdaper);
			_pictureLandscapeViewPager.setBackgroundColor(Color.BLACK);
		}
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.gravity = Gravity.CENTER;
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Receives touches outside the view, lays out over the whole screen, and dims whatever
		// lies behind it by the 0.7 dimAmount below.
		wlp.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wlp.dimAmount = 0.7f;
		wlp.format = PixelFormat.RGBA_8888;
		// Added through the activity's WindowManager, so it floats above the activity's content
		// rather than inside this layout.
		_parent.getActivity().getWindowManager().addView(_pictureLandscapeViewPager, wlp);
	}

	public void setImagesNormal()
	{
		// Expects a prior setImagesFullscreen. Clearing the field makes the next fullscreen call
		// build a fresh pager.
		_parent.getActivity().getWindowManager().removeView(_pictureLandscapeViewPager);
		_pictureLandscapeViewPager = null;
	}

	/**
	 * The view leaves the window with its screen, so the auto-advance stops with it.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		handler.removeCallbacks(animateViewPager);
		super.onDetachedFromWindow();
	}

	private void init()
	{
		LayoutInflater inflater = LayoutInflater.from(_context);
		// Passing this as root attaches the inflated layout as this view's children, so _v is this
		// view.
		_v = inflater.inflate(R.layout.view_hotel_detail_info, this);

		_pictureViewPager = (ViewPager)_v.findViewById(R.id.viewpage_hotel_detail_pictures);
		_pictureViewPagerIndicator = (TextView)_v.findViewById(R.id.textview_hotel_detail_imagepager_position);

		_lblTitle = (TextView)_v.findViewById(R.id.lbl_hotel_detail_title);
		_lblDescription = (TextView)_v.findViewById(R.id.lbl_hotel_detail_description);

		_containerRating = (LinearLayout)_v.findViewById(R.id.container_hotel_detail_star_rating);
		_containerAmenities = (LinearLayout)_v.findViewById(R.id.container_hotel_detail_amenities);

	}
}
