/*
 * Reveals a prepared list of coach conversation messages in a ListView one at a time, with a pause
 * before each, to look like a live chat. The constructor keeps the full list, adds a
 * typing-indicator footer and starts AddMessagesTask. That task sleeps on a background thread for
 * the delay from getMessageItemDelay, then hands each message to the UI thread. There it is
 * appended to mDynamicMessageList and a refresh is posted. All adapter counts and rows come from
 * that growing list. getView builds one cached row layout per message type. The host activity is
 * told when loading starts and when it ends, and the footer is then removed.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.VirtualCoachDiabetesLessonActivity;
import com.alveren.habits.VirtualCoachVideoActivity;
import com.alveren.habits.virtualcoach.LauncherMessage;
import com.alveren.habits.virtualcoach.Message;
import com.alveren.habits.virtualcoach.ProgressMessage;
import com.alveren.habits.virtualcoach.PromptMessage;
import com.alveren.habits.virtualcoach.TextMessage;
import com.alveren.habits.virtualcoach.VideoMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The VirtualCoachConversationListAdapter class defines an adapter for
 * conversation list view in the virtual coach module
 */
public class VirtualCoachConversationListAdapter extends ArrayAdapter<Message> {

	/**
	 * Cast to VirtualCoachDiabetesLessonActivity and to Activity in several places, so the adapter
	 * must be created with that activity as its context.
	 */
	private Context mContext;
    /**
     * Static, so it holds the fragment passed to the most recently constructed adapter; video row
     * clicks start their activity from it.
     */
    private static Fragment conversationParentFragment;
    /**
     * mMessageList is the full script read by the background task; mDynamicMessageList holds only
     * the messages revealed so far and backs getCount, getItem and getView.
     */
    private List<Message> mMessageList, mDynamicMessageList;
    /**
     * Delays are in milliseconds, passed straight to SystemClock.sleep in the background task.
     */
    private static final Long SHORT_DELAY = 1000L;
    private static final Long MEDIUM_DELAY = 2000L;

    /**
     * Used only for text messages, chosen by message length in getMessageItemDelay.
     */
    private static final Long LONG_DELAY = 3000L;
    private static final Long VERY_LONG_DELAY = 4000L;
    /**
     * Reassigned on each launcher click to the activity's own intent, which is then returned as
     * the result.
     */
    private Intent intent;
    private SharedPreferences preferences;
    /**
     * Created on the thread that builds the adapter; it queues the refresh runnable so
     * notifyDataSetChanged runs on that thread's looper.
     */
    Handler uiHandler = new Handler();
    /**
     * A single runnable instance reused for every posted refresh.
     */
    UIUpdateTask updateTask;
    /**
     * Static flag, reset to false by each constructor and set to true in onPostExecute once every
     * message has been published.
     */
    public static boolean allItemsLoaded;
    /**
     * Typing indicator row, attached as a list footer only while messages are still being
     * revealed.
     */
    private FrameLayout loadingFooterView;
    private ListView listView;

    /**
     * View holders cache the child views of one inflated row; each is stored on its row with
     * setTag and read back when ListView recycles that row.
     */
    static class ConversationLauncherMessageItemHolder {
        TextView tvVCModuleItemHeader;
        TextView tvVCModuleItemDesc;
        TextView tvVCModuleItemProgress;
        TextView tvVCModuleItemReadingTime;
        ImageView ivVCModuleItemIcon;
        LinearLayout llVCModuleItemHolder;
        ImageView ivCompleteStatusIndicator;

    }

    static class ConversationVideoItemHolder {
        TextView tvVCVideoItemHeader, tvVCVideoItemDesc;
        ImageView ivVCVideoItemIcon;
        LinearLayout llVCVideoItemHolder;
    }

    static class ConversationProgressMessageItemHolder {
        ProgressBar pbVirtualCoachProgress;
        TextView tvVirtualCoachProgressText;
    }

    static class ConversationPromptMessageItemHolder {
        TextView tvVCPromptMessageBody;
        ImageView ivCoachImage;
    }

    static class ConversationTextMessageItemHolder {
        TextView tvVCTextMessageBody;
        ImageView ivCoachImage;
    }

