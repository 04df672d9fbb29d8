/*
 * Displays a single HTML page from the app's assets: newInstance puts the page name into the
 * fragment's arguments, onCreate copies it into page, and onCreateView loads it into the inflated
 * WebView. newInstance must be used to create it, because the page name is only ever read from
 * those arguments.
 */
package com.galnoza.dini;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows one info page from the app's assets.
 */
public class WebFragment extends Fragment {

    private static final String ARG_PAGE = "page";

    private String page;

    /**
     * Keeping the name in the arguments Bundle lets it survive recreation, since the framework
     * restores the arguments on the new instance.
     */
    public static WebFragment newInstance(String page) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so state must come
     * from the arguments.
     */
    public WebFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            page = getArguments().getString(ARG_PAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);

        WebView webView = view.findViewById(R.id.webView);
        // Without arguments, page stays null and string concatenation turns it into the text
        // "null" at the end of the path.
        webView.loadUrl("file:///android_asset/" + page);
        return view;
    }
}
