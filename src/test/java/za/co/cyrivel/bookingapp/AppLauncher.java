/*
 * Runs the app against the local booking server, waits until home shows at least one featured
 * hotel, then draws the whole window into a bitmap and saves it as a PNG.
 */
package za.co.cyrivel.bookingapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -Pstart test): the host's part. Starts the booking-server stand-in and
 * the LAUNCHER activity, goes through the splash screen to home and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {

	@Test
	public void start() throws Exception {
		startApp();
		// Looked up once; the same ViewGroup is then polled until the featured list has children.
		final ViewGroup hotels = current().getView().findViewWithTag("scroller_top_content");
		waitUntil("featured hotels", new Callable<Boolean>() {
			public Boolean call() {
				return hotels.getChildCount() > 0;
			}
		});
		View decor = activity.getWindow().getDecorView();
		// Native graphics mode makes drawing the window produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File("target/start.png"));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
