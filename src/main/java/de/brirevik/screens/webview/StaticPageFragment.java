/*
 * Turns the "route" argument into a file URL in the static content folder and shows it in a
 * WebView it creates itself. The route must start with "staticpage/". The rest is split at the
 * first question mark, the file part is resolved through CMSPageHelper, and the query is appended
 * again. While resumed, the fragment is registered with MainActivity to receive back presses.
 */
package de.brirevik.screens.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.brirevik.MainActivity;
import de.brirevik.util.CMSPageHelper;

/**
 * A CMS page from the static content folder (route "staticpage/" + the page's file and query). Links
 * open in the page; back goes back in the page's history before it leaves the screen.
 */
public class StaticPageFragment extends Fragment implements IBackPressedListener {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to another app.
                return true;
            }
        });
        String page = getArguments().getString("route").substring("staticpage/".length());
        // The limit of 2 splits only at the first question mark, e.g. "a.html?x=1?y" gives
        // "a.html" and "x=1?y".
        String[] fileAndQuery = page.split("\\?", 2);
        webView.loadUrl("file://" + CMSPageHelper.getStaticContentFile(getActivity(), fileAndQuery[0]).getPath()
                + (fileAndQuery.length > 1 ? "?" + fileAndQuery[1] : ""));
        return webView;
    }

    @Override
    public void onResume() {
        // Registered in onResume and removed in onPause, so back presses reach this page only
        // while it is in front.
        super.onResume();
        ((MainActivity) getActivity()).setBackPressedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).removeBackPressedListener(this);
    }

    @Override
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // false lets the activity handle back as usual.
        return false;
    }
}
