/*
 * Builds a row for an optional car-hire extra: a description, a price in rand and an on/off
 * switch. Each constructor inflates the layout into the view itself and caches its child views.
 * The setters store the type code, price and product so callers can read them back later. The
 * price text turns black when the switch is hidden or checked, and light grey otherwise.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.jraf.android.backport.switchwidget.Switch;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.carhire.AdditionalProductDetailResponse;

public class AdditionalCarItemView extends RelativeLayout
{
	public AdditionalCarItemView(Context context)
	{
		super(context);
		_context = context;
		// init must run in every constructor, because each setter below uses the child views it
		// looks up.
		init();
	}

	public AdditionalCarItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_context = context;
		init();
	}

	public AdditionalCarItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_context = context;
		init();
	}

	private Context				_context;
	private View				_v;
	private TextView			lblDescription;
	private TextView			lblPrice;
	private Switch				_switch;
	private CompoundButton.OnCheckedChangeListener	_changeListener;
	private int					_price;
	private String				_typeCode;
	private boolean				_showSwitch = true;
	private AdditionalProductDetailResponse.BookingProduct _bookingProduct;

	private void init()
	{
		// Passing this as the root attaches the inflated layout directly to this RelativeLayout,
		// so _v is the view itself.
		_v = LayoutInflater.from(_context).inflate(R.layout.view_carhire_additional_item, this);

		lblDescription = (TextView) _v.findViewById(R.id.textview_car_quote_additional_item_description);
		lblPrice = (TextView) _v.findViewById(R.id.textview_car_quote_additional_item_price);
		_switch = (Switch) _v.findViewById(R.id.switch_car_quote_additional_item);

		// Grey matches the starting state, where the switch is shown and unchecked.
		lblPrice.setTextColor(Color.LTGRAY);
	}

	public void setAdditionalDetails(String description, String typeCode, int price)
	{
		setAdditionalDetails(description, typeCode, price, true);
	}

	/**
	 * The product must not be null. The switch is always shown here, because this calls the
	 * three-argument overload.
	 */
	public void setBookingProduct(AdditionalProductDetailResponse.BookingProduct bookingProduct){
		_bookingProduct = bookingProduct;

		setAdditionalDetails(_bookingProduct.Description, _bookingProduct.Code, _bookingProduct.Price);
	}

	public AdditionalProductDetailResponse.BookingProduct getBookingProduct(){
		return _bookingProduct;
	}


	/**
	 * The switch state is applied before the text is set; when showSwitch is true, the price turns
	 * grey whatever the switch's checked state is.
	 */
	public void setAdditionalDetails(String description, String typeCode, int price, boolean showSwitch)
	{
		_typeCode = typeCode;
		_price = price;
		_showSwitch = showSwitch;
		setShowSwtich();

		lblDescription.setText(description);
		// Shows the whole-number price after an "R", so 150 displays as "R150".
		lblPrice.setText("R" + price);
	}

	private void setShowSwtich()
	{
		if (!_showSwitch)
		{
			_switch.setVisibility(View.GONE);
			lblPrice.setTextColor(Color.BLACK);
		}
		else
		{
			_switch.setVisibility(View.VISIBLE);
			lblPrice.setTextColor(Color.LTGRAY);
		}
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
	{
		_changeListener = listener;
		// Wraps the caller's listener so the price colour keeps following the switch. A null
		// listener is allowed and only recolours, and calling this again replaces the earlier
		// listener.
		_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (_changeListener != null)
					_changeListener.onCheckedChanged(_switch, isChecked);

				if (isChecked)
				{
					lblPrice.setTextColor(Color.BLACK);
				}
				else
				{
					lblPrice.setTextColor(Color.LTGRAY);
				}
			}
		});
	}

	public boolean isChecked()
	{
		return _switch.isChecked();
	}

	public int getPrice()
	{
		return _price;
	}

	public String getTypeCode()
	{
		return _typeCode;
	}
}
