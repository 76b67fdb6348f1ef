// Stands in for loopj's com.loopj.android.image.SmartImage (android-smart-image-view), which no
// registry serves: something that can produce a bitmap, called on a background thread.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	public Bitmap getBitmap(Context context);
}
