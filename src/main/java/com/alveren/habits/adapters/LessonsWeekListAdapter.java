/*
 * Builds one list row per learning session, with the session title, caption and a cycling
 * thumbnail icon. Rows whose position is below the shared weeksEnabled count show a status line.
 * Higher rows get a disabled overlay and an empty status. A row whose session state is PRESENT
 * also reveals a lessons panel, which setupLessonsState fills from a network response. The
 * holder's boundPosition lets that late response detect that its row was recycled. Clicking any
 * row opens LessonsWeekListActivity for a result, passing the clicked position and the user's
 * current session id.
 */
package com.alveren.habits.adapters;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alveren.habits.Habits;
import com.alveren.habits.LessonsActivity;
import com.alveren.habits.LessonsWeekListActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.client.LearningSession;
import com.alveren.habits.client.LessonsJSONRequest;
import com.alveren.habits.client.UserLearningState;
import com.alveren.habits.client.VideoContent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonsWeekListAdapter extends ArrayAdapter<UserLearningState> {
    /**
     * Indexed by row position; weeks past the twelfth start again from the first icon.
     */
    private static int[] weekIcons = {R.drawable.thumb01, R.drawable.thumb02, R.drawable.thumb03,
            R.drawable.thumb04, R.drawable.thumb05, R.drawable.thumb06,
            R.drawable.thumb07, R.drawable.thumb08, R.drawable.thumb09,
            R.drawable.thumb10, R.drawable.thumb11, R.drawable.thumb12};

    /**
     * Supplies the row count, titles and captions; getCurrentItem reads from userLearningState
     * instead, so the two sources are separate lists.
     */
    private List<LearningSession> learningSessionList;
    private UserLearningState userLearningState;
    private Context mContext;
    private int resId;
    /**
     * Static, so every adapter instance shares one value, and each newly constructed adapter
     * overwrites it for all of them.
     */
    private static int weeksEnabled;

    private int newWeekTextColor;
    private int doneWeekTextColor;
    private int watchNowWeekTextColor;

    /**
     * The items are not passed to the superclass, which therefore holds an empty list; getCount is
     * overridden so the row count comes from learningSessionList.
     */
    public LessonsWeekListAdapter(Context context, int layoutId, List<LearningSession> items, UserLearningState ults, Fragment frgmt) {
        super(context, layoutId);
        this.mContext = context;
        resId = layoutId;
        learningSessionList = items;
        userLearningState = ults;

        // Falls back to 16 when the "contentWeekLength" preference has never been stored.
        int weekLength = getContext().getSharedPreferences("Habits", Context.MODE_PRIVATE)
                .getInt("contentWeekLength", 16);

        // getView treats rows at positions 0 through weeksEnabled - 1 as enabled and all later
        // rows as disabled.
        weeksEnabled = Utils.minWeekCount(UserLearningState.getWeeksEnabled(mContext), weekLength);

        newWeekTextColor = mContext.getResources().getColor(R.color.new_week_text_color);
        doneWeekTextColor = mContext.getResources().getColor(R.color.done_week_text_color);
        watchNowWeekTextColor = mContext.getResources().getColor(R.color.watch_now_week_text_color);
    }

    @Override
    public int getCount() {
        return learningSessionList.size();
    }

    /**
     * Indexes the user's video content list rather than learningSessionList, so a position means
     * whatever that list holds at that index.
     */
    public LearningSession getCurrentItem(int position) {
        return userLearningState.getVideoContentList().get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        getItemViewType(position);
        LessonsMenuItemHolder viewHolder = null;
        // The child views are looked up only when a row is first inflated, and the holder is kept
        // as the view's tag; recycled views reuse it. The cast requires the context to be an
        // Activity.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(resId, parent, false);
            viewHolder = new LessonsMenuItemHolder();
            viewHolder.tvWeekId = (TextView) convertView.findViewById(R.id.tvWeekId);
            viewHolder.tvWeekDescription = (TextView) convertView.findViewById(R.id.tvWeekDescription);
            viewHolder.tvWeekStatus = (TextView) convertView.findViewById(R.id.tvWeekStatus);
            viewHolder.ivWeekIndicator = (ImageView) convertView.findViewById(R.id.ivWeekIndicator);
            viewHolder.vDisabledIconOverlay = convertView.findViewById(R.id.vDisabledIconOverlay);
            viewHolder.flLessonsLayout = (FrameLayout) convertView.findViewById(R.id.flLessonsLayout);

            // Lessons layout items
            viewHolder.rlLessonsGoView = (RelativeLayout) viewHolder.flLessonsLayout.findViewById(R.id.rlLessonsGoView);
            // The lessons panel's children are looked up inside flLessonsLayout rather than the
            // whole row.
            viewHolder.ivLessonsImgIcon = (ImageView) viewHolder.flLessonsLayout.findViewById(R.id.ivLessonsImgIcon);
            viewHolder.pbDashboardThumbnailDownload = (ProgressBar) viewHolder.flLessonsLayout.findViewById(R.id.pbDashboardThumbnailDownload);
            viewHolder.tvLessonsDescription = (TextView) viewHolder.flLessonsLayout.findViewById(R.id.tvLessonsDescription);
            viewHolder.tvLessonsStatus = (TextView) viewHolder.flLessonsLayout.findViewById(R.id.tvLessonsStatus);
            viewHolder.tvLessonsWeekNumber = (TextView) viewHolder.flLessonsLayout.findViewById(R.id.tvLessonsWeekNumber);

            convertView.setTag(viewHolder);
        } else {
            // get view
            viewHolder = (LessonsMenuItemHolder) convertView.getTag();
        }

        // populate items
        viewHolder.tvWeekId.setText(learningSessionList.get(position).getTitle());
        // Records which row this holder now shows, so the response handler in setupLessonsState
        // can drop results meant for a row the view no longer displays.
        viewHolder.boundPosition = position;

        if(position < weeksEnabled) {
            // Positions are 0-based and session ids are 1-based: with weeksEnabled of 3, positions
            // 0, 1 and 2 query sessions 1, 2 and 3.
            UserLearningState.SessionState sessionState = userLearningState.getSessionState(position+1);
            viewHolder.vDisabledIconOverlay.setVisibility(View.GONE);
            if(sessionState == UserLearningState.SessionState.PRESENT) {
                viewHolder.tvWeekStatus.setText(R.string.watch_now);
                viewHolder.flLessonsLayout.setVisibility(View.VISIBLE);
                // A new content request is queued every time a PRESENT row is bound, including
                // each rebind while scrolling.
                setupLessonsState(viewHolder);

            } else if(sessionState == UserLearningState.SessionState.PAST) {
                // user took it before..
                viewHolder.tvWeekStatus.setText(R.string.watch_now);
                // Past and future sessions show the same status text as the present one but keep
                // the lessons panel hidden. A state outside these three changes neither the status
                // text nor the panel.
                viewHolder.flLessonsLayout.setVisibility(View.GONE);

            } else if(sessionState == UserLearningState.SessionState.FUTURE) {
                viewHolder.tvWeekStatus.setText(R.string.watch_now);
                viewHolder.flLessonsLayout.setVisibility(View.GONE);
            }
        } else {
            // Disabled rows must reset all three views, because a recycled view may still carry an
            // enabled row's status and panel.
            viewHolder.vDisabledIconOverlay.setVisibility(View.VISIBLE);
            viewHolder.tvWeekStatus.setText("");
            viewHolder.flLessonsLayout.setVisibility(View.GONE);
        }

        // The modulo wraps the icons: position 13 gives 13 % 12 = 1, which is thumb02.
        viewHolder.ivWeekIndicator.setImageResource(weekIcons[position % weekIcons.length]);
        viewHolder.tvWeekDescription.setText(learningSessionList.get(position).getCaption());

        // A fresh listener is set on each bind so that the captured position matches the row the
        // view currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LessonsWeekListActivity.class);
                intent.putExtra("SELECTED_WEEK_ID", position);
                intent.putExtra("CURRENT_WEEK_ID", userLearningState.getUserSessionId());
                ((Activity) mContext).startActivityForResult(intent, 53);
            }
        });
        return convertView;
    }

    /**
     * Fetches the content URL, the connected account's name and its stored password. Only when all
     * three are non-null does it queue a GET through LessonsJSONRequest; otherwise the panel keeps
     * whatever text it had.
     */
    private void setupLessonsState(final LessonsMenuItemHolder holder) {
        String url = Utils.getLessonsContentURI(mContext);
        Account account = Utils.getConnectedAccount(mContext);
        String username = account.name;
        String password = AccountManager.get(mContext).getPassword(account);
        // Captured before the request is sent, so the response can be compared with the holder's
        // position at the time it arrives.
        final int requestedPosition = holder.boundPosition;
        if (url != null && username != null && password != null) {
            JsonObjectRequest habits_content_request =
                    new LessonsJSONRequest(mContext, Request.Method.GET, url,
                            new Response.Listener<JSONObject>() {
                                /**
                                 * Once the successful request for Habits content is returned, parse the content and retrieve
                                 * the details for the current session and the list of videos.
                                 *
                                 * User learning state includes current Habits session Id and its details.
                                 */
                                @Override
                                public void onResponse(JSONObject habits_content) {
                                    // If the view was rebound to another row while the request was
                                    // in flight, the response is ignored so that it doesn't fill
                                    // the wrong row.
                                    if (holder.boundPosition != requestedPosition) {
                                        return;
                                    }
                                    try {
                                        // A null parse result, a null content id or a
                                        // JSONException all leave the panel's text untouched.
                                        UserLearningState uls = LessonsActivity.parseHabitsContentRequest(habits_content, mContext);

                                        if (uls == null) {
                                            return;
                                        }

                                        Integer userContentId = uls.getUserContentId();

                                        // user content id cannot be null..
                                        if (userContentId == null) {
                                            return;
                                        }

                                        // Stored on the holder before the END check, so the holder
                                        // keeps the fetched content even when the panel is then
                                        // hidden.
                                        holder.mCurrentVideoContent = uls.getVideoContent(userContentId);

                                        // user has completed all the content
                                        if (userContentId >= UserLearningState.END) {
                                            // A content id at or above UserLearningState.END hides
                                            // the panel.
                                            holder.flLessonsLayout.setVisibility(View.GONE);
                                            return;
                                        }

                                        uls.getSessionState(uls.getUserSessionId());
                                        uls.getVideoContentList();
                                        // With session id 3 and content order 2, the label reads
                                        // "Week 3, Part 2".
                                        holder.tvLessonsWeekNumber.setText(
                                                "Week " + uls.getUserSessionId() + ", Part " + holder.mCurrentVideoContent.getOrder());
                                        holder.tvLessonsDescription.setText(holder.mCurrentVideoContent.getDescription());
                                    } catch (JSONException e) {

                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                // Request errors are ignored, so the panel keeps its previous
                                // text.
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });
            // Allows Volley to answer repeated requests for the same URL from its cache.
            habits_content_request.setShouldCache(Boolean.TRUE);
            Habits.getRequestQueue().add(habits_content_request);
        }
    }

    /**
     * The view references are filled once at inflation. boundPosition changes on every bind, and
     * mCurrentVideoContent changes on every accepted response.
     */
    private static class LessonsMenuItemHolder {
        TextView tvWeekId;
        TextView tvWeekDescription;
        TextView tvWeekStatus;
        ImageView ivWeekIndicator;
        View vDisabledIconOverlay;
        FrameLayout flLessonsLayout;
        int boundPosition;

        // Keep a reference to the video content being displayed at this time
        VideoContent mCurrentVideoContent;
        RelativeLayout rlLessonsGoView;
        ImageView ivLessonsImgIcon;
        ProgressBar pbDashboardThumbnailDownload;
        TextView tvLessonsDescription;
        TextView tvLessonsStatus;
        TextView tvLessonsWeekNumber;
    }
}