    /**
     * Contract for reporting whether loading is finished; the adapter calls onLoadingDoneCallback
     * on its activity with false in the constructor and with true after the last message.
     */
    public interface VirtualCoachLoadingDoneInterface {
        public void onLoadingDoneCallback(boolean isVirtualCoachLoadingDone);
    }

	/**
	 * viewId goes only to the superclass; getView ignores it and inflates its own layout for each
	 * message type.
	 */
	public VirtualCoachConversationListAdapter(Context context, int viewId,
                                               List<Message> messages, Fragment conversationParentFragment,
                                               ListView listView) {
		// The superclass receives the full list, but the count and item overrides read
		// mDynamicMessageList instead, so rows appear only as they are revealed.
		super(context, viewId, messages);
		mContext = context;
		mMessageList = messages;
        VirtualCoachConversationListAdapter.conversationParentFragment = conversationParentFragment;
        mDynamicMessageList = new ArrayList<Message>();
        // Reset here so a new conversation starts as not loaded, even if an earlier adapter had
        // set the shared flag.
        allItemsLoaded = false;
        updateTask = new UIUpdateTask();
        this.listView = listView;

        // tell the activity that loading has started
        ((VirtualCoachDiabetesLessonActivity)mContext).onLoadingDoneCallback(false);

        // prepare the view to show the typing indicator; it is added to the list view as a footer so that user
        // understands that something else is coming up..
        loadingFooterView = (FrameLayout) ((VirtualCoachDiabetesLessonActivity)mContext).getLayoutInflater().
                inflate(R.layout.virtual_coach_conversation_typing_msg_view, null);
        ImageView typingView = (ImageView) loadingFooterView.findViewById(R.id.ivTypingView);
        ImageView coachImageView = (ImageView) loadingFooterView.findViewById(R.id.ivCoachImage);
        // The "Habits" preferences supply the coach picture name under "coachImage", falling back
        // to "anim_coach.png"; every coach avatar in the list reads this same key.
        preferences = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);

