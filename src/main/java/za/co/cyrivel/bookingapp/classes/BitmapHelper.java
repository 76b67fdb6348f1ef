/*
 * Recolours a drawable resource by swapping each pixel that exactly matches one colour for
 * another, and returns the result as a new drawable.
 */
package za.co.cyrivel.bookingapp.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class BitmapHelper {

	private Context _context;
	
	public BitmapHelper(Context context){
		_context = context;
	}
	
	public BitmapDrawable getBitmapInColour(int drawableId, int oldColour, int newColour){
		
		Bitmap source = BitmapFactory.decodeResource(_context.getResources(), drawableId);
		
		int width = source.getWidth();
	    int height = source.getHeight();
	    int[] allPixels = new int[width * height];

	    source.getPixels(allPixels, 0, width, 0, 0, width, height);

	    for (int i = 0; i < allPixels.length; i++) {
	      {
	        // The match is on the full ARGB int, alpha included, so anti-aliased or
	        // semi-transparent edge pixels keep their old colour.
	        if (allPixels[i] == oldColour) {
	          allPixels[i] = newColour;
	        }
	      }
	    }

	    // The copy is ARGB_8888 whatever the source's config; the pixels already sit in the array,
	    // so the source can be recycled before setPixels.
	    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    
	    // recycle source bitmap
	    source.recycle();
	    
	    bmp.setPixels(allPixels, 0, width, 0, 0, width, height);
	    
		return new BitmapDrawable(bmp);
	}
}
