/*
 * Shows the splash screen and then opens the main page. It inflates the splash layout, hides the
 * action bar and tab bar, fades in the slogan image over one second, and when the fade ends
 * replaces itself with a MainFragment given no featured items. If the layout has no view tagged
 * for the slogan, the main page opens at once, with no animation. onCreateView calls
 * _fragController straight away, so a controller is needed by then.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.featured.FeaturedHandler;
import za.co.cyrivel.bookingapp.servicelib.featured.FeaturedItem;

/**
 * This fragment is the splash screen shown as soon as the application loads.
 * It fades in the slogan and then proceeds to the main menu page.
 *
 */

public class SplashFragment extends BaseFragment {

    /**
     * Async manager to handle the background fetching of featured hotels.
     */
    class AsyncAccommodationFetcher extends AsyncTask<Void, Integer, ArrayList<FeaturedItem>>
    {

        @Override
        protected ArrayList<FeaturedItem> doInBackground(Void... params) {
            ArrayList<FeaturedItem> list;
            // A cached list with at least one item is reused; a null or empty one causes a fresh
            // fetch for the current location, and the result is cached in _hotelItems.
            if(_hotelItems != null && _hotelItems.size() > 0)
                list = _hotelItems; // already loaded
            else {
                FeaturedHandler handler = new FeaturedHandler(getActivity());
                _hotelItems = handler.getFeaturedAccommodation(Functions.getCurrentLocation(getActivity()));
                list = _hotelItems;
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<FeaturedItem> result) {
            // pass on featured hotel items downloaded
            MainFragment frag = new MainFragment(result);
            frag.setController(_fragController);
            _fragController.updateContentFragment(frag, true);
        }
    }
    private ArrayList<FeaturedItem> _hotelItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,Bundle bundle){
        _v = inflater.inflate(R.layout.fragment_splash_screen, parent, false);

        // need to remove action bar and tab bar to show splash screen
        _fragController.getSherlockActionBar().hide();
        _fragController.getTabBar().hide();

        // findViewWithTag gives null when no view carries the tag, so the cast below runs only on
        // a found view.
        View v = _v.findViewWithTag("splash_slogan");
        ImageView imgSlogan = null;
        if(v != null)
            imgSlogan = (ImageView)v;

        if(imgSlogan != null ) {
            Animation fadeAnim = AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_in);
            // The fade lasts 1000 ms, and fill-after keeps the final, fully opaque state, so the
            // slogan stays visible instead of snapping back to its starting alpha.
            fadeAnim.setDuration(1000);
            fadeAnim.setFillAfter(true);
            fadeAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Navigation waits for the end of the fade, so the slogan is on screen for the
                    // whole second before the main page replaces it.
                    loadHomeFeaturedHotels();
                }
            });
            imgSlogan.startAnimation(fadeAnim);
        } else loadHomeFeaturedHotels();
        return _v;
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    /**
     * Opens the main menu page.
     */
    private void loadHomeFeaturedHotels()
    {
        Functions.writeLog("HOME", "LOADING HOME FEATURES");
        Functions.hasActiveDataConnection(getActivity());
        // The main page is given null instead of a list of featured items.
        MainFragment frag = new MainFragment(null);
        frag.setController(_fragController);
        _fragController.updateContentFragment(frag, true);
    }
}
