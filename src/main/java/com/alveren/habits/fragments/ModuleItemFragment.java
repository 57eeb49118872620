/*
 * Shows one learning module page: an image above an HTML body. newInstance stores the heading
 * markup and the image URL in the fragment arguments. onCreateView reads them back to fill a
 * WebView and an ImageView. getCxt supplies the context Glide needs, using the one stored in
 * onAttach or, failing that, the host activity.
 */
package com.alveren.habits.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alveren.habits.R;

public class ModuleItemFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreateView. Changing either key breaks reading
     * arguments back out.
     */
    private static String MODULE_HEADER = "moduleHeader";
    private static String MODULE_IMG_URL = "moduleImageUrl";
    private Context mContext;

    /**
     * Kept as an empty public constructor so the framework can recreate the fragment. State
     * travels only through the arguments.
     */
    public ModuleItemFragment() {

    }

    public static ModuleItemFragment newInstance(String moduleHeader, String moduleImgUrl) {
        ModuleItemFragment moduleItemFragment = new ModuleItemFragment();
        Bundle args = new Bundle();
        args.putString(MODULE_HEADER, moduleHeader);
        args.putString(MODULE_IMG_URL, moduleImgUrl);
        moduleItemFragment.setArguments(args);
        return moduleItemFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * Falls back to getActivity() when onAttach has not stored a context yet.
     */
    public Context getCxt() {
        if (mContext == null) {
            mContext = getActivity();
        }
        return mContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View moduleItemLayout = inflater.inflate(R.layout.module_item_layout, container, false);
        // Requires the fragment to have been made through newInstance; otherwise getArguments()
        // has no bundle.
        String moduleHeading = getArguments().getString(MODULE_HEADER);
        String moduleImageUrl = getArguments().getString(MODULE_IMG_URL);

        ImageView ivImage = (ImageView) moduleItemLayout.findViewById(R.id.ivModulePageImage);
        WebView wvModuleData = (WebView) moduleItemLayout.findViewById(R.id.wvModuleData);
        String cssHeader = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";
        // The heading is treated as raw HTML, with a stylesheet link put in front of it.
        String html = cssHeader + moduleHeading;
        // The app's asset folder is the base URL, so the relative style.css resolves to a bundled
        // asset file.
        wvModuleData.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        // Glide caches the downloaded source image on disk and shows a placeholder drawable if
        // loading fails.
        Glide.with(getCxt())
                .load(moduleImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.place_holder_icon_03)
                .crossFade()
                .dontAnimate()
                .into(ivImage);
        return moduleItemLayout;
    }
}