        // ellipsis_20 is shown while the typing indicator loads and if it fails to load.
        Glide.with(mContext).load(R.drawable.typing_indicator).diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.ellipsis_20)
                .placeholder(R.drawable.ellipsis_20).crossFade().dontAnimate().into(typingView);
        coachImageView.setImageDrawable(Utils.getImageFromName(mContext, preferences.getString("coachImage", "anim_coach.png")));

        // Must come after the footer is inflated, because onPreExecute adds it to the list as soon
        // as execute is called.
        new AddMessagesTask().execute();
    }

    @Override
    public int getCount()
    {
    	// Starts at 0 and grows by one with each published message, so the list length follows the
    	// reveal.
    	return mDynamicMessageList.size();
    }

    @Override
    public Message getItem(int position)
    {
    	return mDynamicMessageList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
    	// Position doubles as id, so ids are stable only because messages are appended and never
    	// reordered.
    	return position;
    }

    @Override
    public int getViewTypeCount()
    {
    	// One view type per Message.Type constant; getItemViewType's indices 0–4 must stay below
    	// this count for recycling to work.
    	return Message.Type.values().length;
    }

    @Override
    public int getItemViewType(int position)
    {
    	// These fixed indices are the same numbers getView switches on, so the two switches must
    	// be changed together.
    	switch (mDynamicMessageList.get(position).getType())
    	{
    		case TEXT:
    			return 0;
    		case LAUNCHER:
    			return 1;
    		case PROGRESS:
    			return 2;
    		case PROMPT:
    			return 3;
    		case VIDEO:
    			return 4;
    		default:
    			return -1;
    	}
    }

    @Override
    public boolean isEnabled(int position) 
    {
    	return true;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

    	View rowView = convertView;
        
    	// ListView hands back only a recycled row of the same view type, so casting the tag to
    	// this case's holder class matches the row layout.
    	switch(getItemViewType(position))
    	{
	    	case 0:
                ConversationTextMessageItemHolder textItemHolder;
	    		
	    		// A null convertView means no row is available to reuse, so the layout is inflated
	    		// and its holder is attached; otherwise the cached holder is reused.
	    		if (convertView == null) {
	    			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    textItemHolder = new ConversationTextMessageItemHolder();
	    			convertView = inflater.inflate(R.layout.vc_conversation_text_msg_item, parent, false);
                    textItemHolder.tvVCTextMessageBody = (TextView) convertView.findViewById(R.id.tvVCTextMessageBody);
                    textItemHolder.ivCoachImage = (ImageView) convertView.findViewById(R.id.ivCoachImage);
                    convertView.setTag(textItemHolder);
	    		} else {
                    textItemHolder = (ConversationTextMessageItemHolder) convertView.getTag();
                }

                // Message text is parsed as HTML, so tags inside it render as formatting.
                textItemHolder.tvVCTextMessageBody.setText(Html.fromHtml(((TextMessage)mDynamicMessageList.get(position)).getMessage()));
                // The coach picture is read from preferences on every bind, so a changed
                // "coachImage" shows up on rows that are redrawn.
                textItemHolder.ivCoachImage.setImageDrawable(Utils.getImageFromName(mContext, preferences.getString("coachImage", "anim_coach.png")));
	    		rowView = convertView;
	    		break;
	    	case 1:
                ConversationLauncherMessageItemHolder launchItemHolder;
                
    			if (convertView == null) {
	    			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    launchItemHolder = new ConversationLauncherMessageItemHolder();
                    
	    			convertView = inflater.inflate(R.layout.vc_launch_msg_item_view, parent, false);
                    launchItemHolder.tvVCModuleItemHeader = (TextView) convertView.findViewById(R.id.tvVCModuleItemHeader);
                    // Hidden only at inflation; nothing makes it visible again, so reused rows
                    // also keep the header hidden.
                    launchItemHolder.tvVCModuleItemHeader.setVisibility(View.GONE);
                    launchItemHolder.tvVCModuleItemDesc = (TextView) convertView.findViewById(R.id.tvVCModuleItemDesc);
                    launchItemHolder.tvVCModuleItemProgress = (TextView) convertView.findViewById(R.id.tvVCModuleItemProgress);
                    launchItemHolder.tvVCModuleItemReadingTime = (TextView) convertView.findViewById(R.id.tvVCModuleItemReadingTime);
                    launchItemHolder.ivVCModuleItemIcon = (ImageView) convertView.findViewById(R.id.ivVCModuleItemIcon);
                    launchItemHolder.llVCModuleItemHolder = (LinearLayout) convertView.findViewById(R.id.llVCModuleItemHolder);
                    launchItemHolder.ivCompleteStatusIndicator = (ImageView) convertView.findViewById(R.id.ivCompleteStatusIndicator);
	    			convertView.setTag(launchItemHolder);
	    		} else {
                    launchItemHolder = (ConversationLauncherMessageItemHolder) convertView.getTag();
                }

                final LauncherMessage launchMessage = (LauncherMessage)mDynamicMessageList.get(position);
                
                String duration;

                // Reading time is divided by 60 and shown in whole minutes, rounded down: 150
                // gives "2 mins", 90 gives "1 min", 45 gives "< 1 min".
                int durationValue = launchMessage.getReadingTime() / 60;

                if (durationValue > 1)
                {
                    duration = durationValue + " mins"; 
                }
                else if (durationValue == 1)
                {
                    duration = durationValue + " min"; 
                }
                else
                {
                    duration = "< 1 min";
                }
                launchItemHolder.tvVCModuleItemHeader.setText(Html.fromHtml(((LauncherMessage)mDynamicMessageList.get(position)).getTopic()));
                launchItemHolder.tvVCModuleItemDesc.setText(Html.fromHtml(((LauncherMessage)mDynamicMessageList.get(position)).getTitle()));
                launchItemHolder.tvVCModuleItemProgress.setText(Html.fromHtml(((LauncherMessage)mDynamicMessageList.get(position)).getDescription()));
                launchItemHolder.tvVCModuleItemReadingTime.setText(duration);
                // The duration text is still set but the view is hidden, so it never shows.
                launchItemHolder.tvVCModuleItemReadingTime.setVisibility(View.GONE);
                
                int localImagId = launchMessage.getLocalImage(mContext);
                Utils.loadImage(mContext, localImagId, launchItemHolder.ivVCModuleItemIcon, launchMessage.getIconUrl(), R.drawable.ic_launcher);

                // The indicator is cleared explicitly so that a recycled row from a completed
                // module does not keep its check mark.
                if (!launchMessage.isCompleted())
                {
                    launchItemHolder.ivCompleteStatusIndicator.setImageDrawable(null);
                }
                else
                {
                    launchItemHolder.ivCompleteStatusIndicator.setImageResource(R.drawable.ic_completed_module);
                }

                // When a launcher row is clicked, its extras go into the activity's own intent.
                // That intent is returned as the activity result, and the activity then finishes.
                launchItemHolder.llVCModuleItemHolder.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) 
                    {
                        intent = ((Activity) mContext).getIntent();
                        intent.putExtra("virtual_coach_launch_key", launchMessage.getLaunchMessage());
                        intent.putExtra("virtual_coach_launcher_msg_id", launchMessage.getId());
                        intent.putExtra("virtual_coach_day_number", launchMessage.getDay());
                        intent.putExtra("virtual_coach_is_task_completed", launchMessage.isCompleted());
                        intent.putExtra("virtual_coach_activity_header", launchMessage.getTitle());
                        intent.putExtra("relaunch_sections_activity", true);
                        ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                        ((Activity) mContext).finish();
                    }
                });

	    		rowView = convertView;
	    		break;
	    	case 2:
                ConversationProgressMessageItemHolder progressItemHolder;

	    		if (convertView == null) {
	    			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    progressItemHolder = new ConversationProgressMessageItemHolder();
                    
	    			convertView = inflater.inflate(R.layout.virtual_coach_section_summary_progress_view, parent, false);
	    			progressItemHolder.pbVirtualCoachProgress = (ProgressBar)convertView.findViewById(R.id.pbVirtualCoachProgress);
	    			progressItemHolder.tvVirtualCoachProgressText = (TextView)convertView.findViewById(R.id.tvVirtualCoachProgressText);
	    			convertView.setTag(progressItemHolder);
	    		} else {
                    progressItemHolder = (ConversationProgressMessageItemHolder) convertView.getTag();
                }

                // The same percent value feeds both the label, with a "%" appended, and the
                // progress bar.
                progressItemHolder.tvVirtualCoachProgressText.setText(Html.fromHtml(((ProgressMessage)mDynamicMessageList.get(position)).getPercent() + "%"));
                progressItemHolder.pbVirtualCoachProgress.setProgress(((ProgressMessage)mDynamicMessageList.get(position)).getPercent());
	    		
	    		rowView = convertView;
	    		break;
	    	case 3:
                ConversationPromptMessageItemHolder promptItemHolder;
	    		
    			if (convertView == null) {
	    			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    promptItemHolder = new ConversationPromptMessageItemHolder();
	    			convertView = inflater.inflate(R.layout.vc_prompt_msg_item_view, parent, false);
                    promptItemHolder.tvVCPromptMessageBody = (TextView) convertView.findViewById(R.id.tvVCPromptMessageBody);
                    promptItemHolder.ivCoachImage = (ImageView) convertView.findViewById(R.id.ivCoachImage);
	    			convertView.setTag(promptItemHolder);
	    		} else {
                    promptItemHolder = (ConversationPromptMessageItemHolder) convertView.getTag();
                }

                promptItemHolder.tvVCPromptMessageBody.setText(Html.fromHtml(((PromptMessage)mDynamicMessageList.get(position)).getMessage()));
	    		promptItemHolder.ivCoachImage.setImageDrawable(Utils.getImageFromName(mContext, preferences.getString("coachImage", "anim_coach.png")));
	    		
	    		rowView = convertView;
	    		break;
	    	case 4:
                ConversationVideoItemHolder videoItemHolder;
	    		
    			if (convertView == null) {
	    			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    videoItemHolder = new ConversationVideoItemHolder();
                    
	    			convertView = inflater.inflate(R.layout.vc_video_item_view, parent, false);
                    videoItemHolder.tvVCVideoItemDesc = (TextView) convertView.findViewById(R.id.tvVCVideoItemDesc);
                    videoItemHolder.tvVCVideoItemHeader = (TextView) convertView.findViewById(R.id.tvVCVideoItemHeader);
                    videoItemHolder.ivVCVideoItemIcon = (ImageView) convertView.findViewById(R.id.ivVCVideoItemIcon);
                    videoItemHolder.llVCVideoItemHolder = (LinearLayout) convertView.findViewById(R.id.llVCVideoItemHolder);
	    			convertView.setTag(videoItemHolder);
	    		} else {
                    videoItemHolder = (ConversationVideoItemHolder) convertView.getTag();
                }

                // Every video row uses the same fixed header string; only the title and thumbnail
                // vary.
                videoItemHolder.tvVCVideoItemHeader.setText(R.string.watch_now);
                videoItemHolder.tvVCVideoItemDesc.setText(Html.fromHtml(((VideoMessage)mDynamicMessageList.get(position)).getTitle()));
                VideoMessage message = (VideoMessage)mDynamicMessageList.get(position);
                int localImageId = message.getLocalThumbnailId(mContext);
                Utils.loadImage(mContext, localImageId, videoItemHolder.ivVCVideoItemIcon, message.getThumbnailUrl(), R.drawable.thumb07);

                // The message is looked up by position when the row is clicked, not when it is
                // bound.
                videoItemHolder.llVCVideoItemHolder.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {
                        Intent videoIntent = new Intent(mContext, VirtualCoachVideoActivity.class);
                        videoIntent.putExtra("vc_video_path", ((VideoMessage)mDynamicMessageList.get(position)).getUrl());

                        // Started from the static parent fragment rather than the context, so the
                        // video activity is launched through that fragment.
                        conversationParentFragment.startActivity(videoIntent);
                    }
                });
	    		
	    		
	    		rowView = convertView;
	    		break;
	    	default:
	    		// Reached only for the -1 index from getItemViewType, that is, a message type
	    		// outside the five handled.
	    		return null;
    	}
    	
    	return rowView;
    }

    /**
     * Emits messages on a timer: the sleeps run off the UI thread, while list changes and footer
     * handling run on it through the AsyncTask callbacks.
     */
    class AddMessagesTask extends AsyncTask<Void, Message, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread at execute time, so the typing footer is visible before the
            // first delay begins.
            listView.addFooterView(loadingFooterView);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The sleep comes before each publish, so even the first message waits; a launcher
            // followed by a 400-character text appears after 1000 ms and 5000 ms.
            for (Message message: mMessageList) {

                SystemClock.sleep(getMessageItemDelay(message));

                // Hands the message to onProgressUpdate on the UI thread; mMessageList is read
                // here off that thread while the loop runs.
                publishProgress(message);
            }

            return null;

        }

        @Override
        protected void onProgressUpdate(Message... messages) {
            // The only place mDynamicMessageList grows, and it runs on the UI thread that also
            // reads it in getView.
            mDynamicMessageList.add(messages[0]);

            // The refresh is queued instead of called directly, so it runs on a later pass of the
            // main loop.
            uiHandler.post(updateTask);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Set before the footer is removed and the activity is notified, so the flag is
            // already true when the callback runs.
            allItemsLoaded = true;
            listView.removeFooterView(loadingFooterView);

            ((VirtualCoachDiabetesLessonActivity) mContext).onLoadingDoneCallback(true);
        }
    }

    class UIUpdateTask implements Runnable {

        @Override
        public void run() {
            // Makes ListView query getCount again and draw any newly appended rows.
            notifyDataSetChanged();
        }

    }

    /**
     * Non-text messages wait 1000 ms; text under 160 characters waits 2000 ms, 160–319 waits 3000
     * ms, and 320 or more waits 4000 ms. For example, a 200-character text returns 3000.
     */
    public Long getMessageItemDelay(Message item) {

        Long delay = SHORT_DELAY;

        if (item.getType() == Message.Type.TEXT) {

            // The cast is valid because this branch runs only for the TEXT type.
            String textMessage = ((TextMessage)item).getMessage();

            if (textMessage.length() >= 160 && textMessage.length() < 320) {
                delay = LONG_DELAY;
            }
            else if (textMessage.length() >= 320) {
                delay = VERY_LONG_DELAY;
            }
            else {
                delay = MEDIUM_DELAY;
            }
        }

        return delay;

    }

}
