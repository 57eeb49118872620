/*
 * Shows one upgrade page with an image, a text and a title passed in through arguments. The two
 * newInstance overloads store either a drawable resource id or an image string under the same key;
 * onCreate turns a resource id into an android.resource URI so Glide loads both kinds as a string.
 * onCreateView loads the image and sets both texts, and setUserVisibleHint reloads the image and
 * text when the page becomes visible.
 */
package com.alveren.habits.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alveren.habits.R;

public class UpgradeFragment extends CustomFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String TAG = UpgradeFragment.class.getSimpleName();
    private ImageView mImageView;
    private TextView mTextView;
    private String mImageResourceId;
    private String mTextResourceId;
    private String mTitleResourceId;
    private TextView tvUpgradeToProTitle;
    public UpgradeFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The image may be an int or a String; the type stored decides how it is read.
            Object image = getArguments().get(ARG_PARAM1);
            if (image instanceof Integer) {
                mImageResourceId = "android.resource://" + getActivity().getPackageName() + "/" + image;
            } else {
                // Otherwise the value is taken as a string (a URL or path), or null if the key was
                // absent.
                mImageResourceId = (String) image;
            }
            mTextResourceId = getArguments().getString(ARG_PARAM2);
            mTitleResourceId = getArguments().getString(ARG_PARAM3);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_upgrade_2, container, false);
        mTextView = (TextView) view.findViewById(R.id.tvUpgradeToProText);
        mImageView = (ImageView) view.findViewById(R.id.ivUpgradeImage);
        tvUpgradeToProTitle = (TextView) view.findViewById(R.id.tvUpgradeToProTitle);
        // Glide shows the layout's current drawable as placeholder and the refresh icon if loading
        // fails, caching all versions on disk.
        Glide.with(this)
                .load(mImageResourceId)
                .error(R.drawable.ic_refresh_green_24dp)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
               .placeholder(mImageView.getDrawable())
                .into(mImageView);

        // Despite its name, this field holds the text itself, read as a string from the arguments.
        mTextView.setText(mTextResourceId);
        tvUpgradeToProTitle.setText(mTitleResourceId);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Takes a drawable resource id for the image, which onCreate turns into a resource URI.
     */
    public static UpgradeFragment newInstance(int param1, String param2, String param3) {
        UpgradeFragment fragment = new UpgradeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes an image string passed straight to Glide, plus the body text and title.
     */
    public static UpgradeFragment newInstance(String url, String param2, String param3) {
        UpgradeFragment fragment = new UpgradeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, url);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint: "+isVisibleToUser+" isVIsible "+isVisible());
        // isVisible() is false until the view is attached, so the image is reloaded only once
        // mImageView exists and the user can see the page. The title is not reset here.
        if(isVisible() && isVisibleToUser){
            Glide.with(this)
                    .load(mImageResourceId)
                    .error(R.drawable.ic_refresh_green_24dp)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .placeholder(mImageView.getDrawable())
                    .into(mImageView);
            mTextView.setText(mTextResourceId);
        }
    }
}
