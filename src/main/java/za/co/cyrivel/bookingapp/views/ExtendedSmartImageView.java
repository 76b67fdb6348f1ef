/*
 * Extends SmartImageView so that a URL load can be deferred until the view is attached to a
 * window. Loads run on a pool of four threads that all instances share. setImageUrl with lazy
 * loading only stores the URL, and onAttachedToWindow calls loadNow, which starts the load. Each
 * new setImage cancels this view's previous task before queuing the new one.
 */
package za.co.cyrivel.bookingapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.loopj.android.image.SmartImage;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExtendedSmartImageView extends SmartImageView {
	   private static final int LOADING_THREADS = 4;
	   /**
	    * Static, so every instance queues work on the same four threads. This caps concurrent
	    * loads across all views at four.
	    */
	   private static ExecutorService threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
	   private SmartImageTask currentTask;
	   private String _url;
	   private boolean _shouldLazyLoad = false;
	   
	   public ExtendedSmartImageView(Context context) {
	      super(context);
	   }
	   
	   public ExtendedSmartImageView(Context context, AttributeSet attrSet) {
	      super(context, attrSet);
	   }

	   public ExtendedSmartImageView(Context context, AttributeSet attrSet, int defStyle) {
	      super(context, attrSet, defStyle);
	   }
	   
	   public void setImageUrl(String url, boolean shouldLazyLoad) {
		   _shouldLazyLoad = shouldLazyLoad;
	      if (shouldLazyLoad) {
	    	  _url = url;
	      } else {
	    	  setImageUrl(url);
	      }
	   }
	   
	   public void loadNow() {
		   // Does nothing for a null or empty URL, or when lazy loading is off. _url is never
		   // cleared, so each attach reloads the same URL.
		   if (_url != null && !_url.equals("")) {
	    	  if (_shouldLazyLoad) {
	    		  setImageUrl(_url);
	    	  }
		   }
	   }

	   @Override 
	   public void setImage(final SmartImage image, final Integer fallbackResource, final Integer loadingResource) {
	      // The loading placeholder is shown straight away, before the task is queued.
	      if (loadingResource != null) setImageResource(loadingResource);

	      // Only the latest request for this view is left running.
	      if (currentTask != null) {
	         currentTask.cancel();
	         currentTask = null;
	      }

	      currentTask = new SmartImageTask(getContext(), image);
	      currentTask.setOnCompleteHandler(new SmartImageTask.OnCompleteHandler() {
	         @Override 
	         public void onComplete(Bitmap bitmap) {
	            // A null or recycled bitmap counts as a failure and shows the fallback resource,
	            // if one was given.
	            if (bitmap != null && !bitmap.isRecycled()) setImageBitmap(bitmap);
	            else if (fallbackResource != null) setImageResource(fallbackResource);
	         }
	      });
	      threadPool.execute(currentTask);
	   }

	   @Override
	   protected void onAttachedToWindow() {
		   super.onAttachedToWindow();
		   loadNow();
	   }
	   
	   @Override
	   protected void onDetachedFromWindow() {
	      super.onDetachedFromWindow();
	      cancelAllTasks();
	   }
}
