/*
 * A LinearLayout that inflates the payment form, groups the card number into blocks of four as it
 * is typed, picks the expiry month with a slider, and turns the fields into a PaymentInfoItem with
 * validation messages. The constructors run init, so the layout and listeners exist before any
 * other call. loadUserInfo fills the fields from the UserInfo singleton, masks a stored card
 * number and saves each field back when it loses focus. The expiry slider instead saves as soon as
 * a date is set. getInfoObject reads selectedCalendar, which is set by the slider or by
 * loadUserInfo, and swaps a masked number for the stored one.
 */
package za.co.cyrivel.bookingapp.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.googlecode.android.widgets.DateSlider.MonthYearDateSlider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.fragments.BaseFragment;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.objects.GeoNameItem;
import za.co.cyrivel.bookingapp.servicelib.objects.PaymentInfoItem;
import za.co.cyrivel.bookingapp.servicelib.objects.UserInfo;

public class PaymentInfoWidget extends LinearLayout
{
    private BaseFragment _parentFragment;
    private Context _context;
    /**
     * Root returned by inflate with this widget as parent, so every findViewById lookup searches
     * this widget's own children.
     */
    private View _v;

    /**
     * Expiry month; null until the slider is tapped or loadUserInfo restores a stored expiry, and
     * getInfoObject reports a missing expiry while it is null.
     */
    private Calendar selectedCalendar = null;
    private GeoNameItem selectedGeoNameItem = null;
    private boolean isManualChange = false;

    /**
     * When false, the card-number watcher neither records earlier text nor reformats; loadUserInfo
     * clears it so the asterisks of a masked number survive setText.
     */
    private boolean formatCC = true;

    /**
     * Both constructors must run init, otherwise _v stays null and every public method fails on
     * its first lookup.
     */
    public PaymentInfoWidget(Context context)
    {
        super(context);
        _context = context;
        init();
    }

