/*
 * Shows a web page in a zoomable web view with JavaScript turned off, filling a progress bar while
 * the page loads. The URL is passed through the constructor and loaded as soon as the view is
 * built. Links followed inside the page load in the same view instead of leaving the app. When the
 * view is built, the tab bar's main button and right icon are removed.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.views.ExtendedWebViewZoomable;

/**
 * Lint's check on fragment constructors is silenced because one constructor takes the URL as an
 * argument.
 */
@SuppressLint("ValidFragment")
public class WebViewFragment extends BaseFragment {
    public WebViewFragment() {
    }

    private String _url = "";
    private ProgressBar _progress;

    public WebViewFragment(String urlToLoad) {
        _url = urlToLoad;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent, Bundle bundle) {
        _v = inflater.inflate(R.layout.fragment_webview,
                parent, false);
        ExtendedWebViewZoomable wv = (ExtendedWebViewZoomable) (_v.findViewById(R.id.webview_wv));
        _progress = (ProgressBar) (_v.findViewById(R.id.progressbar));
        wv.getSettings().setJavaScriptEnabled(false);
        wv.getSettings().setSupportZoom(true);
        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // The progress bar is hidden once loading reaches 100%
                Functions.writeLog("LOADING", "Progress: " + newProgress);

                _progress.setProgress(newProgress);
                // The bar is hidden only at exactly 100, and it stays hidden afterwards, since
                // nothing in this code makes it visible again.
                if (newProgress == 100) {
                    _progress.setVisibility(View.GONE);
                }
            }
        });
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
        wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        wv.loadUrl(_url);
        _fragController.getTabBar().removeMainButton();
        _fragController.getTabBar().removeRightIcon();

        return _v;
    }
}
