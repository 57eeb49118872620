/*
 * Binds a list of MessageCard items to chat rows: each card's view type picks a layout and holder
 * in onCreateViewHolder, and onBindViewHolder casts the card's payload to the matching model and
 * fills the holder. Coach, user, image and video texts pass through Mustache templates filled from
 * a first_name and coach_name map built once in the constructor. Holder click handlers look up the
 * current card when clicked and open the image viewer, video player or lesson activity, or ask the
 * fragment to load more. Lesson start and skip both report to the parent fragment under request
 * code 59.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alveren.habits.DateUtils;
import com.alveren.habits.HabitsConstants;
import com.alveren.habits.ImageActivity;
import com.alveren.habits.MessageFlow.Graph;
import com.alveren.habits.MessageFlow.LessonsLauncher;
import com.alveren.habits.MessageFlow.MessageWithImage;
import com.alveren.habits.MessageFlow.MessageWithVideo;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.VideoActivity;
import com.alveren.habits.VirtualCoachDiabetesLessonActivity;
import com.alveren.habits.fragments.NewMessageFragment;
import com.alveren.habits.models.MessageCard;
import com.alveren.habits.realm.models.ChatMessage;
import com.alveren.habits.virtualcoach.ChatMessageType;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.MustacheException;
import com.samskivert.mustache.Template;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewMessageListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The tag is taken from NewMessageFragment, so this adapter's log lines appear under the
     * fragment's name.
     */
    private static final String TAG = NewMessageFragment.class.getSimpleName();
    /**
     * Receives lesson launches through startActivityForResult and, on a skip, a direct
     * onActivityResult call with the same request code 59.
     */
    private final Fragment mParentFragment;
    /**
     * Cast to NewMessageFragment whenever a load-more or unread row is tapped, so the fragment
     * passed in must be of that type or the tap throws ClassCastException.
     */
    private final Fragment mFragment;
    // user name and coach name
    Map<String, String> data;
    private Context mContext;
    /**
     * The caller's list object itself is kept, not a copy, so the caller must change it on the
     * main thread and notify the adapter, or positions and counts drift apart.
     */
    private List<MessageCard> messageCards;
    private SharedPreferences prefs;


    /**
     * Stores the collaborators, then builds the template data from the "Habits" preferences file.
     * Only the first word of the stored first name is used.
     */
    public NewMessageListRecyclerAdapter(Context mContext, int layout, List<MessageCard> messageCardsList,
                                         Fragment parentFragment, Fragment fragmentCanReceiveResults) {

        this.mContext = mContext;
        this.messageCards = messageCardsList;
        this.prefs = this.mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        this.mParentFragment = parentFragment;
        this.mFragment = fragmentCanReceiveResults;

        // Missing keys fall back to the defaults shown here. With firstname "Ada Lovelace" the
        // split on whitespace gives ["Ada", "Lovelace"] and "Ada" is kept. An empty name yields
        // [""], so first_name becomes empty. A name with leading spaces, such as " Ada", splits to
        // ["", "Ada"], so first_name is also empty.
        String firstName = prefs.getString("firstname", "first name");
        String coachName = prefs.getString("coachName", "Mira");
        String[] firstNames = firstName.split("\\s+");
        firstName = firstNames[0];

        data = new HashMap<>();
        data.put("first_name", firstName);
        data.put("coach_name", coachName);

    }

    /**
     * Clears any animation still attached to the item view when it leaves the window, so a
     * recycled view does not carry it into its next use.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    /**
     * Maps each view type to a layout and holder class. COACH_MESSAGE and GRAPH share the coach
     * bubble, and the two lesson types share one launcher holder. LOADMORE_MESSAGES and
     * UNREAD_MESSAGES use different layouts but the same EmptySeperatorItemHolder, so both layouts
     * must contain a tvText view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {

            // coach message; a graph card shows its text in the same bubble
            case MessageCard.COACH_MESSAGE:
            case MessageCard.GRAPH:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_coach_new, parent, false);
                return new CoachMessageItemHolder(view);

            // user message
            case MessageCard.USER_MESSAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_usermessage, parent, false);
                return new UserMessageItemHolder(view);

            // message with image
            case MessageCard.MESSAGE_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_with_image, parent, false);
                return new MessageWithImageItemHolder(view);

            // message with video
            case MessageCard.MESSAGE_VIDEO:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_with_video, parent, false);
                return new MessageWithVideoItemHolder(view);

            // message with sticker
            case MessageCard.MESSAGE_STICKER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_with_sticker, parent, false);
                return new MessageWithStickerItemHolder(view);

            // options array
            case MessageCard.OPTION_CARD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_with_image, parent, false);
                return new OptionsArrayItemHolder(view);

            // coach typing
            case MessageCard.TYPING:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_typing, parent, false);
                return new TypingItemHolder(view);

            // date separator
            case MessageCard.DATE_SEPERATOR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_date_seperator, parent, false);
                return new DateSeperatorItemHolder(view);

            // load more messages
            case MessageCard.LOADMORE_MESSAGES:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_load_more, parent, false);
                return new EmptySeperatorItemHolder(view);

            // unread separator
            case MessageCard.UNREAD_MESSAGES:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_unread, parent, false);
                return new EmptySeperatorItemHolder(view);

            // lesson launcher
            case MessageCard.LESSON_CARD:
            case MessageCard.SAVED_LESSON_CARD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_lesson_card, parent, false);
                return new LauncherMessageItemHolder(view);
        }
        return null;
    }

    /**
     * The holder cast in each case relies on onCreateViewHolder having built the matching holder
     * class for the same view type. Each payload cast relies on the card's object having the type
     * that case expects. Types with no case here, such as the option, load-more and unread rows,
     * keep whatever their layout inflated.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        CoachMessageItemHolder coachMessageItemHolder;
        UserMessageItemHolder userMessageItemHolder;
        MessageWithImageItemHolder messageWithImageItemHolder;
        MessageWithVideoItemHolder messageWithVideoItemHolder;
        MessageWithStickerItemHolder messageWithStickerItemHolder;
        TypingItemHolder typingItemHolder;
        DateSeperatorItemHolder dateSeperatorItemHolder;
        LauncherMessageItemHolder launcherMessageItemHolder;

        ChatMessage message;


        switch (viewType) {
            // coach message
            case MessageCard.COACH_MESSAGE:
                coachMessageItemHolder = (CoachMessageItemHolder) holder;
                message = (ChatMessage) (messageCards.get(position)).getObject();

                // The delivery-status line is hidden on every coach bubble, including those reused
                // from graph cards.
                coachMessageItemHolder.tvDeliveryStatus.setVisibility(View.GONE);
                try {
                    // If compiling or execution throws a MustacheException, the raw body is shown
                    // instead, with its template tags left in place.
                    Template template = Mustache.compiler().compile(message.getMessageBody());
                    coachMessageItemHolder.tvCoachMessageBody.setText(template.execute(data));
                } catch (MustacheException me) {
                    me.printStackTrace();
                    coachMessageItemHolder.tvCoachMessageBody.setText(message.getMessageBody());
                }

                ChatMessageType notificationType = ChatMessageType
                        .getNotificationType(message.getMessageType());
                switch (notificationType) {
                    case COACH_AUTOMATED:
                    case MESSAGE_COACH:
                        break;
                    default:
                        break;
                }
                break;
            // graph card
            case MessageCard.GRAPH:
                // Graph cards reuse the coach bubble but show the Graph's text as it is, without
                // templating.
                coachMessageItemHolder = (CoachMessageItemHolder) holder;
                coachMessageItemHolder.tvDeliveryStatus.setVisibility(View.GONE);
                coachMessageItemHolder.tvCoachMessageBody.setText(((Graph) messageCards.get(position).getObject()).getText());
                break;
            // message with image
            case MessageCard.MESSAGE_IMAGE:
                messageWithImageItemHolder = (MessageWithImageItemHolder) holder;
                MessageWithImage messageWithImage = (MessageWithImage) (messageCards.get(position)).getObject();
                String message_with_image;
                // Same template step as the coach bubble. If compiling or executing fails, the raw
                // text with its tags is used instead.
                try {
                    Template templateMessage = Mustache.compiler().compile(messageWithImage.getTextMessage());
                    message_with_image = templateMessage.execute(data);
                } catch (MustacheException me) {
                    me.printStackTrace();
                    message_with_image = messageWithImage.getTextMessage();
                }
                // A null or empty result hides the text view. Visibility is set in both branches
                // because a recycled holder may still carry GONE or VISIBLE from an earlier card.
                if (message_with_image != null && message_with_image.length() > 0) {
                    messageWithImageItemHolder.tvCoachMessageBody.setText(message_with_image);
                    messageWithImageItemHolder.tvCoachMessageBody.setVisibility(View.VISIBLE);
                } else {
                    messageWithImageItemHolder.tvCoachMessageBody.setVisibility(View.GONE);
                }
                // Stored on the holder on each bind, so the image click handler, which reads this
                // field when clicked, opens the image of the card now shown.
                messageWithImageItemHolder.setImageName(messageWithImage.getImage());
                // Both the local drawable id and the remote icon URL go to Utils, with the refresh
                // drawable as the last argument.
                int drawable = messageWithImage.getLocalResourceId(mContext);
                Utils.loadImageRecyclerView(mContext, drawable, messageWithImageItemHolder.ivMessageImage,
                        messageWithImage.getIconUrl(), R.drawable.ic_refresh_green_24dp);
                break;

            // message with video
            case MessageCard.MESSAGE_VIDEO:
                // The video path is not stored here; the holder's click handler reads it from the
                // card at the clicked position.
                messageWithVideoItemHolder = (MessageWithVideoItemHolder) holder;
                MessageWithVideo messageWithVideo = (MessageWithVideo) (messageCards.get(position)).getObject();
                String message_with_video;
                // Uses the same template-with-fallback step as the image card, and the same rule
                // for hiding empty text.
                try {
                    Template templateMessageWithVideo = Mustache.compiler().compile(messageWithVideo.getTextMessage());
                    message_with_video = templateMessageWithVideo.execute(data);
                } catch (MustacheException me) {
                    me.printStackTrace();
                    message_with_video = messageWithVideo.getTextMessage();
                }
                if (message_with_video != null && message_with_video.length() > 0) {
                    messageWithVideoItemHolder.tvCoachMessageBody.setText(message_with_video);
                    messageWithVideoItemHolder.tvCoachMessageBody.setVisibility(View.VISIBLE);
                } else {
                    messageWithVideoItemHolder.tvCoachMessageBody.setVisibility(View.GONE);
                }
                int drawabelResourceId = messageWithVideo.getLocalResourceId(mContext);
                Utils.loadImage(mContext, drawabelResourceId, messageWithVideoItemHolder.ivMessageImage,
                        messageWithVideo.getIconUrl(), R.drawable.ic_refresh_green_24dp);
                break;

            // message with sticker
            case MessageCard.MESSAGE_STICKER:
                messageWithStickerItemHolder = (MessageWithStickerItemHolder) holder;
                // Sticker cards carry a MessageWithImage payload, but only its picture is shown;
                // no text is bound.
                MessageWithImage messageWithSticker = (MessageWithImage) (messageCards.get(position)).getObject();
                int stickerDrawable = messageWithSticker.getLocalResourceId(mContext);
                Utils.loadImageRecyclerView(mContext, stickerDrawable, messageWithStickerItemHolder.ivSticker,
                        messageWithSticker.getIconUrl(), R.drawable.ic_refresh_green_24dp);
                break;

            // user message
            case MessageCard.USER_MESSAGE:
                userMessageItemHolder = (UserMessageItemHolder) holder;
                message = (ChatMessage) (messageCards.get(position)).getObject();
                // User text is templated the same way, so a user message containing {{first_name}}
                // is also filled in.
                try {
                    Template templateForUserMessages = Mustache.compiler().compile(message.getMessageBody());
                    userMessageItemHolder.tvUserMessageBody.setText(templateForUserMessages.execute(data));
                } catch (MustacheException ex) {
                    ex.printStackTrace();
                    userMessageItemHolder.tvUserMessageBody.setText(message.getMessageBody());
                }
                userMessageItemHolder.tvDeliveryStatus.setVisibility(View.GONE);
                break;

            // coach typing
            case MessageCard.TYPING:
                typingItemHolder = (TypingItemHolder) holder;
                // The animated typing indicator is loaded through Glide. The ellipsis drawable is
                // shown while it loads and if loading fails.
                Glide.with(mContext).load(R.drawable.typing_indicator).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .error(R.drawable.ellipsis_20).placeholder(R.drawable.ellipsis_20)
                        .crossFade().dontAnimate().into(typingItemHolder.ivTypingView);
                break;

            // date separator
            case MessageCard.DATE_SEPERATOR:
                dateSeperatorItemHolder = (DateSeperatorItemHolder) holder;
                Date date = (Date) (messageCards.get(position)).getObject();
                // Today's difference of 0 shows the "today" string and 1 shows "yesterday". Any
                // other value, including a negative one, falls to the formatted day and month.
                int diffInDays = DateUtils.getDifferenceInDays(new Date(), date);
                switch (diffInDays) {
                    case 0:
                        dateSeperatorItemHolder.tvDateSeperator.setText(R.string.today);
                        break;
                    case 1:
                        dateSeperatorItemHolder.tvDateSeperator.setText(R.string.yesterday);
                        break;
                    default:
                        dateSeperatorItemHolder.tvDateSeperator.setText(HabitsConstants.dateMonthFormatter.format(date));
                }
                break;
            // lesson launcher without the action buttons
            case MessageCard.SAVED_LESSON_CARD:
                launcherMessageItemHolder = (LauncherMessageItemHolder) holder;
                LessonsLauncher lessonsLauncher = launcherAt(position);
                launcherMessageItemHolder.tvVCModuleItemDesc.setText(Html.fromHtml(lessonsLauncher.getDescription()));

                // Concatenating the Spanned from Html.fromHtml turns it into plain text, so markup
                // in the title is stripped of styling. For example, "<b>Foot care</b>" becomes
                // "Lesson : Foot care". The description keeps its spans because it is set as a
                // Spanned.
                String lessonTitle = "Lesson : " + Html.fromHtml(lessonsLauncher.getTitle());
                launcherMessageItemHolder.tvVCModuleItemTitle.setText(lessonTitle);

                int drawable2 = lessonsLauncher.getLocalResourceId(mContext);
                Utils.loadImage(mContext, drawable2, launcherMessageItemHolder.ivVCLessonImage, lessonsLauncher.getImageUrl(), R.drawable.ic_refresh_green_24dp);
                // Hidden on every bind because a holder recycled from a LESSON_CARD row may still
                // show the buttons.
                launcherMessageItemHolder.llButtonLayout.setVisibility(View.GONE);

                break;
            // lesson launcher
            case MessageCard.LESSON_CARD:
                launcherMessageItemHolder = (LauncherMessageItemHolder) holder;
                LessonsLauncher launcher = launcherAt(position);
                launcherMessageItemHolder.tvVCModuleItemDesc.setText(Html.fromHtml(launcher.getDescription()));

                String launcherTitle = "Lesson : " + Html.fromHtml(launcher.getTitle());
                launcherMessageItemHolder.tvVCModuleItemTitle.setText(launcherTitle);

                int launcherDrawable = launcher.getLocalResourceId(mContext);
                Utils.loadImage(mContext, launcherDrawable, launcherMessageItemHolder.ivVCLessonImage, launcher.getImageUrl(), R.drawable.ic_refresh_green_24dp);
                // Set visible on every bind because a click on this holder, or its reuse from a
                // saved card, may have left the row GONE.
                launcherMessageItemHolder.llButtonLayout.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * A null list counts as empty rather than throwing.
     */
    @Override
    public int getItemCount() {
        if (messageCards == null)
            return 0;
        return messageCards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each card carries its own view type, which drives both holder creation and the bind
        // switch.
        return messageCards.get(position).getViewType();
    }

    /** The lesson of a launcher card: the flow's own LessonsLauncher or the one stored in its ChatMessage. */
    private LessonsLauncher launcherAt(int position) {
        Object object = messageCards.get(position).getObject();
        // Any payload that is neither a LessonsLauncher nor a ChatMessage throws
        // ClassCastException here. For a ChatMessage, its body is handed to LessonsLauncher for
        // parsing.
        return object instanceof LessonsLauncher ? (LessonsLauncher) object
                : LessonsLauncher.getLessonLauncherObject(((ChatMessage) object).getMessageBody());
    }

    /**
     * Puts the lesson's launch message, id, day and title in the intent, with the task marked not
     * completed and the from_message_fragment flag set. The activity is started through the parent
     * fragment with request code 59, so the result comes back to that fragment. The analytics
     * event is recorded after the start call, with the launch message as its label.
     */
    private void launchLesson(LessonsLauncher lessonsLauncher) {
        Intent IntentObj = new Intent(mContext, VirtualCoachDiabetesLessonActivity.class);
        IntentObj.putExtra("virtual_coach_launch_key", lessonsLauncher.getLaunchMessage());
        IntentObj.putExtra("virtual_coach_launcher_msg_id", lessonsLauncher.getUuid());
        IntentObj.putExtra("virtual_coach_day_number", lessonsLauncher.getDay());
        IntentObj.putExtra("virtual_coach_is_task_completed", false);
        IntentObj.putExtra("virtual_coach_activity_header", lessonsLauncher.getTitle());
        IntentObj.putExtra("from_message_fragment", true);
        mParentFragment.startActivityForResult(IntentObj, 59);

        Utils.trackGoogleAnalyticsEvent("message_flow", "mf_lesson_started", lessonsLauncher.getLaunchMessage(), 1);
    }

    /**
     * Serves both plain coach messages and graph cards; the bind step sets only the body text and
     * hides the status line.
     */
    public class CoachMessageItemHolder extends RecyclerView.ViewHolder {
        TextView tvCoachMessageBody, tvDeliveryStatus;
        RelativeLayout rlCoachMessageLayout;
        ImageView ivCoachImage;

        public CoachMessageItemHolder(View itemView) {
            super(itemView);
            tvCoachMessageBody = (TextView) itemView.findViewById(R.id.tvCoachMessageBody);
            tvDeliveryStatus = (TextView) itemView.findViewById(R.id.tvDeliveryStatus);
            rlCoachMessageLayout = (RelativeLayout) itemView.findViewById(R.id.rlCoachMessageLayout);
            ivCoachImage = (ImageView) itemView.findViewById(R.id.ivCoachImage);
        }

    }

    /**
     * Holds the user bubble's text and its status line, which the bind step always hides.
     */
    public class UserMessageItemHolder extends RecyclerView.ViewHolder {
        TextView tvUserMessageBody;
        TextView tvDeliveryStatus;

        public UserMessageItemHolder(View itemView) {
            super(itemView);
            tvUserMessageBody = (TextView) itemView.findViewById(R.id.tvUserMessageBody);
            tvDeliveryStatus = (TextView) itemView.findViewById(R.id.tvDeliveryStatus);
        }
    }

    /**
     * The click listener is attached once, in the constructor, and reads image_name when tapped.
     * setImageName must therefore be called on every bind so reused holders open the right
     * picture.
     */
    public class MessageWithImageItemHolder extends RecyclerView.ViewHolder {
        TextView tvCoachMessageBody;
        ImageView ivMessageImage, ivCoachImage;
        RelativeLayout rlCoachMessageLayout;
        /**
         * Written by setImageName during binding and sent as the "image" extra to ImageActivity.
         */
        String image_name;

        public void setImageName(String image) {
            this.image_name = image;
        }

        public MessageWithImageItemHolder(View itemView) {
            super(itemView);
            tvCoachMessageBody = (TextView) itemView.findViewById(R.id.tvMessageBody);
            ivMessageImage = (ImageView) itemView.findViewById(R.id.ivMessageImage);
            ivCoachImage = (ImageView) itemView.findViewById(R.id.ivCoachImage);
            rlCoachMessageLayout = (RelativeLayout) itemView.findViewById(R.id.rlCoachMessageLayout);
            ivMessageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ImageActivity.class);
                    intent.putExtra("image", image_name);
                    mContext.startActivity(intent);

                }
            });
        }
    }

    /**
     * Tapping anywhere on the bubble plays the video. The clicked card is looked up by the
     * holder's adapter position when the tap happens, not when the row was bound.
     */
    public class MessageWithVideoItemHolder extends RecyclerView.ViewHolder {
        TextView tvCoachMessageBody;
        ImageView ivMessageImage, ivCoachImage;
        RelativeLayout rlCoachMessageLayout;
        ImageView iconPlay;

        public MessageWithVideoItemHolder(View itemView) {
            super(itemView);
            tvCoachMessageBody = (TextView) itemView.findViewById(R.id.tvMessageBody);
            ivMessageImage = (ImageView) itemView.findViewById(R.id.ivMessageImage);
            ivCoachImage = (ImageView) itemView.findViewById(R.id.ivCoachImage);
            iconPlay = (ImageView) itemView.findViewById(R.id.iconPlay);
            rlCoachMessageLayout = (RelativeLayout) itemView.findViewById(R.id.rlCoachMessageLayout);

            rlCoachMessageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card at the current position must carry a MessageWithVideo payload, or
                    // the cast throws.
                    MessageWithVideo messageWithVideo1 = (MessageWithVideo) (messageCards.get(getAdapterPosition()).getObject());
                    Log.d(TAG, "onClick: " + getAdapterPosition());
                    Intent playIntent = new Intent(mContext, VideoActivity.class);
                    playIntent.putExtra("path", messageWithVideo1.getPath());
                    ((Activity) mContext).startActivityForResult(playIntent, 49503);
                }

            });

        }
    }

    public class OptionsArrayItemHolder extends RecyclerView.ViewHolder {
        public final View mView;
        Button btnOption1, btnOption2, btnOption3, btnOption4;

        public OptionsArrayItemHolder(View view) {
            super(view);
            mView = view;
            btnOption1 = (Button) view.findViewById(R.id.btnOption1);
            btnOption2 = (Button) view.findViewById(R.id.btnOption2);
            btnOption3 = (Button) view.findViewById(R.id.btnOption3);
            btnOption4 = (Button) view.findViewById(R.id.btnOption4);
        }
    }

    /**
     * Used only for the coach-typing row, whose image view the bind step fills with the typing
     * animation.
     */
    public class TypingItemHolder extends RecyclerView.ViewHolder {
        public final View mView;
        View emptyView;
        ImageView ivTypingView, ivCoachImage;

        public TypingItemHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            emptyView = itemView.findViewById(R.id.vEmptyView);
            ivTypingView = (ImageView) itemView.findViewById(R.id.ivTypingView);
            ivCoachImage = (ImageView) itemView.findViewById(R.id.ivCoachImage);
        }
    }

    /**
     * Holds just the sticker image; sticker cards show no text.
     */
    public class MessageWithStickerItemHolder extends RecyclerView.ViewHolder {
        ImageView ivSticker;

        public MessageWithStickerItemHolder(View itemView) {
            super(itemView);
            ivSticker = (ImageView) itemView.findViewById(R.id.ivSticker);
        }
    }

    /**
     * The bind step writes the day label into tvDateSeperator.
     */
    public class DateSeperatorItemHolder extends RecyclerView.ViewHolder {
        public final View mView;
        TextView tvDateSeperator;
        View emptyView;

        public DateSeperatorItemHolder(View itemView) {
            super(itemView);
            mView = itemView;
            tvDateSeperator = (TextView) mView.findViewById(R.id.tvDateSeperator);
        }
    }

    /**
     * Shared by LESSON_CARD and SAVED_LESSON_CARD rows. Tapping the card body or the start button
     * launches the lesson, and the skip button reports a cancelled result instead.
     */
    public class LauncherMessageItemHolder extends RecyclerView.ViewHolder {
        public final View mView;
        TextView tvVCModuleItemDesc, tvVCModuleItemTitle, tvVCModuleItemReadingTime, btnStartLesson;
        TextView btnSkip;
        ImageView ivVCLessonImage;
        LinearLayout llButtonLayout;
        LinearLayout llVCModuleItemHolder;
        View emptyView;

        public LauncherMessageItemHolder(View itemView) {
            super(itemView);
            mView = itemView;
            tvVCModuleItemTitle = (TextView) mView.findViewById(R.id.tvVCLessonsTitle);
            tvVCModuleItemDesc = (TextView) mView.findViewById(R.id.tvVCLessonsDesc);
            tvVCModuleItemReadingTime = (TextView) mView.findViewById(R.id.tvVCLessonsReadingTime);
            ivVCLessonImage = (ImageView) mView.findViewById(R.id.ivVCLessonImage);
            llVCModuleItemHolder = (LinearLayout) mView.findViewById(R.id.llVCModuleItemHolder);
            emptyView = mView.findViewById(R.id.vEmptyView);
            llButtonLayout = (LinearLayout) mView.findViewById(R.id.llButtonLayout);
            btnStartLesson = (TextView) mView.findViewById(R.id.btnStartlesson);
            btnSkip = (TextView) mView.findViewById(R.id.btnSkip);


            // Hides the button row first, then launches. The row stays hidden until the holder is
            // next bound as a LESSON_CARD.
            llVCModuleItemHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, so cards inserted or removed
                    // since binding do not make it open a different lesson.
                    int pos = getAdapterPosition();
                    LessonsLauncher lessonsLauncher = launcherAt(pos);
                    llButtonLayout.setVisibility(View.GONE);
                    launchLesson(lessonsLauncher);

                }
            });

            // Skipping opens no activity. It logs the skip and hands the parent fragment the same
            // request code 59 with RESULT_CANCELED and no data, as if the lesson activity had been
            // cancelled.
            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("NewMessgageListAdapter", "The Skip button has been clicked");
                    int pos = getAdapterPosition();
                    LessonsLauncher lessonsLauncher = launcherAt(pos);
                    Utils.trackGoogleAnalyticsEvent("message_flow", "mf_lesson_skipped", lessonsLauncher.getLaunchMessage(), 1);
                    mParentFragment.onActivityResult(59, Activity.RESULT_CANCELED, null);
                }
            });

            // Does the same as tapping the card body: hides the buttons, then starts the lesson
            // for the card at the current position.
            btnStartLesson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("NewMessgageListAdapter", "The Skip button has been clicked");
                    int pos = getAdapterPosition();
                    LessonsLauncher lessonsLauncher = launcherAt(pos);
                    llButtonLayout.setVisibility(View.GONE);
                    launchLesson(lessonsLauncher);

                }
            });
        }
    }

    /**
     * Backs both the load-more row and the unread separator, so tapping the text of either one
     * asks the fragment to load more items.
     */
    public class EmptySeperatorItemHolder extends RecyclerView.ViewHolder {

        public final View mView;
        TextView tvText;

        public EmptySeperatorItemHolder(View itemView) {
            super(itemView);
            mView = itemView;
            tvText = (TextView) mView.findViewById(R.id.tvText);
            tvText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((NewMessageFragment) mFragment).loadMoreItems();
                }
            });

        }
    }
}
