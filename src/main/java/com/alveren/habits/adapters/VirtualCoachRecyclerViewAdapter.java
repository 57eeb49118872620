/*
 * Binds a list of VirtualCoachCard items to rows chosen by each card's viewType: lessons (0) and
 * tasks (3) share one lesson row, while plain videos (1) and video collections (2) each have their
 * own. onCreateViewHolder inflates a layout by type, and onBindViewHolder fills the matching
 * holder and attaches click handlers. Those handlers start child screens through the parent
 * activity, using startActivityForResult except for plain videos. Lesson rows compare weekId with
 * mCurrentWeek to lock future weeks, send free users to an upgrade call, and otherwise open a
 * full-screen intro dialog. The dialog reference, the current-card flag and the video progress
 * index are static, so every adapter instance shares them.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.browep.customfonts.view.FontableButton;
import com.github.browep.customfonts.view.FontableTextView;
import com.alveren.habits.HabitsConstants;
import com.alveren.habits.LessonsWeekListActivity;
import com.alveren.habits.R;
import com.alveren.habits.TaskActivity;
import com.alveren.habits.Utils;
import com.alveren.habits.VideoActivity;
import com.alveren.habits.VirtualCoachDiabetesLessonActivity;
import com.alveren.habits.VirtualCoachVideoActivity;
import com.alveren.habits.client.VideoContent;
import com.alveren.habits.fragments.VirtualCoachFragment;
import com.alveren.habits.models.VirtualCoachCard;
import com.alveren.habits.virtualcoach.ContentVideo;
import com.alveren.habits.virtualcoach.ContentVideoMessageCollection;
import com.alveren.habits.virtualcoach.LauncherMessage;
import com.alveren.habits.virtualcoach.Message;
import com.alveren.habits.virtualcoach.VideoMessage;
import com.alveren.habits.virtualcoach.VirtualCoachTask;

import java.io.File;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link VirtualCoachCard}.
 */
