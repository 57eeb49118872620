/*
 * Fragment that shows one image and one line of text, both passed in as arguments by newInstance.
 * onCreate reads them back, onCreateView loads the image with Glide from the int resource and sets
 * the text, and setUserVisibleHint repeats both when the fragment is reported visible while its
 * view is showing.
 */
package com.alveren.habits.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alveren.habits.R;

public class SplashFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final String TAG = SplashFragment.class.getSimpleName();

    private ImageView mImageView;

    /**
     * Image resource loaded by Glide; it stays 0 when no arguments were set.
     */
    private int mImageResourceId;
    /**
     * Holds the text passed as the second argument, shown as is; it is null when no arguments were
     * set.
     */
    private String mTextResourceId;

    private TextView mTextView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Image resource to show.
     * @param param2 Text to show.
     * @return A new instance of fragment SplashFragment.
     */
    public static SplashFragment newInstance(int param1, String param2) {
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mImageResourceId = getArguments().getInt(ARG_PARAM1);
            mTextResourceId = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_splash, container, false);
        mTextView = (TextView) v.findViewById(R.id.tvSplashText);
        mImageView = (ImageView) v.findViewById(R.id.ivGif);
        // Glide.with(this) ties the load to this fragment's lifecycle.
        Glide.with(this).load(mImageResourceId).into(mImageView);
        mTextView.setText(mTextResourceId);
        return v;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.d(TAG, "setUserVisibleHint: " + isVisibleToUser + " isVIsible " + isVisible());
        // The hint can arrive before the view exists; isVisible() is false then, so the unbound
        // views are not touched.
        if (isVisible() && isVisibleToUser) {
            Glide.with(this).load(mImageResourceId).into(mImageView);
            mTextView.setText(mTextResourceId);
        }
    }
}