    public PaymentInfoWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _context = context;
        init();
    }

    /**
     * Builds a new item from the current field text on each call; problems are collected in
     * ErrorList instead of thrown, so callers must check that list. In the internal-use version
     * the item is returned with no fields read and no errors.
     */
    public PaymentInfoItem getInfoObject()
    {
        EditText txtCardNumber = (EditText) _v.findViewById(R.id.txt_paymentwidget_card_number);
        EditText txtCardName = (EditText) _v.findViewById(R.id.txt_paymentwidget_card_name);
        EditText txtCardCode = (EditText) _v.findViewById(R.id.txt_paymentwidget_card_code);

        EditText txtBillingAddress = (EditText) _v.findViewById(R.id.txt_paymentwidget_biling_street);
        EditText txtBillingCity = (EditText) _v.findViewById(R.id.txt_paymentwidget_biling_city);
        EditText txtBillingPostalCode = (EditText) _v.findViewById(R.id.txt_paymentwidget_biling_zipcode);

		UserInfo userInfo = UserInfo.getInstance(_context);

        PaymentInfoItem payment = new PaymentInfoItem();

        if (!Functions.isInternalUseVersion(_context))
        {
            // A masked number in the field means the stored number is used
            if (txtCardNumber.getText().toString().contains("*"))
            {
                payment.CreditCardNumber = userInfo.getCreditCardNumber();
            }
            else
            {
                // Grouping spaces are dropped, so "4111 1111 1111 1111" becomes "4111111111111111"
                // before the prefix check.
                payment.CreditCardNumber = txtCardNumber.getText().toString().replace(" ", "");
            }

            payment.NameOnCard = txtCardName.getText().toString();
            payment.ExpiryDate = selectedCalendar;
            try
            {
                // Empty or non-numeric text becomes 0, and so does "000"; all of these then raise
                // the security-code error below.
                payment.SecurityCode = Integer.parseInt(txtCardCode.getText().toString());
            }
            catch (Exception e)
            {
                payment.SecurityCode = 0;
            }

            payment.StreetAddress = txtBillingAddress.getText().toString();
            payment.City = txtBillingCity.getText().toString();
            payment.ZipCode = txtBillingPostalCode.getText().toString();

            //region Validation
            // Check if the CC number starts with one of the desired starts with values
            String[] ccStartWithValidation = getResources().getStringArray(R.array.array_validate_cc_starts_with);
            Boolean ccIsValid = false;
            // An empty prefix list accepts any number; otherwise the number must start with at
            // least one listed prefix.
            if (ccStartWithValidation.length > 0)
            {
                for (String ccStartWithItem : ccStartWithValidation)
                {
                    if (payment.CreditCardNumber.startsWith(ccStartWithItem))
                    {
                        ccIsValid = true;
                        break;
                    }
                }
            }
            else
            {
                ccIsValid = true;
            }

            if (!ccIsValid)
            {
                payment.ErrorList.add(_context.getResources().getString(R.string.validation_checkout_cc_number));
            }
            if (payment.NameOnCard == null || payment.NameOnCard.length() == 0)
                payment.ErrorList.add(_context.getResources().getString(R.string.validation_checkout_cc_name));

            if (payment.ExpiryDate == null)
                payment.ErrorList.add(_context.getResources().getString(R.string.validation_checkout_cc_expiration));

            if (payment.SecurityCode == 0)
                payment.ErrorList.add(_context.getResources().getString(R.string.validation_checkout_cc_cvv));

            if (payment.StreetAddress == null || payment.StreetAddress.length() == 0)
                payment.ErrorList.add(_context.getResources().getString(R.string.validation_checkout_cc_address));

            if (payment.City == null || payment.City.equals(""))
                payment.ErrorList.add(_context.getResources().getString(R.string.validation_checkout_cc_city));

            if (payment.ZipCode.equals(""))
                payment.ErrorList.add(_context.getResources().getString(R.string.validation_checkout_cc_postalcode));
            //endregion
        }

        return payment;
    }

    /**
     * The item's toponymName replaces the city text, but getInfoObject still reads the city from
     * the field, and nothing is saved until that field loses focus.
     */
    public void setSelectedGeoItem(GeoNameItem item)
    {
        selectedGeoNameItem = item;

        TextView voBillingCity = (TextView)_v.findViewById(R.id.txt_paymentwidget_biling_city);
        voBillingCity.setText(selectedGeoNameItem.toponymName);
    }

    public void setBaseFragment(BaseFragment fragment)
    {
        this._parentFragment = fragment;
    }

    /**
     * The expiry range runs from the moment of construction to ten years later and is fixed for
     * the widget's lifetime.
     */
    private void init()
    {
        LayoutInflater inflater = LayoutInflater.from(_context);
        _v = inflater.inflate(R.layout.widget_payment_info, this);

        Calendar minExpiryCal = Calendar.getInstance();
        final Calendar maxExpiryCal =  (Calendar)minExpiryCal.clone();
        maxExpiryCal.add(Calendar.YEAR, 10);

        final TextView cardExpiryDate = (TextView) _v.findViewById(R.id.txt_paymentwidget_card_expiration);
        final TextView billingCity = (TextView)_v.findViewById(R.id.txt_paymentwidget_biling_city);

        cardExpiryDate.setOnTouchListener(new OnTouchListener()
        {
            // To listen for single click to open date selector
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean result = false;

                // Only ACTION_UP opens the slider and consumes the event; other actions return
                // false and fall through to the view's own handling.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    result = true;
                    // Assigning now here means selectedCalendar is non-null from the first tap on.
                    if (selectedCalendar == null)
                    {
                        selectedCalendar = Calendar.getInstance();
                    }

                    DateSlider expirySlider = new MonthYearDateSlider(_context, new DateSlider.OnDateSetListener()
                    {
                        @Override
                        public void onDateSet(DateSlider view, Calendar selectedDate)
                        {
                            // The field shows a four-digit year, a slash and a two-digit month,
                            // and the expiry is saved to UserInfo straight away instead of waiting
                            // for focus loss.
                            selectedCalendar = selectedDate;
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM");
                            cardExpiryDate.setText(dateFormat.format(selectedCalendar.getTime()));

                            UserInfo userInfo = UserInfo.getInstance(_context);
                            userInfo.setCreditCardExpiry(selectedCalendar.getTime());
                            userInfo.save();
                        }
                    }, selectedCalendar, minExpiryCal, maxExpiryCal);

                    expirySlider.show();
                }

                return result;
            }
        });

        // Format CC
        final EditText txtCardNumber = (EditText) _v.findViewById(R.id.txt_paymentwidget_card_number);
        txtCardNumber.addTextChangedListener(new TextWatcher()
        {
            // Text as it was before the latest change that replaced or deleted characters; lets
            // afterTextChanged tell when a masked number is being edited.
            private String firstText = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                if(formatCC)
                {
                    // count > 0 means existing characters are being replaced or removed; pure
                    // insertions leave firstText unchanged.
                    if(count > 0)
                    {
                        firstText = s.toString();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if(!formatCC)
                {
                    return;
                }

                // Text that already matches the grouped form is left alone, so normal typing is
                // not rewritten: "4111 1" matches and stays, while "41111" fails and is regrouped
                // to "4111 1".
                if(s.length() > 0 && !CODE_PATTERN.matcher(s).matches())
                {
                    Functions.writeLog("FIRST_TEXT", "Text length:" + firstText.length());
                    String input = s.toString();

                    String numbersOnly = keepNumbersOnly(input);
                    String code = formatNumbersAsCode(numbersOnly);

                    // The watcher is detached while setting text so its own setText does not call
                    // it again, and is reattached afterwards.
                    txtCardNumber.removeTextChangedListener(this);
                    // Any change to text that held asterisks empties the field, and firstText is
                    // reset so later edits format normally.
                    if (firstText.contains("*"))
                    {
                        // Editing a masked number clears the field
                        code = "";
                        txtCardNumber.setText(code);

                        firstText = "";
                    }
                    else
                    {
                        // Sixteen digits group to twenty characters with a trailing space; cutting
                        // to 19 drops that space and any extra digit, e.g. seventeen digits give
                        // "1234 5678 1234 5678 9", cut to "1234 5678 1234 5678".
                        if (code.length() >= 19)
                        {
                            code = code.substring(0, 19);
                        }
                        txtCardNumber.setText(code);
                        // The cursor goes back to the end, since setText would otherwise leave it
                        // at the start.
                        txtCardNumber.setSelection(code.length());
                    }
                    txtCardNumber.addTextChangedListener(this);
                }
            }

            private String keepNumbersOnly(CharSequence s)
            {
                return s.toString().replaceAll("[^0-9]", "");
            }

        });
    }

    /**
     * Adds a space after every fourth character without filtering, so "12345" gives "1234 5" and
     * "12345678" gives "1234 5678 " with a trailing space that callers trim or cut off.
     */
    private String formatNumbersAsCode(CharSequence s)
    {
        int groupDigits = 0;
        String tmp = "";
        for(int i = 0; i < s.length(); ++i)
        {
            tmp += s.charAt(i);
            ++groupDigits;
            if(groupDigits == 4)
            {
                tmp += " ";
                groupDigits = 0;
            }
        }
        return tmp;
    }

    /**
     * matches() must cover the whole text: up to four digits, one or more four-digit groups each
     * followed by a space, or groups ending in a partial group of up to four digits.
     */
    static final Pattern CODE_PATTERN = Pattern.compile("([0-9]{0,4})|([0-9]{4} )+|([0-9]{4} [0-9]{0,4})+");

    /**
     * Overwrites the current field text with stored values and adds the focus listeners, so call
     * it after construction and before the user edits.
     */
    public void loadUserInfo()
    {
		final UserInfo userInfo = UserInfo.getInstance(_context);

		final EditText txtCardNumber = (EditText) _v.findViewById(R.id.txt_paymentwidget_card_number);
		EditText txtCardName = (EditText) _v.findViewById(R.id.txt_paymentwidget_card_name);
		EditText txtCardExpiry = (EditText) _v.findViewById(R.id.txt_paymentwidget_card_expiration);

		final EditText txtBillingStreet = (EditText) _v.findViewById(R.id.txt_paymentwidget_biling_street);
		final EditText txtBillingCity = (EditText) _v.findViewById(R.id.txt_paymentwidget_biling_city);
		final EditText txtBillingZip = (EditText) _v.findViewById(R.id.txt_paymentwidget_biling_zipcode);

        // The stored number is set with formatting off; with it on, the watcher would strip the
        // asterisks and leave only the last digits.
        formatCC = false;

        String storedCC = formatNumbersAsCode(userInfo.getCreditCardNumber()).trim();

        // Show only the last four digits of a full stored number; it is saved again only once the user
        // enters a new one
        if (storedCC.length() >= 19)
        {
            storedCC = "**** **** **** " + storedCC.substring(15);
        }
        txtCardNumber.setText(storedCC);
        // Only typed numbers are saved, without spaces; masked text is skipped, so the stored
        // number stays until the user enters a new one.
        txtCardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Losing focus
                if(!hasFocus)
                {
                    String creditCardNumber = txtCardNumber.getText().toString().replace(" ", "");
                    if(creditCardNumber != null && !creditCardNumber.equals("") && !creditCardNumber.contains("*"))
                    {
                        userInfo.setCreditCardNumber(creditCardNumber);
                        userInfo.save();
                    }
                }
            }
        });

        // Turned back on so that the user's own typing is grouped again.
        formatCC = true;

        txtCardName.setText(userInfo.getCreditCardName());
		// Like the street, city and zip listeners below, this saves only non-empty text on focus
		// loss, so clearing a field never clears the stored value.
		txtCardName.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Losing focus
				if(!hasFocus)
				{
                    String cardName = txtCardName.getText().toString();
					if(cardName != null && !cardName.equals(""))
					{
                        userInfo.setCreditCardName(cardName);
						userInfo.save();
					}
				}
			}
		});

		txtBillingStreet.setText(userInfo.BillingStreet);
		txtBillingStreet.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Losing focus
				if(!hasFocus)
				{
					String street = txtBillingStreet.getText().toString();
					if(street != null && !street.equals(""))
					{
						userInfo.BillingStreet = street;
						userInfo.save();
					}
				}
			}
		});

		txtBillingCity.setText(userInfo.BillingCity);
		txtBillingCity.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Losing focus
				if(!hasFocus)
				{
					String city = txtBillingCity.getText().toString();
					if(city != null && !city.equals(""))
					{
						userInfo.BillingCity = city;
						userInfo.save();
					}
				}
			}
		});

		// Stored as an int, so a zip of zero or less counts as absent and the field keeps its
		// current text.
		if(userInfo.BillingZipCode > 0)
		{
			txtBillingZip.setText(String.valueOf(userInfo.BillingZipCode));
		}
		txtBillingZip.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Losing focus
				if(!hasFocus)
				{
					String zip = txtBillingZip.getText().toString();
					if(zip != null && !zip.equals(""))
					{
						userInfo.BillingZipCode = Integer.parseInt(zip);
						userInfo.save();
					}
				}
			}
		});

        // Load the saved credit card expiry
        if (userInfo.getCreditCardExpiry() != null)
        {					// TODO: Check that the logic behind more or less is correct for this
            // Only years are compared, so a stored expiry is restored only when its year is later
            // than the current one; one in the current year leaves selectedCalendar unchanged.
            if (userInfo.getCreditCardExpiry().getYear() > (new Date()).getYear())
            {
                selectedCalendar = Calendar.getInstance();
                // Date.getYear counts from 1900, hence the added 1900; the day is fixed to the
                // first of the month.
                selectedCalendar.set(1900 + userInfo.getCreditCardExpiry().getYear(), userInfo.getCreditCardExpiry().getMonth(), 1);
            }
        }

        // Also shows a month already picked with the slider, even when no stored expiry was
        // restored.
        if (selectedCalendar != null)
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM");
            txtCardExpiry.setText(dateFormat.format(selectedCalendar.getTime()));
        }
    }
}
