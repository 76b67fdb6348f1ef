/*
 * Holds the add-on products the car hire service lists for a pickup branch, as filled by
 * CarHandler.getAdditionalProducts.
 */
package za.co.cyrivel.bookingapp.servicelib.carhire;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.servicelib.extensions.BaseResponseObject;

public class AdditionalProductDetailResponse extends BaseResponseObject {

	/**
	 * Stays null unless the reply's Result is 1 and it carries a BookingProducts array.
	 */
	public ArrayList<BookingProduct> BookingProducts;

	public static class BookingProduct {

		public String Type;
		public String Code;
		public String Description;
		public int Price;

	}

}
