/*
 * Shows the home screen as a grid of image buttons and hands every tap to the hosting activity as
 * the tapped view's id, so the host decides which screen opens. The host must implement the nested
 * listener interface: onAttach stores it and onDetach clears it. onResume also tells the host that
 * home is visible again, so the host can hide its action bar.
 */
package com.galnoza.dini;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Passes an empty argument bundle, since the fragment reads no arguments.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Every button shares this fragment as its click listener, and onClick tells them apart
        // only by view id, so each id here must be one that the host's dispatch recognises.
        ImageButton b = view.findViewById(R.id.nav_profile);
        b.setOnClickListener(this);

        b = view.findViewById(R.id.nav_breast);
        b.setOnClickListener(this);
        b = view.findViewById(R.id.nav_cerviks);
        b.setOnClickListener(this);
        b = view.findViewById(R.id.nav_faq);
        b.setOnClickListener(this);
        b = view.findViewById(R.id.nav_breast_dini);
        b.setOnClickListener(this);
        b = view.findViewById(R.id.nav_cerviks_dini);
        b.setOnClickListener(this);
        b = view.findViewById(R.id.nav_breast_reminder);
        b.setOnClickListener(this);
        b = view.findViewById(R.id.nav_papsmear_reminder);
        b.setOnClickListener(this);
        b = view.findViewById(R.id.nav_ifa_reminder);
        b.setOnClickListener(this);
        b = view.findViewById(R.id.nav_no_panic);
        b.setOnClickListener(this);
        b = view.findViewById(R.id.nav_gisi);
        b.setOnClickListener(this);
        b = view.findViewById(R.id.nav_contact);
        b.setOnClickListener(this);

        ImageView imageView = view.findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.logo_biru_pink);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mListener is set in onAttach, which runs before onResume, so it is present here.
        mListener.onHomeFragmentResume();
    }

    private OnHomeFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here means a host without the listener crashes on attach, rather than silently
        // ignoring taps.
        if (context instanceof OnHomeFragmentInteractionListener) {
            mListener = (OnHomeFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnHomeFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {

        // After onDetach clears the listener, a late click is dropped instead of throwing.
        if(mListener != null) {
            mListener.onHomeFragmentInteraction(view.getId());
        }

    }

    public interface OnHomeFragmentInteractionListener {
        void onHomeFragmentInteraction(int navId);

        void onHomeFragmentResume();
    }

}
