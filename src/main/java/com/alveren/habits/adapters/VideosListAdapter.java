/*
 * Binds a week's lesson videos to list rows, each with a lesson number, caption, description and a
 * thumbnail loaded by Glide. A row stays disabled with a progress bar until Glide reports success
 * or failure. The listener then enables the row and sets the play overlay or the disabled text
 * from UserLearningState and the first login date. Clicks on a row or its rewatch area play the
 * video through VideoActivity, started for a result: from a local file when one exists, otherwise
 * by streaming when the network is up. The questions area opens the quiz. The context must be an
 * Activity, since inflation and starting for result cast it.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alveren.habits.HabitsConstants;
import com.alveren.habits.InteractiveQuizActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.VideoActivity;
import com.alveren.habits.client.UserLearningState;
import com.alveren.habits.client.VideoContent;

import java.io.File;
import java.util.Date;
import java.util.List;

public class VideosListAdapter extends ArrayAdapter<VideoContent> {

    private Context mContext;
    /**
     * Layout inflated for every row, given by the caller.
     */
    private int resId;
    private List<VideoContent> weekContent;

    /**
     * Decides per content id whether a lesson is enabled and which status code it has.
     */
    private UserLearningState userLearningState;
    /**
     * Read once in the constructor and passed to every isContentEnabled check.
     */
    private Date firstLoginDate;

    private int videosDisabledColor;

    public VideosListAdapter(Context context, int resId,
                             List<VideoContent> weekContent, UserLearningState userLearningState) {
        // Only the context and layout id go to ArrayAdapter; the count and the rows come from
        // weekContent instead.
        super(context, resId);
        this.mContext = context;
        this.resId = resId;
        this.weekContent = weekContent;

        this.userLearningState = userLearningState;
        this.firstLoginDate = Utils.firstLoginDate(this.mContext);

        videosDisabledColor = this.mContext.getResources().getColor(R.color.videos_disabled);
    }

    @Override
    public int getCount() {
        return weekContent.size();
    }

    /**
     * Rows are recycled through VideoItemHolder, so every visibility and enabled flag the load
     * listener can change is reset here before the new thumbnail request starts.
     */
    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        VideoItemHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(resId, parent, false);

            holder = new VideoItemHolder();

            holder.tvVideoDesc = (TextView) row.findViewById(R.id.tvVideoDesc);
            holder.tvVideoDisabledText = (TextView) row.findViewById(R.id.tvVideoDisabledText);
            holder.ivVideoThumbnail = (ImageView) row.findViewById(R.id.ivVideoThumbnail);
            holder.pbThumbnailDownload = (ProgressBar) row.findViewById(R.id.pbThumbnailDownload);
            holder.ivPlayOverlay = (ImageView) row.findViewById(R.id.ivPlayOverlay);
            holder.flVideoDisabledIndicator = (FrameLayout) row.findViewById(R.id.flVideoDisabledIndicator);
            holder.tvVideoId = (TextView) row.findViewById(R.id.tvVideoId);
            holder.tvVideoCaption = (TextView) row.findViewById(R.id.tvVideoCaption);
            holder.llLessonsQuestions = (LinearLayout) row.findViewById(R.id.llLessonsQuestions);
            holder.llWatchLessons = (LinearLayout) row.findViewById(R.id.llWatchLessons);
            holder.tvVideoStatus = (TextView) row.findViewById(R.id.tvVideoStatus);
            holder.rlVideoRewatchLayout = (RelativeLayout) row.findViewById(R.id.rlVideoRewatchLayout);
            row.setTag(holder);
        } else {
            holder = (VideoItemHolder) row.getTag();
        }

        // Labels are one-based: position 0 shows "Lesson 1".
        holder.tvVideoId.setText("Lesson " + (position + 1));
        holder.tvVideoCaption.setText(weekContent.get(position).getCaption());

        holder.tvVideoDesc.setText(weekContent.get(position).getDescription());

        holder.tvVideoStatus.setVisibility(View.GONE);
        holder.tvVideoDisabledText.setVisibility(View.GONE);


        // Disabled while the thumbnail loads; either listener callback enables it again.
        row.setEnabled(false);
        holder.pbThumbnailDownload.setVisibility(View.VISIBLE);
        holder.ivPlayOverlay.setVisibility(View.GONE);
        holder.rlVideoRewatchLayout.setVisibility(View.GONE);
        final VideoItemHolder finalHolder = holder;
        final View finalRow = row;
        // Glide replaces any earlier request on the same ImageView, so a recycled row does not
        // keep its old thumbnail load; SOURCE caches the downloaded original on disk.
        Glide.with(mContext)
                .load(weekContent.get(position).getThumbnail())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.place_holder_icon_03)
                .placeholder(R.drawable.place_holder_icon_03)
                .crossFade()
                .dontAnimate()
                .listener(new RequestListener<String, GlideDrawable>() {
                    // On a failed load the row becomes usable anyway, without a play overlay;
                    // content not yet enabled for this user shows the disabled text instead.
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        finalHolder.pbThumbnailDownload.setVisibility(View.GONE);
                        finalHolder.ivPlayOverlay.setVisibility(View.GONE);
                        finalHolder.rlVideoRewatchLayout.setVisibility(View.GONE);
                        finalRow.setEnabled(true);
                        finalHolder.llWatchLessons.setEnabled(true);
                        finalHolder.llLessonsQuestions.setEnabled(true);
                        if (!userLearningState.isContentEnabled(weekContent.get(position).getContentId(), firstLoginDate)) {
                            finalHolder.tvVideoDisabledText.setVisibility(View.VISIBLE);
                            finalRow.setEnabled(true);
                            finalHolder.llWatchLessons.setEnabled(true);
                            finalHolder.llLessonsQuestions.setEnabled(true);

                        } else {
                            userLearningState.getCurrentVideoStatusCode(weekContent.get(position).getContentId());
                        }
                        // Returning false lets Glide go on to show the error drawable.
                        return false;
                    }

                    // On success the play overlay is shown, then hidden only for enabled content
                    // whose status code is 0; content not yet enabled keeps the overlay. Example:
                    // enabled content with status 2 keeps the overlay, while enabled content with
                    // status 0 loses it.
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        finalHolder.pbThumbnailDownload.setVisibility(View.GONE);
                        finalHolder.ivPlayOverlay.setVisibility(View.VISIBLE);
                        finalHolder.rlVideoRewatchLayout.setVisibility(View.GONE);
                        finalRow.setEnabled(true);
                        finalHolder.llWatchLessons.setEnabled(true);
                        finalHolder.llLessonsQuestions.setEnabled(true);
                        if (!userLearningState.isContentEnabled(weekContent.get(position).getContentId(), firstLoginDate)) {
                            finalHolder.ivPlayOverlay.setVisibility(View.VISIBLE);
                            finalRow.setEnabled(true);
                            finalHolder.llWatchLessons.setEnabled(true);
                            finalHolder.llLessonsQuestions.setEnabled(true);

                        } else {
                            int status = userLearningState.getCurrentVideoStatusCode(weekContent.get(position).getContentId());
                            if (status == 0) {
                                finalHolder.ivPlayOverlay.setVisibility(View.GONE);
                            }
                        }
                        // Returning false lets Glide put the loaded drawable into the thumbnail
                        // view.
                        return false;
                    }
                })
                .into(holder.ivVideoThumbnail);
        // Click handlers are set after the load starts and reattached on each bind so they use
        // this row's position.
        prepareVideoView(position, holder, row);


        return row;

    }


    /**
     * Sets the handlers for a row: the whole row and the rewatch area share the same play logic,
     * and the questions area opens InteractiveQuizActivity with no extras.
     */
    private void prepareVideoView(final int pos, final VideoItemHolder holder, final View row) {

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Local playback is tried only when Utils says videos are stored locally and the
                // file for this content exists; any miss falls back to streaming, and with no
                // network the user only gets a toast.
                if (Utils.areVideosStoredLocally()) {
                    // The file is named by content id, not video id: content id 12 maps to
                    // sdCardRoot/habitsvideos/12.mp4.
                    String path = HabitsConstants.sdCardRoot + File.separator + "habitsvideos" + File.separator + weekContent.get(pos).getContentId() + ".mp4";
                    File f = new File(path);
                    if (f.exists()) {
                        // VideoActivity gets the video id, the path to play and the content id,
                        // and is started with the same request code used for streaming, so both
                        // cases return under one request code.
                        Intent i = new Intent(mContext, VideoActivity.class);
                        i.putExtra("video_id", weekContent.get(pos).getVideoId());
                        i.putExtra("path", path);
                        i.putExtra("contentId", weekContent.get(pos).getContentId());
                        ((Activity) mContext).startActivityForResult(i, 36);
                    } else {
                        // Only reached when the local file is missing.
                        if (Utils.isNetworkAvailable(mContext)) {
                            playFromNetwork(pos);
                        } else {
                            Toast.makeText(mContext, "No internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (Utils.isNetworkAvailable(mContext)) {
                        playFromNetwork(pos);
                    } else {
                        Toast.makeText(mContext, "No internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Same logic as the row click, so both areas play the same video.
        holder.rlVideoRewatchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.areVideosStoredLocally()) {
                    String path = HabitsConstants.sdCardRoot + File.separator + "habitsvideos" + File.separator + weekContent.get(pos).getContentId() + ".mp4";
                    File f = new File(path);
                    if (f.exists()) {
                        Intent i = new Intent(mContext, VideoActivity.class);
                        i.putExtra("video_id", weekContent.get(pos).getVideoId());
                        i.putExtra("path", path);
                        i.putExtra("contentId", weekContent.get(pos).getContentId());
                        ((Activity) mContext).startActivityForResult(i, 36);
                    } else {
                        if (Utils.isNetworkAvailable(mContext)) {
                            playFromNetwork(pos);
                        } else {
                            Toast.makeText(mContext, "No internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (Utils.isNetworkAvailable(mContext)) {
                        playFromNetwork(pos);
                    } else {
                        Toast.makeText(mContext, "No internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Started without a result and without the lesson's ids.
        holder.llLessonsQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, InteractiveQuizActivity.class));
            }
        });

    }

    /**
     * Streams from a URL built from the video id, passing the same extras and request code as
     * local playback.
     */
    private void playFromNetwork(int pos) {
        Intent i = new Intent(mContext, VideoActivity.class);
        i.putExtra("video_id", weekContent.get(pos).getVideoId());
        i.putExtra("path", "http://view.vzaar.com/" + weekContent.get(pos).getVideoId() + "/video");
        i.putExtra("contentId", weekContent.get(pos).getContentId());
        ((Activity) mContext).startActivityForResult(i, 36);
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    static class VideoItemHolder {

        TextView tvVideoDisabledText;
        ImageView ivVideoThumbnail;
        ProgressBar pbThumbnailDownload;
        ImageView ivPlayOverlay;
        FrameLayout flVideoDisabledIndicator;
        TextView tvVideoId;
        TextView tvVideoCaption;
        TextView tvVideoDesc;
        LinearLayout llWatchLessons;
        LinearLayout llLessonsQuestions;
        TextView tvVideoStatus;
        RelativeLayout rlVideoRewatchLayout;
    }


}