public class VirtualCoachRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the most recent intro dialog built by showFirstScreenDialog, and each lesson click
     * replaces the reference. Because it is public and static, code outside this adapter can reach
     * it, for example to dismiss it.
     */
    public static Dialog firstScreenDialog;
    /**
     * The cards in display order. The adapter keeps this reference and reads it for counts, view
     * types and binding, so changes to the list show only after the owner notifies the adapter, as
     * RecyclerView requires.
     */
    private final List<VirtualCoachCard> mValues;
    /**
     * Activity that starts each child screen, so the startActivityForResult calls deliver their
     * results (request codes 36, 48, 50 and 999) to it.
     */
    private final Activity mParentActivity;
    /**
     * Used to inflate the dialog, load images, show toasts and pass to the Utils checks for
     * network, free user and task completion.
     */
    private final Context mContext;

    /**
     * This is static and shared by all instances. The click handlers copy it when bound, so each
     * card keeps its own video.
     */
    private static int contentVideoProgressPos = 0;

    private static final String TAG = VirtualCoachRecyclerViewAdapter.class.getSimpleName();
    private static boolean currentCardMarked = false;

    /**
     * The week this list shows. It is compared directly with mCurrentWeek, so both must use the
     * same numbering. The task intent sends it plus one as a week number, while the week-list
     * intent sends it unchanged.
     */
    private int weekId;
    /**
     * The user's current week. Any weekId greater than it counts as a future, locked week: with
     * mCurrentWeek 2 and weekId 3, lesson rows show the lock icon and clicks are refused.
     */
    private int mCurrentWeek;

    /**
     * Changes only the field, so rows already bound keep their lock icons until they are rebound.
     * Click handlers read weekId when clicked, so they see the new value at once.
     */
    public void setWeekId(int weekId) {
        this.weekId = weekId;
    }

    /**
     * The listener argument is not kept. The items list is stored by reference, and weekId with
     * currentWeek fixes which lesson rows are locked.
     */
    public VirtualCoachRecyclerViewAdapter(List<VirtualCoachCard> items, VirtualCoachFragment.OnListFragmentInteractionListener listener,
                                           Context context, Activity parentActivity, int weekId, int currentWeek) {
        mValues = items;
        mContext = context;
        mParentActivity = parentActivity;
        this.weekId = weekId;
        mCurrentWeek = currentWeek;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only view types 0 to 3 get a holder; any other value returns null. A task card (3) looks
        // like a lesson card.
        switch (viewType) {
            case 0:
            case 3:
                View lauchMessageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vc_lessons_layout, parent, false);
                return new VirtualCoachRecyclerViewAdapter.LauncherMessageItemHolder(lauchMessageView);
            case 1:
                View features = LayoutInflater.from(parent.getContext()).inflate(R.layout.vc_alveren_video_layout, parent, false);
                return new VirtualCoachRecyclerViewAdapter.VideoItemHolder(features);
            case 2:
                View dcMohanVideo = LayoutInflater.from(parent.getContext()).inflate(R.layout.vc_dr_mohan_video_layout, parent, false);
                return new VirtualCoachRecyclerViewAdapter.ContentVideoItemHolder(dcMohanVideo);
            default:
                // RecyclerView expects a non-null holder, so every card in mValues must carry a
                // viewType from 0 to 3.
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The card's own viewType drives both holder creation and the bind switch, so its object
        // must match it: LauncherMessage for 0, VideoMessage for 1, ContentVideoMessageCollection
        // for 2 and VirtualCoachTask for 3. Otherwise the casts in onBindViewHolder throw
        // ClassCastException.
        return mValues.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A type outside 0 to 3 matches no case below and leaves the holder as it was.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 0:
                final LauncherMessageItemHolder lessonsHolder = (LauncherMessageItemHolder) holder;
                final LauncherMessage lessonObj = (LauncherMessage) mValues.get(position).getObject();

                // Topic and title may carry HTML markup, so they pass through Html.fromHtml before
                // display.
                lessonsHolder.tvVCModuleItemDesc.setText(Html.fromHtml(lessonObj.getTopic()));
                lessonsHolder.tvVCModuleItemTitle.setText(Html.fromHtml(lessonObj.getTitle()));

                // The decision is made at click time. For a future week (weekId > mCurrentWeek),
                // free users go to the upgrade call and paid users get a locked-content toast, and
                // each branch records an event labelled with the launch message. Lessons in the
                // current or earlier weeks open the intro dialog.
                lessonsHolder.llVCModuleItemHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (weekId > mCurrentWeek && Utils.isFreeUser(mContext)) {
                            Utils.trackGoogleAnalyticsEvent("virtual_coach_dashboard", "free_user_launching_future_weeks", lessonObj.getLaunchMessage(), 1);
                            Utils.callUpgradeMethod(mParentActivity, mContext);
                        } else if (weekId > mCurrentWeek && !Utils.isFreeUser(mContext)) {
                            Toast.makeText(view.getContext(), R.string.locked_content_toast, Toast.LENGTH_LONG).show();
                            Utils.trackGoogleAnalyticsEvent("virtual_coach_dashboard", "paid_user_launching_future_weeks", lessonObj.getLaunchMessage(), 1);

                        } else {
                            showFirstScreenDialog(lessonObj);
                        }
                    }
                });

                // Reading time is in seconds, and integer division floors it: 150 gives "2 mins",
                // 90 gives "1 min" and 59 gives "< 1 min".
                int minutes = lessonObj.getReadingTime() / 60;
                String readingTime = "";
                if (minutes > 1) {
                    readingTime = minutes + " mins";
                } else if (minutes == 1) {
                    readingTime = minutes + " min";
                } else {
                    readingTime = "< 1 min";
                }
                lessonsHolder.tvVCModuleItemReadingTime.setText(readingTime);

                // Future weeks show the platform lock icon in place of the lesson image. Other
                // weeks pass the bundled local image, the icon URL and a refresh drawable to
                // Utils.loadImage.
                if (weekId > mCurrentWeek) {
                    lessonsHolder.ivVCLessonImage.setImageResource(android.R.drawable.ic_lock_lock);
                } else {
                    Utils.loadImage(mContext, lessonObj.getLocalImage(mContext), lessonsHolder.ivVCLessonImage, lessonObj.getIconUrl(), R.drawable.ic_refresh_green_24dp);
                }

                // currentCardMarked is static, so every adapter instance shares it. The orange dot
                // goes to card 0 when it is incomplete, or to the first incomplete lesson in the
                // list, whatever the bind order. Later incomplete cards get grey. Binding a
                // completed card 0 resets the flag.
                if (!lessonObj.isCompleted()) {
                    Log.d(TAG, "Launcher Message " + position + " " + lessonObj.isCompleted() + " " + currentCardMarked + "");
                    if (position == 0) {
                        currentCardMarked = true;
                        lessonsHolder.ivCompleteStatusIndicator.setImageResource(R.drawable.orange);
                    } else if (isFirstIncompleteLesson(position)) {
                        currentCardMarked = true;
                        lessonsHolder.ivCompleteStatusIndicator.setImageResource(R.drawable.orange);
                    } else {
                        lessonsHolder.ivCompleteStatusIndicator.setImageResource(R.drawable.grey);
                    }
                    // Both branches set the indicator, the progress visibility and text, and the
                    // alpha. This way a recycled row keeps none of its previous card's state.
                    lessonsHolder.tvVCModuleItemProgress.setVisibility(View.VISIBLE);
                    lessonsHolder.tvVCModuleItemProgress.setText(Html.fromHtml(lessonObj.getDescription()));
                    lessonsHolder.llVCModuleItemHolder.setAlpha(1f);
                } else {
                    if (position == 0) {
                        currentCardMarked = false;
                    }
                    lessonsHolder.ivCompleteStatusIndicator.setImageResource(R.drawable.ic_check_circle_black_24dp);
                    lessonsHolder.tvVCModuleItemProgress.setVisibility(View.GONE);
                    lessonsHolder.tvVCModuleItemProgress.setText(R.string.glucose_tracking_footer_button_done);
                    lessonsHolder.llVCModuleItemHolder.setAlpha(0.6f);
                }

                // setMargins takes pixels, so this spacing is not scaled by density. Other
                // positions get the layout's own parameters back.
                if (position == 0) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 20, 20, 0);
                    lessonsHolder.llVCModuleItemHolder.setLayoutParams(params);
                    // Position 0 is also the last card when the list holds one item, so the spacer
                    // check is repeated inside this branch.
                    lessonsHolder.emptyView.setVisibility(position == mValues.size() - 1 ? View.VISIBLE : View.GONE);
                } else {
                    // defaultItemParams was captured when the holder was built, before any
                    // position-0 override. Restoring it lets a row recycled away from position 0
                    // lose the custom margins.
                    lessonsHolder.llVCModuleItemHolder.setLayoutParams(lessonsHolder.defaultItemParams);
                    if (position == mValues.size() - 1) {
                        lessonsHolder.emptyView.setVisibility(View.VISIBLE);
                    } else {
                        lessonsHolder.emptyView.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                // Task cards reuse the lesson row but set only the title, description, status dot,
                // image and click listener. Completion comes from task.isComplete(mContext), which
                // gives a check mark or a grey dot; tasks never get the orange dot.
                final LauncherMessageItemHolder taskHolder = (LauncherMessageItemHolder) holder;
                final VirtualCoachTask task = (VirtualCoachTask) mValues.get(position).getObject();
                taskHolder.tvVCModuleItemTitle.setText(task.getTitle());
                taskHolder.tvVCModuleItemDesc.setText(Html.fromHtml(task.getDescription()));
                taskHolder.ivCompleteStatusIndicator.setImageResource(task.isComplete(mContext) ? R.drawable.ic_check_circle_black_24dp : R.drawable.grey);
                Utils.loadImage(mContext, task.getLocalImage(mContext), taskHolder.ivVCLessonImage, task.getImageURL(), R.drawable.ic_refresh_green_24dp);
                taskHolder.llVCModuleItemHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The extras carry the week number as weekId + 1, the task id and title,
                        // and the completion flag as read at click time.
                        Intent intent = new Intent(mContext, TaskActivity.class);
                        intent.putExtra("virtual_coach_task_week_num", weekId + 1);
                        intent.putExtra("virtual_coach_task_id", task.getId());
                        intent.putExtra("virtual_coach_task_title", task.getTitle());
                        intent.putExtra("virtual_coach_is_task_completed", task.isComplete(mContext));
                        // The activity hands the result (50) on to the library screen.
                        mParentActivity.startActivityForResult(intent, 50);
                    }
                });
                break;
            case 1:
                final VideoItemHolder videoHolder = (VideoItemHolder) holder;
                final VideoMessage videoObj = (VideoMessage) mValues.get(position).getObject();
                videoHolder.tvVCVideoItemHeader.setText(videoObj.getTitle());
                videoHolder.tvVCVideoItemDesc.setText(Html.fromHtml(videoObj.getDescription()));

                // The local thumbnail id goes into the same Utils.loadImage slot that lessons use
                // for their local image, followed by the thumbnail URL and a default square
                // drawable.
                int errorRes = videoObj.getLocalThumbnailId(mContext);
                Utils.loadImage(mContext, errorRes, videoHolder.ivVCVideoItemIcon, videoObj.getThumbnailUrl(), R.drawable.drmohan_square);

                videoHolder.llVCVideoItemHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The network is checked only when the row is clicked. The player gets the
                        // remote URL under vc_video_path and starts without a request code, so no
                        // result comes back.
                        if (Utils.isNetworkAvailable(mContext)) {
                            Intent intent = new Intent(mContext, VirtualCoachVideoActivity.class);
                            intent.putExtra("vc_video_path", videoObj.getUrl());
                            mParentActivity.startActivity(intent);
                        } else {
                            Toast.makeText(mContext, "No internet connection", Toast.LENGTH_LONG).show();

                        }
                    }
                });
                if (position == mValues.size() - 1) {
                    videoHolder.emptyView.setVisibility(View.VISIBLE);
                } else {
                    videoHolder.emptyView.setVisibility(View.GONE);
                }
                // Plain video rows always show the grey dot, because no completion state is read
                // for them.
                videoHolder.ivContentVideoCompleteStatusIndicator.setImageResource(R.drawable.grey);
                break;
            case 2:
                final ContentVideoItemHolder contentVideoHolder = (ContentVideoItemHolder) holder;
                // The collection's list may be null. Both null and empty take the clearing branch
                // below.
                final List<ContentVideo> videos = ((ContentVideoMessageCollection) mValues.get(position).getObject()).getVideoList();

                // When the list is null or empty, the header, caption, thumbnail and click
                // listener are cleared.
                if (videos != null && !videos.isEmpty()) {

                    // Chooses the first incomplete video, or the last one when all are done.
                    // Example: completion flags true, false, false give 1 and the header "Video
                    // 2/3"; three completed videos give 2 and "Video 3/3".
                    for (int i = 0; i < videos.size(); i++) {
                        if (!videos.get(i).isCompleted()) {
                            contentVideoProgressPos = i;
                            break;
                        } else if (i == (videos.size() - 1)) {
                            contentVideoProgressPos = i;
                        }
                    }


                    contentVideoHolder.tvVCContentVideoItemHeader.setText("Video " + (contentVideoProgressPos + 1) + "/" + videos.size());
                    contentVideoHolder.tvVCContentVideoItemDesc.setText(Html.fromHtml(videos.get(contentVideoProgressPos).getVideoContent().getCaption()));
                    contentVideoHolder.ivContentVideoCompleteStatusIndicator.setImageResource(R.drawable.grey);

                    final VideoContent videoContent = videos.get(contentVideoProgressPos).getVideoContent();
                    final int progressPos = contentVideoProgressPos;

                    // The refresh drawable serves as both the placeholder and the error image
                    // while the thumbnail loads.
                    Glide.with(mContext).load(videoContent.getThumbnail()).
                            error(R.drawable.ic_refresh_green_24dp).placeholder(R.drawable.ic_refresh_green_24dp).crossFade().dontAnimate().into(contentVideoHolder.ivVCContentVideoItemIcon);

                    contentVideoHolder.llVCContentVideoItemHolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Tries the downloaded copy first. When local storage is on, the path
                            // is sdCardRoot/habitsvideos/<contentId>.mp4, and the file is played
                            // only if it exists. A missing file, or local storage turned off,
                            // falls back to the week list when online and to a toast when offline.
                            if (Utils.areVideosStoredLocally()) {
                                String videoPath = HabitsConstants.sdCardRoot + File.separator + "habitsvideos" + File.separator + videos.get(progressPos).getVideoContent().getContentId() + ".mp4";
                                File videoFile = new File(videoPath);
                                if (videoFile.exists()) {
                                    Intent intent = new Intent(mContext, VideoActivity.class);
                                    intent.putExtra("path", videoPath);
                                    intent.putExtra("contentId", videos.get(progressPos).getVideoContent().getContentId());
                                    Activity activity = (Activity) mContext;
                                    // VideoActivity receives the file path and the content id.
                                    // Request code 36 lets the parent tell this result apart from
                                    // 48, 50 and 999.
                                    mParentActivity.startActivityForResult(intent, 36);
                                } else {
                                    if (Utils.isNetworkAvailable(mContext)) {
                                        playFromNetwork(videos);
                                    } else {
                                        Toast.makeText(mContext, "No internet connection", Toast.LENGTH_LONG).show();

                                    }
                                }
                            } else {
                                if (Utils.isNetworkAvailable(mContext)) {
                                    playFromNetwork(videos);
                                } else {
                                    Toast.makeText(mContext, "No internet connection", Toast.LENGTH_LONG).show();

                                }
                            }
                        }
                    });
                } else {
                    // Clears the texts, image and click listener that a recycled holder may still
                    // hold from an earlier collection. Glide.clear cancels any pending load so it
                    // cannot fill the icon afterwards.
                    contentVideoHolder.tvVCContentVideoItemHeader.setText("");
                    contentVideoHolder.tvVCContentVideoItemDesc.setText("");
                    Glide.clear(contentVideoHolder.ivVCContentVideoItemIcon);
                    contentVideoHolder.ivVCContentVideoItemIcon.setImageDrawable(null);
                    contentVideoHolder.llVCContentVideoItemHolder.setOnClickListener(null);
                }
                // The spacer shows under the last card only, which is the same rule as for the
                // other row types.
                if (position == mValues.size() - 1) {
                    contentVideoHolder.emptyView.setVisibility(View.VISIBLE);
                } else {
                    contentVideoHolder.emptyView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Builds a new full-screen dialog without a title bar on each call and stores it in
     * firstScreenDialog. Only its Start button launches the lesson itself.
     */
    private void showFirstScreenDialog(final LauncherMessage launcherMessage) {
        firstScreenDialog = new Dialog(mContext, android.R.style.Theme_Light_NoTitleBar);
        firstScreenDialog.setContentView(R.layout.virtual_coach_firstscreen_layout);
        firstScreenDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        ImageView lessonImage = (ImageView) firstScreenDialog.findViewById(R.id.ivContentSectionImage);
        FontableButton button = (FontableButton) firstScreenDialog.findViewById(R.id.fbStartLessonButton);
        FontableTextView tvFirstScreenTitle = (FontableTextView) firstScreenDialog.findViewById(R.id.tvFirstScreenTitle);
        final FontableTextView tvFirstScreenReadingTime = (FontableTextView) firstScreenDialog.findViewById(R.id.tvFirstScreenReadingTime);

        tvFirstScreenTitle.setText(Html.fromHtml(launcherMessage.getTitle()));
        Log.d(TAG, "timings " + launcherMessage.getReadingTime());

        // Unlike the row text, anything under two minutes reads as "1 minute": 59 seconds and 119
        // seconds both give 1 minute, and 150 gives 2 minutes.
        int minutes = launcherMessage.getReadingTime() / 60;

        if (minutes == 0 || minutes == 1) {
            tvFirstScreenReadingTime.setText(Html.fromHtml(1 + " minute"));
        } else {
            tvFirstScreenReadingTime.setText(Html.fromHtml(minutes + " minutes"));
        }


        Utils.loadImage(mContext, launcherMessage.getLocalImage(mContext), lessonImage, launcherMessage.getIconUrl(), R.drawable.ic_refresh_green_24dp);

        // Sends the launch key, message id, day, completion flag and title to the lesson screen.
        // Request code 48 returns the outcome to the parent activity.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, VirtualCoachDiabetesLessonActivity.class);
                intent.putExtra("virtual_coach_launch_key", launcherMessage.getLaunchMessage());
                intent.putExtra("virtual_coach_launcher_msg_id", launcherMessage.getId());
                intent.putExtra("virtual_coach_day_number", launcherMessage.getDay());
                intent.putExtra("virtual_coach_is_task_completed", launcherMessage.isCompleted());
                intent.putExtra("virtual_coach_activity_header", launcherMessage.getTitle());
                mParentActivity.startActivityForResult(intent, 48);
            }
        });
        firstScreenDialog.show();
    }

    public void setAlertDialogDimensions() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = 0;
        int height = 0;
        if (Build.VERSION.SDK_INT > 8) {
            width = wm.getDefaultDisplay().getWidth();
            height = wm.getDefaultDisplay().getHeight();

        } else {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
            height = size.y;

        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holder for plain video rows. The status dot is looked up by the same id the lesson row uses.
     */
    public class VideoItemHolder extends RecyclerView.ViewHolder {

        public final View mView;
        LinearLayout llVCVideoItemHolder;
        public final View emptyView;

        TextView tvVCVideoItemHeader;
        TextView tvVCVideoItemDesc;
        ImageView ivVCVideoItemIcon;
        ImageView ivContentVideoCompleteStatusIndicator;

        /**
         * Looks up each view once when the holder is created, so binding only sets values and
         * listeners.
         */
        public VideoItemHolder(View itemView) {
            super(itemView);
            mView = itemView;
            tvVCVideoItemDesc = (TextView) itemView.findViewById(R.id.tvVCVideoItemDesc);
            tvVCVideoItemHeader = (TextView) itemView.findViewById(R.id.tvVCVideoItemHeader);
            ivVCVideoItemIcon = (ImageView) itemView.findViewById(R.id.ivVCVideoItemIcon);
            llVCVideoItemHolder = (LinearLayout) itemView.findViewById(R.id.llVCVideoItemHolder);
            ivContentVideoCompleteStatusIndicator = (ImageView) itemView.findViewById(R.id.ivCompleteStatusIndicator);
            emptyView = itemView.findViewById(R.id.vEmptyView);
        }
    }

    /**
     * Holder for video-collection rows. Binding fills these views from the chosen video, or clears
     * them when the collection has no videos.
     */
    public class ContentVideoItemHolder extends RecyclerView.ViewHolder {

        public final View mView;
        LinearLayout llVCContentVideoItemHolder;
        View emptyView;

        TextView tvVCContentVideoItemHeader;
        TextView tvVCContentVideoItemDesc;
        ImageView ivVCContentVideoItemIcon;
        ImageView ivContentVideoCompleteStatusIndicator;

        public ContentVideoItemHolder(View itemView) {
            super(itemView);
            mView = itemView;
            tvVCContentVideoItemDesc = (TextView) itemView.findViewById(R.id.tvVCContentVideoItemDesc);
            tvVCContentVideoItemHeader = (TextView) itemView.findViewById(R.id.tvVCContentVideoItemHeader);
            ivVCContentVideoItemIcon = (ImageView) itemView.findViewById(R.id.ivVCContentVideoItemIcon);
            llVCContentVideoItemHolder = (LinearLayout) itemView.findViewById(R.id.llVCContentVideoItemHolder);
            ivContentVideoCompleteStatusIndicator = (ImageView) itemView.findViewById(R.id.ivCompleteStatusIndicator);
            emptyView = itemView.findViewById(R.id.vEmptyView);
        }
    }

    /**
     * Holder shared by lesson and task rows, since both inflate vc_lessons_layout.
     */
    public class LauncherMessageItemHolder extends RecyclerView.ViewHolder {

        public final View mView;
        LinearLayout llVCModuleItemHolder;
        View emptyView;
        ViewGroup.LayoutParams defaultItemParams;

        TextView tvVCModuleItemTitle;
        TextView tvVCModuleItemDesc;
        TextView tvVCModuleItemProgress;
        TextView tvVCModuleItemReadingTime;
        ImageView ivVCLessonImage;
        ImageView ivCompleteStatusIndicator;

        public LauncherMessageItemHolder(View itemView) {
            super(itemView);
            mView = itemView;
            tvVCModuleItemTitle = (TextView) itemView.findViewById(R.id.tvVCLessonsTitle);
            tvVCModuleItemDesc = (TextView) itemView.findViewById(R.id.tvVCLessonsDesc);
            tvVCModuleItemProgress = (TextView) itemView.findViewById(R.id.tvVCModuleItemProgress);
            tvVCModuleItemReadingTime = (TextView) itemView.findViewById(R.id.tvVCLessonsReadingTime);
            ivVCLessonImage = (ImageView) itemView.findViewById(R.id.ivVCLessonImage);
            llVCModuleItemHolder = (LinearLayout) itemView.findViewById(R.id.llVCModuleItemHolder);
            // Saves the inflated layout params before any bind can replace them, so
            // onBindViewHolder can restore them for positions other than 0.
            defaultItemParams = llVCModuleItemHolder.getLayoutParams();
            ivCompleteStatusIndicator = (ImageView) itemView.findViewById(R.id.ivCompleteStatusIndicator);
            emptyView = itemView.findViewById(R.id.vEmptyView);
        }

    }

    /**
     * Returns true when no LauncherMessage before position is incomplete; video and task cards in
     * between are ignored. It scans from index 0 on each call. Example: a completed lesson, a
     * video, then an incomplete lesson at position 2 returns true.
     */
    private boolean isFirstIncompleteLesson(int position) {
        for (int i = 0; i < position; i++) {
            Object object = mValues.get(i).getObject();
            if (object instanceof LauncherMessage && !((LauncherMessage) object).isCompleted()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the lesson list for the selected week in place of playing a video directly. weekId is
     * sent unchanged, unlike the task intent, which adds one. Request code 999 marks the result
     * for the parent.
     */
    private void playFromNetwork(List<ContentVideo> videos) {
        Intent intent = new Intent(mContext, LessonsWeekListActivity.class);
        intent.putExtra("SELECTED_WEEK_ID", weekId);
        // CURRENT_WEEK_ID is the user's week, one-based, as the week list's Resume reads it.
        intent.putExtra("CURRENT_WEEK_ID", mCurrentWeek + 1);
        mParentActivity.startActivityForResult(intent, 999);
    }

}
