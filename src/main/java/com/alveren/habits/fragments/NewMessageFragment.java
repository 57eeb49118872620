/*
 * Shows the coach chat in a RecyclerView and runs scripted coaching flows through it, one card at
 * a time. Stored chat messages are loaded from Realm and paged into mMessageCards, the list the
 * adapter renders. processMessageFlows then takes the highest-priority queued flow and hands its
 * first or resumed card to addMessage, which draws the card, sometimes after a delay or once the
 * user acts. getNextMessage follows the next id held by currentMessageCard, saves that progress on
 * currentMessageFlow, and either adds the next card or marks the flow complete and starts the next
 * one. Results from tracker, lesson and upgrade screens, pedometer broadcasts, and option and
 * input listeners all lead back into getNextMessage. onCreate must load the preferences before
 * onCreateView reads them, and onResume sends itself a new-message broadcast so that loadHistory
 * runs on every resume.
 */
package com.alveren.habits.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.browep.customfonts.view.FontableButton;
import com.github.browep.customfonts.view.FontableTextView;
import com.google.android.gms.common.ConnectionResult;
import com.alveren.habits.AddMedicationReminderActivity;
import com.alveren.habits.BloodPressureTrackingActivity;
import com.alveren.habits.CoachUpgradeActivity;
import com.alveren.habits.DateUtils;
import com.alveren.habits.FoodTrackingActivity;
import com.alveren.habits.GlucoseTrackingActivity;
import com.alveren.habits.Habits;
import com.alveren.habits.HabitsConstants;
import com.alveren.habits.MessageFlow.LessonsLauncher;
import com.alveren.habits.MessageFlow.MessageFlowController;
import com.alveren.habits.MessageFlow.MessageFlowItem;
import com.alveren.habits.MessageFlow.MessageWithImage;
import com.alveren.habits.MessageFlow.MessageWithVideo;
import com.alveren.habits.MessageFlow.OptionsArray;
import com.alveren.habits.MessageFlow.SingleChoice;
import com.alveren.habits.MessageFlow.TextInput;
import com.alveren.habits.MessageFlow.UserCoachMessage;
import com.alveren.habits.PhysicalActivityTracking;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.WeightTrackingActivity;
import com.alveren.habits.adapters.NewMessageListRecyclerAdapter;
import com.alveren.habits.client.ChatDataLoader;
import com.alveren.habits.client.SignUpFlowAuthJSONRequest;
import com.alveren.habits.models.FoodItem;
import com.alveren.habits.models.MessageCard;
import com.alveren.habits.models.collectionpurchase.PurchaseBundle;
import com.alveren.habits.models.collectionpurchase.response.CollectionResponse;
import com.alveren.habits.models.enums.MessageFlowQueueType;
import com.alveren.habits.models.enums.MessageFlowStatus;
import com.alveren.habits.models.enums.Region;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.realm.Model;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.ChatMessage;
import com.alveren.habits.realm.models.MessageFlowQueue;
import com.alveren.habits.virtualcoach.ChatMessageType;
import com.alveren.habits.virtualcoach.Notification;
import com.alveren.habits.walkmeter.GoogleFitService;

import io.realm.RealmResults;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

/**
 * The fragment is handed to ChatDataLoader and to the list adapter as their view, so those classes
 * can call its public methods, such as loadHistory, getNextMessage and showRetryDialog.
 */
public class NewMessageFragment extends CustomFragment implements IMessageFragmentView{

    private static final String TAG = NewMessageFragment.class.getSimpleName();
    /**
     * Feature key used with the stored "features_metadata" JSON to look up a config id when the
     * user picks the "ask_question" option.
     */
    public static final String messagingFeatureName="messaging";

    /**
     * Connectivity-change filter, built once in onCreate and reused each time onResume registers
     * mConnectionChangeReceiver.
     */
    private IntentFilter filter;

    private ProgressDialog mProgressDialog;
    private Button btnOption1, btnOption2;
    private ImageView ivSendMessageButton;
    private EditText edUserText, edUserNum;
    private TextView tvMessageFragmentErrorMessage;

    private NewMessageListRecyclerAdapter messageAdapter;

    private Model model;
    private Subscription loadMessageSubsription;
    private Subscription loadMsgFlowQueueSubcription;

    private RecyclerView rvCoachMessages;
    private LinearLayout llOptionsArrayRowOne;
    private LinearLayout llTextInput;

    private Context mContext;
    private SharedPreferences mPreferences;

    private Animation mBottomUp, mBottomDown, mFadeIn;

    /**
     * Prioritised flows from the last processMessageFlows call; the element at index 0 is the flow
     * being shown. The field is replaced by a new list on each call, not refilled.
     */
    private List<MessageFlowQueue> mMessageFlowQueue;

    // card currently being processed in the message flow
    private MessageCard currentMessageCard;
    /**
     * Queue row that every updateMessageFlowQueueStatus call writes progress to.
     * processMessageFlows sets it before it adds any card, so getNextMessage always writes to the
     * flow that produced the current card.
     */
    private MessageFlowQueue currentMessageFlow;

    /**
     * Every stored chat message converted to cards; mMessageCards holds only the visible part of
     * this list plus the load-more and unread header cards.
     */
    private List<MessageCard> mAllMessages = new ArrayList<>();

    /**
     * True while a flow is running. getNextMessage clears it when a flow ends, and
     * processMessageFlows clears it for placeholder flows. While it is set and cards are showing,
     * loadHistory returns early.
     */
    private boolean isInMiddleOfFlow;
    /**
     * Set together with isInMiddleOfFlow but cleared only in onResume, so after one flow has run
     * during this resume, loadHistory stops rebuilding the list. It is also passed to
     * getPrioritisedMessageFlows.
     */
    private boolean wasInMiddleOfFlow;

    /**
     * Backing list shared with the adapter by reference; each add or remove here is followed by a
     * notify call so the RecyclerView stays in step with it.
     */
    private List<MessageCard> mMessageCards = new ArrayList<>();

    /**
     * Number of stored messages shown per page: loadHistory shows the newest 50 and each
     * loadMoreItems call puts up to 50 older ones in front.
     */
    private static final int PAGE_SIZE = 50;
    private Dialog mDialog;

    /**
     * Index in mAllMessages of the oldest stored card now shown; 0 means the whole history is
     * loaded and no load-more card is needed.
     */
    private int currentPageIndex = 0;
    private int currentPageSize = PAGE_SIZE;

    private ImageView upgradeButton;


    /**
     * Makes sendUserMessage write "tStart" only for the first question after a reset;
     * processMessageFlows clears it once 24 hours have passed since that timestamp.
     */
    private boolean timerHasStarted = false;

    // Checking connectivity change
    BroadcastReceiver mConnectionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only shows or hides the offline banner; no messages are reloaded on a connectivity
            // change.
            refreshMessages();
        }
    };
    /**
     * Receiving the broadcast from GoogleFitService
     */
    private BroadcastReceiver mFitCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered only when the "enable_pedometer" option is picked and unregistered in
            // onStop. Status code 13 moves the flow on; any other code, or an intent without the
            // extra, leaves the flow waiting.
            if (intent.hasExtra("fitExtraFailedStatusCode")) {
                int statusCode = intent.getIntExtra("fitExtraFailedStatusCode", 0);
                if (statusCode == 13) {
                    getNextMessage();
                }
            }
        }
    };
    private BroadcastReceiver newMessageReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Triggered by the "newMessageRecieved" action (spelled as written here); onResume
            // sends this same action right after registering, so every resume runs loadHistory
            // once through this receiver.
            loadHistory();
        }
    };
    /**
     * Receiving the broadcast from GoogleFitService
     */
    private BroadcastReceiver mFitStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Status 13 moves the flow on at once. Any other code is wrapped with its
            // PendingIntent in a ConnectionResult, and the flow moves on unless the error is
            // SIGN_IN_REQUIRED, in which case it stays paused. The "fitFirstConnection" extra is
            // checked on its own after the failure branch, logs an analytics event and also moves
            // the flow on.
            if (intent.hasExtra("fitExtraFailedStatusCode")) {
                int statusCode = intent.getIntExtra("fitExtraFailedStatusCode", 0);
                if (statusCode == 13) {
                    getNextMessage();
                    return;
                }
                PendingIntent failedIntent = intent.getParcelableExtra("fitExtraFailedIntent");
                ConnectionResult connectionResult = new ConnectionResult(statusCode, failedIntent);
                int errorcode = connectionResult.getErrorCode();
                //unless sign-in is required, go ahead and process the next message
                if (errorcode != ConnectionResult.SIGN_IN_REQUIRED) {
                    getNextMessage();
                }
            }

            if (intent.hasExtra("fitFirstConnection")) {
                Utils.trackGoogleAnalyticsEvent("activity_tracker", "enabled_pedometer", "", 1);
                getNextMessage();
            }
        }
    };

    public static NewMessageFragment newInstance() {
        return new NewMessageFragment();
    }

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach: ");
        super.onAttach(context);
        // Kept so that receivers and dialogs have a Context; getCxt falls back to the activity if
        // it is needed before onAttach has run.
        mContext = context;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart: ");
        super.onStart();
        Utils.trackGoogleAnalyticsScreenView("messaging");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        filter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Loaded here, before onCreateView reads "last_time_chat_downloaded"; refreshMessages
        // checks this field for null in case it runs earlier.
        mPreferences = getCxt().getSharedPreferences("Habits", Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");

        // Unsubscribes any running Rx loads so that they do not deliver results to a paused
        // fragment.
        if (loadMessageSubsription != null) {
            loadMessageSubsription.unsubscribe();
        }
        if (loadMsgFlowQueueSubcription != null) {
            loadMsgFlowQueueSubcription.unsubscribe();
        }
        // Marks every message read, both in local storage and through the loader, so the next
        // loadHistory counts as unread only the messages that arrive after the user leaves.
        ChatMessage.markAllChatMessagesRead();
        ChatDataLoader.markAllMessagesRead(mContext);

        // Undoes the two registrations made in onResume, so that each resume registers the
        // receivers exactly once.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(newMessageReceived);

        if (mConnectionChangeReceiver != null) {
            getCxt().unregisterReceiver(mConnectionChangeReceiver);
        }

        scrollToBottom();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");

        // Undoes the fit receivers registered by the "enable_pedometer" option;
        // LocalBroadcastManager ignores receivers that were never registered, so this is harmless
        // when that option was not picked.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mFitCancelReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mFitStatusReceiver);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Resets paging and the was-in-flow guard so that the loadHistory run started by the
        // broadcast below rebuilds the list from the newest page.
        wasInMiddleOfFlow = false;
        currentPageSize = PAGE_SIZE;
        currentPageIndex = 0;
        getCxt().registerReceiver(mConnectionChangeReceiver, filter);  //registering receiver for connectivity change

        LocalBroadcastManager.getInstance(mContext).registerReceiver(newMessageReceived, new IntentFilter("newMessageRecieved"));
        Intent broadcastIntent = new Intent("newMessageRecieved");
        // The broadcast reaches newMessageReceived, registered just above, which runs loadHistory;
        // on first display onCreateView may already have called loadHistory as well.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.message_fragment_layout, container, false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getCxt());
        Boolean upgradedUser = false;
        tvMessageFragmentErrorMessage = (TextView) v.findViewById(R.id.tvMessageFragmentErrorMessage);

        // List view of all the messages.
        rvCoachMessages = (RecyclerView) v.findViewById(R.id.rvCoachMessages);
        rvCoachMessages.setLayoutManager(linearLayoutManager);

        llOptionsArrayRowOne = (LinearLayout) v.findViewById(R.id.llOptionsArrayRowOne);
        llOptionsArrayRowOne.setVisibility(View.GONE);

        llTextInput = (LinearLayout) v.findViewById(R.id.llTextInput);
        btnOption1 = (Button) v.findViewById(R.id.btnOption1);
        btnOption2 = (Button) v.findViewById(R.id.btnOption2);

        edUserText = (EditText) v.findViewById(R.id.edUserText);
        edUserNum = (EditText) v.findViewById(R.id.edUserNum);
        ivSendMessageButton = (ImageView) v.findViewById(R.id.ivSendMessageButton);

        // The upgrade button belongs to the hosting activity's layout, not to this fragment's
        // view, and is looked up through the parent fragment, so this fragment must be nested in
        // another fragment.
        upgradeButton=(ImageView)getParentFragment().getActivity().findViewById(R.id.upgradeButton);

        llTextInput.setVisibility(View.GONE);

        currentPageSize = PAGE_SIZE;

        // The adapter gets the mMessageCards list itself, so changes to the list followed by
        // notify calls are what update the screen.
        messageAdapter = new NewMessageListRecyclerAdapter(getCxt(), R.layout.message_item_coach_new, mMessageCards,getParentFragment(),this);
        rvCoachMessages.setAdapter(messageAdapter);

        isInMiddleOfFlow = false;
        mMessageFlowQueue = new ArrayList<>();
        model = Model.getInstance(getCxt());
        model.getAllChatMessages();
        loadAnimations();

        // With no record of a previous download, a cancellable progress dialog is shown and the
        // whole conversation is downloaded; loadHistory, processMessageFlows or showRetryDialog
        // dismiss it later. Otherwise history is loaded from local storage at once.
        if (mPreferences.getString("last_time_chat_downloaded", null) == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(getResources().getString(R.string.loading_messages));
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            new ChatDataLoader(mContext, this).downloadConversation();
        } else {
            loadHistory();
        }

        setupGetPremiumButton();
        return v;
    }

    /**
     * Sets up the upgrade button on the message fragment
     */
    private void setupGetPremiumButton() {
        // Fetches the bundle collection to decide whether the premium button is shown. A response
        // with an error field returns and leaves the button as it was; otherwise only the first
        // bundle's purchased flag is read. A network error hides the button.
        SignUpFlowAuthJSONRequest signUpFlowAuthJSONRequest = new SignUpFlowAuthJSONRequest(getContext(), Request.Method.GET, "https://api.coachapp.example/dmanager/v1/collection?id=collection1", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                CollectionResponse collection = Utils.gson.fromJson(jsonObject.toString(), CollectionResponse.class);
                if (collection.getError() != null) return;
                List<PurchaseBundle> bundleList = collection.getData().getBundles();
                PurchaseBundle bundle = bundleList.get(0);

                if (bundle.isPurchased()) {
                    upgradeButton.setVisibility(View.GONE);
                } else {
                    upgradeButton.setVisibility(View.VISIBLE);
                }

                // The click listener keeps the response object, so the upgrade screen receives the
                // "data" part of this response as a string under "COLLECTION" and returns through
                // request code 99 in onActivityResult.
                upgradeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(getActivity(), CoachUpgradeActivity.class);
                            intent.putExtra("COLLECTION", jsonObject.getString("data").toString());
                            Utils.trackGoogleAnalyticsEvent("CoachMsg", "msg_flow_upgrade", "", 1);
                            startActivityForResult(intent, 99);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                upgradeButton.setVisibility(View.GONE);
            }
        });

        // Queued on the app-wide Volley queue; Volley calls the listeners on the main thread, so
        // they can change views directly.
        Habits.getRequestQueue().add(signUpFlowAuthJSONRequest);
    }

    /**loads animations from Anim folder*/
    private void loadAnimations() {
        mBottomUp = AnimationUtils.loadAnimation(mContext, R.anim.new_bottom_up);
        mBottomDown = AnimationUtils.loadAnimation(mContext, R.anim.new_bottom_down);
        mFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
    }

    /**
     * Falls back to the hosting activity and caches it, for callers that run before onAttach has
     * set mContext.
     */
    private Context getCxt() {
        if (mContext == null) {
            mContext = getActivity();
        }

        return mContext;
    }

    private void upgradeUser() {
        // Same collection request as setupGetPremiumButton, but it opens the upgrade screen at
        // once (request 99). Error responses and responses with an error field do nothing, so the
        // user gets no feedback.
        SignUpFlowAuthJSONRequest signUpFlowAuthJSONRequest = new SignUpFlowAuthJSONRequest(getCxt(), Request.Method.GET, "https://api.coachapp.example/dmanager/v1/collection?id=collection1", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                CollectionResponse collection = Utils.gson.fromJson(jsonObject.toString(), CollectionResponse.class);
                if (collection.getError() != null) return;
                try {
                    Intent intent = new Intent(getActivity(), CoachUpgradeActivity.class);
                    intent.putExtra("COLLECTION", jsonObject.getString("data").toString());
                    startActivityForResult(intent, 99);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        Habits.getRequestQueue().add(signUpFlowAuthJSONRequest);

    }

    public void loadHistory() {
        // The stored messages are read before the guards below so that the early returns cost
        // nothing more than this query.
        RealmResults<ChatMessage> all = model.getAllChatMessages();
        // While a flow is adding cards, rebuilding from storage would wipe cards that are not yet
        // saved, so the method returns. It then also skips addMessageFlowForTheDay and
        // processMessageFlows.
        if (isInMiddleOfFlow && mMessageCards.size()!=0) return;
        if (wasInMiddleOfFlow && mMessageCards.size()!=0) return;
        // With no stored messages the list is left as it is; the day's flows are still queued and
        // started below.
        if(all.size()>0){
            int unreadCount = ChatMessage.getUnreadCount();
            mAllMessages.clear();
            mAllMessages.addAll(MessageFlowController.getMessageCardsFromChatMessage(all));
            mMessageCards.clear();

            List<MessageCard> currentPageMessages = new ArrayList<>();

            if (mAllMessages.size() >= 1) {
                // Shows the newest currentPageSize cards. Example: 120 cards and page size 50 give
                // index 70, cards 70 to 119, and a load-more card at the front because 70 > 0.
                // With 30 cards, 30 - 50 is clamped to 0 and no load-more card is added.
                currentPageIndex = mAllMessages.size() - currentPageSize;
                currentPageIndex = currentPageIndex < 0 ? 0 : currentPageIndex;
                currentPageMessages.addAll(mAllMessages.subList(currentPageIndex, mAllMessages.size()));
                if (currentPageIndex > 0 && currentPageMessages.size() > 0) {
                    // "load more" card
                    currentPageMessages.add(0, new MessageCard(null, MessageCard.LOADMORE_MESSAGES));
                }
            }

            // The header is inserted only if the page has more cards than unread messages. With 51
            // cards and 3 unread it goes in at index 51 - 3 = 48.
            if (unreadCount > 0 && currentPageMessages.size() - unreadCount > 0) {
                int unreadPosition = currentPageMessages.size() - unreadCount;
                if (unreadPosition >= 0){
                    // "new messages" header card
                    currentPageMessages.add(unreadPosition, new MessageCard(null, MessageCard.UNREAD_MESSAGES));
                }
            }

            // mMessageCards was cleared above and is refilled from the page, so the adapter's list
            // object never changes.
            mMessageCards.addAll(currentPageMessages);

            messageAdapter.notifyDataSetChanged();
            scrollToBottom();
        }
        // Runs even when there is no history, so a new user still gets the day's flow queued
        // before processMessageFlows picks one.
        MessageFlowController.addMessageFlowForTheDay(mContext);

        if(mProgressDialog!=null)
            mProgressDialog.dismiss();

        scrollToBottom();
        // Starts or resumes the top-priority flow, which appends its cards after the history just
        // loaded.
        this.processMessageFlows();
    }

    public void loadMoreItems() {

        // Removes every card of view type 19 before older cards are put in front, so that only the
        // new front card remains at position 0.
        removeCard(19);
        currentPageSize = PAGE_SIZE;

        // Strictly more than a page left: put the previous 50 in front and add a new load-more
        // card. Example: index 120 puts cards 70 to 119 in front, sets the index to 70 and scrolls
        // to position 49. With an index of exactly 50 the else branch runs and all 50 remaining
        // cards are loaded with no load-more card.
        if (currentPageIndex - currentPageSize > 0) {
            mMessageCards.addAll(0,mAllMessages.subList(currentPageIndex - currentPageSize, currentPageIndex));
            currentPageIndex = currentPageIndex - currentPageSize;
            mMessageCards.add(0, new MessageCard(null, MessageCard.LOADMORE_MESSAGES));
            scrollToPosition(currentPageSize, true);
        } else {
            // Loads whatever is left from index 0 and marks the history as fully loaded, without
            // adding a load-more card.
            if (currentPageIndex > 0) {
                mMessageCards.addAll(0, mAllMessages.subList(0, currentPageIndex));
            }
            currentPageIndex = 0;
        }

        messageAdapter.notifyDataSetChanged();
        Utils.trackGoogleAnalyticsEvent("message_flow", "click_load_more", "", 1);
    }

    /**
     * Shows a card according to its view type. Some cases append it at the end of the method;
     * others return after delayed or user-driven work that appends cards or moves the flow on
     * later. Cases that set currentMessageCard decide what getNextMessage follows next.
     */
    private void addMessage(final MessageCard messageCard) {

        MessageCard card = messageCard;
        // The option row is hidden for each new card, so option buttons never stay on screen with
        // a card they do not belong to.
        llOptionsArrayRowOne.setVisibility(View.GONE);


        // Gate on free content. Example: daySinceStart 28 gives 28 / 7 + 1 = 5 weeks, so a user on
        // "IND_ENG" who has not upgraded gets the dialog, and the card is dropped without moving
        // the flow on. Day 27 gives 4 weeks and passes.
        int noOfWeeks=(DateUtils.daySinceStart(getCxt())/7)+1;
        boolean isUpgraded=mPreferences.getBoolean("is_user_upgraded", false);
        if(mPreferences.getString("region_id", Region.US.getRegionId()).equals("IND_ENG") && noOfWeeks>4 && isUpgraded==false) {
            showOnly4WeeksFreeContentDialog();
            return;
        }

        switch (messageCard.getViewType()) {
            // coach message, shown after a typing indicator
            case MessageCard.COACH_MESSAGE:

                // This card becomes the current card so that getNextMessage, run after the delay,
                // follows its next id.
                currentMessageCard = messageCard;

                final UserCoachMessage coachMessage = (UserCoachMessage) messageCard.getObject();
                // Built with NEVER_SYNCED status; it is saved and posted only when the message is
                // marked to be added to the user's messages.
                final ChatMessage chatMessageManual = new ChatMessage(UUID.randomUUID().toString(), null, coachMessage.getTextMessage(), ChatMessageType.COACH_AUTOMATED.getId(), new Date(), new Date(), null, null, SyncStatus.NEVER_SYNCED.getCode());

                // Adding the typing card through addMessage runs the week gate again and appends
                // the typing card before the delay starts.
                addMessage(MessageCard.getTypingMessageCard());

                final MessageCard coachCard = new MessageCard(chatMessageManual, MessageCard.COACH_MESSAGE);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Removes every card of view type 4 before the coach card takes its place
                        // at the end of the list.
                        removeCard(4);
                        if (coachCard != null) {
                            if (coachMessage.isAddToUserMessage()) {
                                RealmRepository.createChatMessage(chatMessageManual);
                                ChatDataLoader.postMessage(mContext, chatMessageManual);
                            }
                            mMessageCards.add(coachCard);
                            messageAdapter.notifyItemInserted(mMessageCards.size() - 1);
                            scrollToBottom();
                            // The flow moves on only after the 3500 ms delay, so cards do not
                            // arrive faster than the typing pause.
                            getNextMessage();
                        }
                    }
                }, 3500);
                return;

            // typing indicator
            case MessageCard.TYPING:

                card = MessageCard.getTypingMessageCard();

                removeCard(4);
                break;

            // lesson launcher
            case MessageCard.LESSON_CARD:
                // A copy is kept because setObject below replaces the object of the incoming card
                // with the saved ChatMessage; the copy still holds the LessonsLauncher that
                // request code 59 and getNextMessage read.
                currentMessageCard = new MessageCard(messageCard.getObject(), messageCard.getViewType());
                final LessonsLauncher lessonsLauncher = (LessonsLauncher) messageCard.getObject();
                final ChatMessage chatMessageLesson = new ChatMessage(UUID.randomUUID().toString(), null, lessonsLauncher.getJSON(), ChatMessageType.LESSON_LAUNCHER.getId(), new Date(), new Date(), null, null, SyncStatus.SYNCED.getCode());

                addMessage(MessageCard.getTypingMessageCard());
                messageCard.setObject(chatMessageLesson);

                Handler myHandler = new Handler();
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        removeCard(4);
                        RealmRepository.createChatMessage(chatMessageLesson);

                        // Progress is saved as the lesson's next id but the flow is not moved on
                        // here; it continues only when the lesson returns through request code 59.
                        model.updateMessageFlowQueueStatus(currentMessageFlow, MessageFlowStatus.IN_BETWEEN, lessonsLauncher.getNext());

                        if (messageCard != null) {
                            // The card added here now carries the saved ChatMessage, not the
                            // LessonsLauncher, after the setObject call above.
                            mMessageCards.add(messageCard);
                            messageAdapter.notifyItemInserted(mMessageCards.size() - 1);
                        }
                        scrollToBottom();
                    }
                }, 3500);
                return;

            // single choice options
            case MessageCard.OPTION_CARD:


                // Buttons appear after a one-second pause. currentMessageCard is not changed, and
                // getNextMessage does nothing while the current card is an option card; the flow
                // continues from onOptionButtonCLick.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        llOptionsArrayRowOne.startAnimation(mBottomUp);
                        llOptionsArrayRowOne.setVisibility(View.VISIBLE);

                        final OptionsArray optionsArray = (OptionsArray) messageCard.getObject();
                        btnOption1.setVisibility(Button.GONE);
                        btnOption2.setVisibility(Button.GONE);
                        // Only the first two options get a button; options from index 2 on are
                        // never shown.
                        int arraySize = optionsArray.getOptions().size();

                        for (int x = 0; x < arraySize; x++) {
                            if (x == 0) {
                                btnOption1.setVisibility(Button.VISIBLE);
                                // Clears any icon an earlier tracker prompt may have put on the
                                // first button; the second button's drawables are not reset.
                                btnOption1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                btnOption1.setText(((SingleChoice) optionsArray.getOptions().get(0)).getTextOption());
                                btnOption1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        llOptionsArrayRowOne.startAnimation(mBottomDown);
                                        llOptionsArrayRowOne.setVisibility(View.GONE);
                                        onOptionButtonCLick((SingleChoice) optionsArray.getOptions().get(0));
                                    }
                                });
                            } else if (x == 1) {
                                btnOption2.setVisibility(Button.VISIBLE);
                                btnOption2.setText(((SingleChoice) optionsArray.getOptions().get(1)).getTextOption());
                                btnOption2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        llOptionsArrayRowOne.startAnimation(mBottomDown);
                                        llOptionsArrayRowOne.setVisibility(View.GONE);
                                        onOptionButtonCLick((SingleChoice) optionsArray.getOptions().get(1));
                                    }
                                });

                            }
                        }

                        scrollToBottom();

                    }
                }, 1000);

                return;

            // user message
            case MessageCard.USER_MESSAGE:
                // Removes every card of view type 18 before the user's reply is added.
                removeCard(18);
                final UserCoachMessage userMessageCoach = (UserCoachMessage) messageCard.getObject();
                currentMessageCard = messageCard;
                // Typed replies are saved as REAL_USER_MESSAGE with null in place of the second
                // date; scripted replies are saved as MESSAGE_USER with both dates set. Both are
                // posted unsynced.
                ChatMessage chatMessage;
                if (userMessageCoach.isRealUserMessage()) {
                    chatMessage = new ChatMessage(UUID.randomUUID().toString(), null, userMessageCoach.getTextMessage(), ChatMessageType.REAL_USER_MESSAGE.getId(), new Date(), null, null, null, SyncStatus.NEVER_SYNCED.getCode());
                } else {
                    chatMessage = new ChatMessage(UUID.randomUUID().toString(), null, userMessageCoach.getTextMessage(), ChatMessageType.MESSAGE_USER.getId(), new Date(), new Date(), null, null, SyncStatus.NEVER_SYNCED.getCode());
                }

                RealmRepository.createChatMessage(chatMessage);
                // The card added to the list wraps the saved ChatMessage, while currentMessageCard
                // keeps the UserCoachMessage whose next id getNextMessage follows.
                card = new MessageCard(chatMessage, MessageCard.USER_MESSAGE);
                ChatDataLoader.postMessage(getCxt(), chatMessage);
                break;

            // free text input
            case MessageCard.TEXT_INPUT:

                TextInput textInput = (TextInput) messageCard.getObject();

                // The input type is switched to numeric only when isRequired is set. Otherwise it
                // is set back to text.
                if (textInput.isRequired()) {
                    edUserText.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    edUserText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // Captured in the click listener below; the listener is replaced each time this
                // card type is shown, so the send button always uses the latest identifier.
                final String inputIdentifier = textInput.getIdentifier();

                llTextInput.startAnimation(mFadeIn);
                llTextInput.setVisibility(View.VISIBLE);
                edUserText.setVisibility(View.VISIBLE);
                edUserText.setText("");
                edUserNum.setVisibility(View.GONE);

                currentMessageCard = messageCard;

                ivSendMessageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // With no network the text is kept and nothing is sent; the user sees a
                        // toast and can try again.
                        if (!Utils.isNetworkAvailable(mContext)) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet_message), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        SharedPreferences.Editor editor = mPreferences.edit();

                        // For the "doses" input the trimmed text is also stored under "bug_input"
                        // before it is sent.
                        if (inputIdentifier != null && inputIdentifier.equals("doses")) {
                            editor.putString("bug_input", edUserText.getText().toString().trim());
                            editor.apply();
                        }

                        Utils.trackGoogleAnalyticsEvent("CoachMsg", "msg_send_button", "", 1);

                        sendUserMessage(edUserText.getText().toString().trim());
                    }
                });

                // Returns without adding a card; the visible reply card is added by
                // sendUserMessage through the USER_MESSAGE case.
                return;

            // tracker prompts
            case MessageCard.FOOD_TRACKER:
            case MessageCard.GLUCOSE_TRACKER:
            case MessageCard.WEIGHT_TRACKER:
            case MessageCard.BLOOD_PRESSURE_TRACKER:
            case MessageCard.MEDICATION_TRACKER:
            case MessageCard.TIME_PICKER:
            case MessageCard.ACTIVITY_TRACKER:

                // The tracker card is not added to the list; only its buttons appear, and the flow
                // continues from onActivityResult or from the maybe-later button.
                currentMessageCard = messageCard;
                initializeTrackerView(messageCard.getViewType());

                return;

            // number input
            case MessageCard.NUM_INPUT:

                llTextInput.startAnimation(mFadeIn);
                llTextInput.setVisibility(View.VISIBLE);
                edUserNum.setVisibility(View.VISIBLE);
                edUserNum.setText("");
                edUserText.setVisibility(View.GONE);

                currentMessageCard = messageCard;

                // Both the keyboard's Done action and the send button send the number. Returning
                // false leaves the editor's default handling of the action in place.
                edUserNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            sendUserMessage(edUserNum.getText().toString().trim());
                        }
                        return false;
                    }
                });

                ivSendMessageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        sendUserMessage(edUserNum.getText().toString().trim());

                    }
                });
                return;

            // new messages header
            case MessageCard.UNREAD_MESSAGES:
                // A new unread header card is added in place of the incoming one.
                card = new MessageCard(null, MessageCard.UNREAD_MESSAGES);
                break;

            // image messages
            case MessageCard.MESSAGE_IMAGE:
            case MessageCard.MESSAGE_STICKER:

                // Images and stickers are both saved as MESSAGE_IMAGE and appear at once with no
                // typing delay; the flow moves on right away.
                currentMessageCard = messageCard;
                MessageWithImage messageWithImage = (MessageWithImage) messageCard.getObject();

                ChatMessage chatMessageImage = new ChatMessage(UUID.randomUUID().toString(), null, messageWithImage.getJSON(), ChatMessageType.MESSAGE_IMAGE.getId(), new Date(), new Date(), null, null, SyncStatus.NEVER_SYNCED.getCode());

                RealmRepository.createChatMessage(chatMessageImage);
                ChatDataLoader.postMessage(mContext, chatMessageImage);

                mMessageCards.add(messageCard);
                messageAdapter.notifyItemInserted(mMessageCards.size() - 1);

                getNextMessage();

                return;

            // video message
            case MessageCard.MESSAGE_VIDEO:

                // Shown at once with no typing delay, like images; the video JSON is saved and
                // posted before the flow moves on.
                currentMessageCard = messageCard;
                MessageWithVideo messageWithVideo = (MessageWithVideo) messageCard.getObject();

                ChatMessage chatMessageVideo = new ChatMessage(UUID.randomUUID().toString(), null, messageWithVideo.getJSON(), ChatMessageType.MESSAGE_VIDEO.getId(), new Date(), new Date(), null, null, SyncStatus.NEVER_SYNCED.getCode());

                RealmRepository.createChatMessage(chatMessageVideo);
                ChatDataLoader.postMessage(mContext, chatMessageVideo);

                mMessageCards.add(messageCard);
                messageAdapter.notifyItemInserted(mMessageCards.size() - 1);

                getNextMessage();

                return;

            // Unknown view types are appended unchanged at the end of the method.
            default:
                break;
        }

        // Adds whatever card the cases left in card: the original card, a new typing or unread
        // header card, or the saved user reply.
        if (card != null) {
            mMessageCards.add(card);
            messageAdapter.notifyItemInserted(mMessageCards.size() - 1);
        }
        scrollToBottom();
    }

    /**
     * Builds the user's reply from the option text and the option's next id and makes it the
     * current card, so getNextMessage goes down this option's branch. Identifiers that open a
     * screen return early and move the flow on later from a result or a broadcast; all other
     * identifiers reach the analytics call and getNextMessage at the end.
     */
    private void onOptionButtonCLick(SingleChoice singleChoice) {

        // Removes every card of view type 18 before the reply is added.
        removeCard(18);

        currentMessageCard = new MessageCard(new UserCoachMessage(singleChoice.getTextOption(), singleChoice.getNext()), MessageCard.USER_MESSAGE);

        // The option text is added to the conversation only when the option asks for it; otherwise
        // it only sets the path the flow takes next.
        if (singleChoice.isAddToUserMessages()) {
            addMessage(currentMessageCard);
        }
        String identifier = singleChoice.getIdentifier();
        switch (identifier) {
            case "mark_old_lesssons_complete":
                // Marks older lessons as missed, hides the option row, then continues the flow
                // like other options.
                MessageFlowQueue.markOldLessonsMissed();
                llOptionsArrayRowOne.startAnimation(mBottomDown);
                llOptionsArrayRowOne.setVisibility(View.GONE);
                break;

            case "go_to_missed_lessons":
                MessageFlowQueue.markOldLessonsMissed();
                llOptionsArrayRowOne.startAnimation(mBottomDown);
                llOptionsArrayRowOne.setVisibility(View.GONE);
                break;

            case "track_data":
                ((TrackingFragment) getParentFragment()).gotoFragment(1);
                break;

            case "ask_question":
                String jsonFeatureMetadata=mPreferences.getString("features_metadata","");
                String configId="";
                try {
                    // If the metadata cannot be parsed, configId stays empty and the count checks
                    // below decide what happens.
                    configId=Utils.getConfigIDForFeature(messagingFeatureName,new JSONObject(jsonFeatureMetadata));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Upgraded users skip every limit and go straight on in the flow.
                boolean isUserUpgraded=mPreferences.getBoolean("is_user_upgraded",false);
                if(isUserUpgraded==true){
                    break;
                }

                // Without a feature config and after at least one question, the next question
                // needs an upgrade. An empty bundle list or an HTTP 400 shows the "feature not
                // available" dialog; otherwise the upgrade screen opens with request 99. The
                // method returns, so the flow waits.
                if(configId.isEmpty() && mPreferences.getInt("ask_question_count",0)>0){
                    SignUpFlowAuthJSONRequest signUpFlowAuthJSONRequest = new SignUpFlowAuthJSONRequest(getContext(), Request.Method.GET, "https://api.coachapp.example/dmanager/v1/collection?id=collection1", null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject jsonObject) {
                            CollectionResponse collection = Utils.gson.fromJson(jsonObject.toString(), CollectionResponse.class);
                            if (collection.getError() != null) return;
                            List<PurchaseBundle> bundleList=collection.getData().getBundles();
                            if(bundleList.size()==0){
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.DialogThemeBugFix);
                                dialogBuilder.setMessage(getString(R.string.feature_not_available))
                                        .setCancelable(false)
                                        .setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int id) {
                                                dialog.cancel();
                                            }
                                        });
                                //Creating dialog box
                                AlertDialog alert = dialogBuilder.create();

                                alert.show();
                            }else {
                                try {
                                    Intent intent = new Intent(getActivity(), CoachUpgradeActivity.class);
                                    intent.putExtra("COLLECTION", jsonObject.getString("data").toString());
                                    startActivityForResult(intent, 99);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(error.networkResponse!=null && error.networkResponse.statusCode==HttpURLConnection.HTTP_BAD_REQUEST){
                                Log.d(TAG, "onErrorResponse:  this feature not avalaible");
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.DialogThemeBugFix);
                                dialogBuilder.setMessage(getString(R.string.feature_not_available))
                                        .setCancelable(false)
                                        .setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int id) {
                                                dialog.cancel();
                                            }
                                        });
                                //Creating dialog box
                                AlertDialog alert = dialogBuilder.create();

                                alert.show();
                            }

                        }
                    });

                    Habits.getRequestQueue().add(signUpFlowAuthJSONRequest);
                    return;
                }
                // For the first question, an explanatory dialog is shown and the flow continues;
                // with a config id present the flow continues without a dialog.
                if(mPreferences.getInt("ask_question_count",0)==0 && configId.isEmpty()){
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.DialogThemeBugFix);
                    dialogBuilder.setMessage(getString(R.string.first_question))
                            .setCancelable(false)
                            .setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });
                    //Creating dialog box
                    AlertDialog alert = dialogBuilder.create();

                    alert.show();
                }
                break;

            case "track_food":
                // Tracker screens are started by the parent fragment, so their results reach the
                // parent's onActivityResult. The request codes match the cases in this class's
                // onActivityResult, and the flow waits until one of them is handled.
                Intent foodIntent = new Intent(mContext, FoodTrackingActivity.class);
                foodIntent.putExtra("fromActivity", "message_flow");
                getParentFragment().startActivityForResult(foodIntent, 77);
                return;

            case "track_glucose":
                Intent glucoseIntent = new Intent(mContext, GlucoseTrackingActivity.class);
                glucoseIntent.putExtra("fromActivity", "message_flow");
                getParentFragment().startActivityForResult(glucoseIntent, 62);
                return;

            case "track_weight":
                Intent weightTracking = new Intent(mContext, WeightTrackingActivity.class);
                weightTracking.putExtra("fromActivity", "message_flow");
                getParentFragment().startActivityForResult(weightTracking, 73);
                return;

            case "track_activity":
                Intent activityTrackIntent = new Intent(mContext, PhysicalActivityTracking.class);
                activityTrackIntent.putExtra("fromActivity", "message_flow");
                getParentFragment().startActivityForResult(activityTrackIntent, 65);
                return;

            case "enable_pedometer":

                // Both receivers are registered before the service work is queued, so a status
                // broadcast sent soon after is not missed; the flow moves on from those receivers.
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mFitStatusReceiver, new IntentFilter("fitStatusUpdateIntent"));
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mFitCancelReceiver, new IntentFilter("fitCancelIntent"));

                Intent googleFitIntent = new Intent(mContext, GoogleFitService.class);
                googleFitIntent.putExtra("requestType", 2);
                GoogleFitService.enqueueWork(mContext, googleFitIntent);

                return;
        }

        // Only options that were not handled by an early return get here: the option text is
        // logged as the analytics label and the flow moves to the option's next id.
        Utils.trackGoogleAnalyticsEvent("category_mf_option_button", "action_mf_option_button", singleChoice.getTextOption(), 1);

        getNextMessage();
    }

    /**
     * Walks from the end so that removing a card does not shift the indexes still to be checked;
     * every matching card is removed and its own position is reported to the adapter.
     */
    private void removeCard(int viewType) {
        for (int i = mMessageCards.size() - 1; i >= 0; i--) {
            if (mMessageCards.get(i).getViewType() == viewType) {
                mMessageCards.remove(i);
                messageAdapter.notifyItemRemoved(i);
            }
        }
    }

    private void scrollToBottom() {
        Log.d(TAG, "scrollToBottom: " + messageAdapter.getItemCount());
        // Scrolls to the last adapter position; the adapter count also includes load-more and
        // header cards.
        rvCoachMessages.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    private void scrollToPosition(final int position, boolean moveFocus) {
        Animation animation= AnimationUtils.loadAnimation(mContext,R.anim.load_more_anim);
        // Plays the load-more animation on the whole list and scrolls to position - 1. After a
        // page is put in front with a load-more card at 0, a position of 50 gives 49, which is
        // inside the new page.
        rvCoachMessages.startAnimation(animation);
        rvCoachMessages.scrollToPosition(position-1);
    }

    /**
     * Moves the current flow one step. It returns when there is no current card or when the
     * current card is an option card, since options move the flow on themselves. The current
     * card's object must be a MessageFlowItem, because its next id chooses the step.
     */
    public synchronized void getNextMessage() {

        if (currentMessageCard == null) return;

        if (currentMessageCard.getViewType() == MessageCard.OPTION_CARD)
            return;

        MessageFlowItem item = (MessageFlowItem) currentMessageCard.getObject();

        // A next id of -1 ends the flow: it is saved as COMPLETED, the in-flow flag is cleared,
        // and processMessageFlows starts the next queued flow, if any.
        if (item.getNext() == -1) {
            Utils.trackGoogleAnalyticsEvent("message_flow", "mf_completed", currentMessageFlow.getReference(), 1);

            this.model.updateMessageFlowQueueStatus(currentMessageFlow, MessageFlowStatus.COMPLETED, -1);

            isInMiddleOfFlow = false;
            processMessageFlows();

            return;
        }

        isInMiddleOfFlow = true;
        wasInMiddleOfFlow = true;

        // Progress is saved as IN_BETWEEN with the id about to be shown. Example: next 5 saves
        // offset 5 and loads item 5 of this flow, so a later IN_BETWEEN resume starts from that
        // item.
        if (currentMessageCard.getViewType() == MessageCard.OPTION_CARD) {
            this.model.updateMessageFlowQueueStatus(currentMessageFlow, MessageFlowStatus.IN_BETWEEN, item.getNext() - 1);

        } else {
            this.model.updateMessageFlowQueueStatus(currentMessageFlow, MessageFlowStatus.IN_BETWEEN, item.getNext());
        }

        // Looks up the next card in the current flow by id; a null result adds nothing and leaves
        // the flow waiting at the saved offset.
        MessageCard messageCard = MessageFlowController.getNextMessageById(getCxt(), item.getNext(), currentMessageFlow.getReference());
        if (messageCard != null) {
            addMessage(messageCard);
        }

        scrollToBottom();
    }

    private void showOnly4WeeksFreeContentDialog(){
        AlertDialog.Builder builder = null;
        // The dialog theme is applied only from Lollipop on; earlier versions use the default
        // AlertDialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, R.style.DialogThemeBugFix);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }

        builder.setTitle("Need to upgrade for further content")
                .setMessage("You need to upgrade to premium membership to access further content.")
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The upgrade button closes this dialog and starts upgradeUser, whose
                        // result comes back through request code 99.
                        upgradeUser();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(getResources().getDrawable(R.drawable.habits_logo))
                .show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_message_fragment, menu);
        // The delete-history item is inflated but hidden, so this fragment's menu adds no visible
        // item.
        menu.findItem(R.id.deleteMessageHistory).setVisible(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Deleting history wipes all user data in Realm and the download timestamp, so the next
        // onCreateView downloads the whole conversation again. The method returns true for every
        // item, so all selections that reach it count as handled.
        if (item.getItemId() == R.id.deleteMessageHistory) {
            RealmRepository.deleteAllUserData();
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.remove("last_time_chat_downloaded");
            editor.apply();
        }
        return true;
    }

    private void hideSoftKeyboard() {
        // Does nothing when there is no activity or no focused view, since the window token comes
        // from the focused view.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getCxt().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + requestCode);

        // Request codes match the launches in this class: 77 and 61 food, 62 glucose, 73 weight,
        // 65 activity, 63 blood pressure, 64 medication, and 99 upgrade. Most cases resume the
        // flow with getNextMessage, or add a coach reply that resumes it after its typing delay.
        switch (requestCode) {

            case 31:
                boolean showEmoji = false;

                // Flows are started again only when the result reports calories_exceeded; a
                // missing intent or extra counts as false.
                if (data != null && data.hasExtra("calories_exceeded")) {
                    showEmoji = data.getBooleanExtra("calories_exceeded", false);
                }

                if (showEmoji) {
                    processMessageFlows();
                }

                break;

            case 77:
            case 61:

                // On success a positive coach message is added whose next id is the current
                // card's, so after the typing delay the flow continues from the same point. On
                // cancel the not-tracked encouragement is added instead.
                if (resultCode == Activity.RESULT_OK) {
                    Utils.trackGoogleAnalyticsEvent("category_mf_food_tracker", "action_mf_food_tracked", "", 1);

                    String emoji = FoodItem.getFoodTrackedPositiveMessage();

                    UserCoachMessage userCoachMessage = new UserCoachMessage(((MessageFlowItem) currentMessageCard.getObject()).getNext(), MessageCard.COACH_MESSAGE, emoji);
                    addMessage(new MessageCard(userCoachMessage, MessageCard.COACH_MESSAGE));
                } else {
                    addNotTrackedMessages();
                }

                break;

            case 73:

                // A weight result moves on directly with no coach reply; cancelling adds the
                // not-tracked message.
                if (resultCode == Activity.RESULT_OK) {
                    Utils.trackGoogleAnalyticsEvent("category_mf_glucose_tracker", "action_mf_weight_tracked", "", 1);
                    getNextMessage();
                } else {
                    addNotTrackedMessages();
                }
                break;

            case 65:

                // Activity and blood pressure results add a positive coach reply before the flow
                // continues.
                if (resultCode == Activity.RESULT_OK) {
                    Utils.trackGoogleAnalyticsEvent("category_mf_activity_tracker", "action_mf_activity_tracked", "", 1);
                    addTrackedMessages();
                } else {
                    addNotTrackedMessages();
                }
                break;

            case 62:

                // A glucose result moves on directly; cancelling adds the not-tracked message.
                if (resultCode == Activity.RESULT_OK) {
                    getNextMessage();
                } else {
                    addNotTrackedMessages();
                }

                break;

            case 63:

                if (resultCode == Activity.RESULT_OK) {
                    Utils.trackGoogleAnalyticsEvent("category_mf_bp_tracker", "action_mf_bp_tracked", "", 1);
                    addTrackedMessages();
                } else {
                    addNotTrackedMessages();
                }

                break;

            case 64:

                // Medication and time results move the flow on whatever the result code is.
                Utils.trackGoogleAnalyticsEvent("category_mf_medication_tracker", "action_mf_medication_tracked", "", 1);
                getNextMessage();
                break;

            case 67:

                Utils.trackGoogleAnalyticsEvent("category_mf_time_tracker", "action_mf_time_tracked", "", 1);
                getNextMessage();
                break;

            case 78:
            case 60:
                getNextMessage();
                break;

            case 59: {
                // Applies only while the current card is a lesson. A cancelled lesson sets its
                // next id to the lesson's skip id, so getNextMessage jumps to the skip branch; any
                // other result follows the lesson's normal next id.
                if (currentMessageCard.getViewType() == MessageCard.LESSON_CARD && currentMessageCard.getViewType() != MessageCard.SAVED_LESSON_CARD) {
                    // Lesson skipped: continue the flow from the lesson's skip id
                    if (resultCode == Activity.RESULT_CANCELED) {
                        LessonsLauncher lessonsLauncher = (LessonsLauncher) currentMessageCard.getObject();
                        Log.d(TAG, "onActivityResult: skip " + lessonsLauncher.getSkipId());
                        lessonsLauncher.setNext(lessonsLauncher.getSkipId());
                        Log.d(TAG, "onActivityResult: lessong next " + lessonsLauncher.getNext());
                        currentMessageCard.setObject(lessonsLauncher);
                        MessageFlowItem item = (MessageFlowItem) currentMessageCard.getObject();
                        Log.d(TAG, "onActivityResult: next " + item.getNext());
                    }
                    getNextMessage();
                }
                break;
            }

            case 99:

                // Result 2 is a purchase, 3 a cancelled upgrade; 1 only reloads history.
                switch (resultCode) {
                    // bundle purchased
                    case 2:

                        loadHistory();
                        // The purchased bundle arrives as JSON under "PURCHASED_BUNDLE" and is
                        // parsed with the shared Gson instance.
                        String bundleJSON = data.getExtras().getString("PURCHASED_BUNDLE");
                        PurchaseBundle bundle = null;
                        if (data != null) {
                            bundle = Utils.gson.fromJson(bundleJSON, PurchaseBundle.class);
                        }

                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.DialogThemeBugFix);
                        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.common_upgraded_dialog, null);
                        FontableTextView dialogTitle = (FontableTextView) dialogView.findViewById(R.id.dialogTitle);
                        ImageView dialogImage = (ImageView) dialogView.findViewById(R.id.dialogImageView);
                        FontableTextView dialogDescription = (FontableTextView) dialogView.findViewById(R.id.dialogDescription);
                        FontableButton okayButton = (FontableButton) dialogView.findViewById(R.id.okayButton);
                        dialogBuilder.setView(dialogView);

                        final AlertDialog upgradedAlertDialog = dialogBuilder.create();

                        // The bundle id picks the dialog's title, image and text, and bundle1 and
                        // bundle3 also hide the upgrade button. A null bundle or an id not listed
                        // shows no dialog.
                        if (bundle != null) {
                            switch (bundle.getId()) {
                                case "bundle1":
                                    loadHistory();
                                    if (upgradeButton != null && upgradeButton.getVisibility() == View.VISIBLE) {
                                        upgradeButton.setVisibility(View.GONE);
                                    }
                                    dialogTitle.setText(getResources().getString(R.string.thanks_for_coach_upgrade));
                                    dialogImage.setImageDrawable(getResources().getDrawable(R.drawable.coach_upgrade_dialog_image));
                                    dialogDescription.setText(getResources().getString(R.string.unlimited_questions));
                                    okayButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            upgradedAlertDialog.dismiss();
                                        }
                                    });
                                    upgradedAlertDialog.show();

                                    break;
                                case "bundle2":
                                    dialogTitle.setText(getResources().getString(R.string.thanks_for_meal_plan_upgrade));
                                    dialogImage.setImageDrawable(getResources().getDrawable(R.drawable.meal_plan_upgrade_image));
                                    dialogDescription.setText(getResources().getString(R.string.meal_plan_text));
                                    okayButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            upgradedAlertDialog.dismiss();
                                        }
                                    });
                                    upgradedAlertDialog.show();
                                    break;
                                case "bundle3":
                                    if (upgradeButton != null && upgradeButton.getVisibility() == View.VISIBLE) {
                                        upgradeButton.setVisibility(View.GONE);
                                    }
                                    dialogTitle.setText(getResources().getString(R.string.thanks_for_care_package_upgrade));
                                    dialogImage.setImageDrawable(getResources().getDrawable(R.drawable.ugrade_both_image));
                                    dialogDescription.setText(getResources().getString(R.string.unlimited_questions_plus_meal_plan));
                                    okayButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            upgradedAlertDialog.dismiss();
                                        }
                                    });
                                    upgradedAlertDialog.show();
                                    break;
                            }
                        }

                        // After any purchase the text input is hidden and the flow continues from
                        // the current card.
                        llTextInput.setVisibility(View.GONE);
                        getNextMessage();
                        break;
                    // upgrade cancelled
                    case 3:
                        loadHistory();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogThemeBugFix);

                        View view = getActivity().getLayoutInflater().inflate(R.layout.coach_upgrade_cancelled_dialog, null);
                        FontableButton mButton = (FontableButton) view.findViewById(R.id.cancelOkayButton);
                        builder.setView(view);
                        final AlertDialog cancelAlertDialog = builder.create();
                        FontableTextView textViewEmail = (FontableTextView) view.findViewById(R.id.userEmail);
                        FontableTextView textViewPhone = (FontableTextView) view.findViewById(R.id.userPhone);

                        // The cancelled-upgrade dialog shows the stored email and phone, each
                        // defaulting to an empty string.
                        String email = mPreferences.getString("email", "");
                        String phone = mPreferences.getString("phone", "");

                        if (email != null && phone != null) {
                            textViewEmail.setText(email);
                            textViewPhone.setText(phone);
                        }
                        mButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utils.trackGoogleAnalyticsEvent("CoachMsg", "email_free_sample", "", 1);
                                cancelAlertDialog.dismiss();
                            }
                        });
                        cancelAlertDialog.show();
                        break;

                    case 1:
                        loadHistory();
                        break;

                }
                break;

        }
    }

    /**
     * Shows the option row with a tracker button and a maybe-later button. Each tracker button
     * removes cards of view type 18, then opens its screen through the parent fragment with the
     * request code that onActivityResult handles. The time picker sets up both buttons itself and
     * returns early.
     */
    public void initializeTrackerView(int type) {

        llOptionsArrayRowOne.startAnimation(mBottomUp);

        llOptionsArrayRowOne.setVisibility(View.VISIBLE);
        btnOption1.setVisibility(Button.GONE);
        btnOption2.setVisibility(Button.GONE);

        // Tracker labels are fixed English strings; only the maybe-later label comes from
        // resources.
        String string = "";
        switch (type) {

            // weight
            case MessageCard.WEIGHT_TRACKER:
                btnOption1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeCard(18);
                        Intent intent = new Intent(mContext, WeightTrackingActivity.class);
                        intent.putExtra("fromActivity", "message_flow");
                        getParentFragment().startActivityForResult(intent, 73);
                    }
                });
                string = "Track Weight";
                break;

            // food
            case MessageCard.FOOD_TRACKER:

                btnOption1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeCard(18);
                        Intent intent = new Intent(mContext, FoodTrackingActivity.class);
                        intent.putExtra("fromActivity", "message_flow");
                        getParentFragment().startActivityForResult(intent, 61);
                    }
                });
                string = "Track Food";
                break;

            // glucose
            case MessageCard.GLUCOSE_TRACKER:

                btnOption1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeCard(18);
                        Intent intent = new Intent(mContext, GlucoseTrackingActivity.class);
                        intent.putExtra("fromActivity", "message_flow");
                        getParentFragment().startActivityForResult(intent, 62);
                    }
                });
                string = "Track Glucose";
                break;

            // medication
            case MessageCard.MEDICATION_TRACKER:

                btnOption1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeCard(18);
                        Intent intent = new Intent(mContext, AddMedicationReminderActivity.class);
                        intent.putExtra("fromActivity", "message_flow");
                        getParentFragment().startActivityForResult(intent, 64);
                    }
                });
                string = "Track Medication";
                break;

            // activity
            case MessageCard.ACTIVITY_TRACKER:

                btnOption1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeCard(18);
                        Intent intent = new Intent(mContext, PhysicalActivityTracking.class);
                        intent.putExtra("fromActivity", "message_flow");
                        getParentFragment().startActivityForResult(intent, 65);
                    }
                });
                string = "Track Activity";
                break;

            // blood pressure
            case MessageCard.BLOOD_PRESSURE_TRACKER:

                btnOption1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeCard(18);
                        Intent intent = new Intent(mContext, BloodPressureTrackingActivity.class);
                        intent.putExtra("fromActivity", "message_flow");
                        getParentFragment().startActivityForResult(intent, 63);
                    }
                });
                string = "Track Blood Pressure";
                break;

            // time picker
            case MessageCard.TIME_PICKER:

                btnOption1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeCard(18);
                        final Calendar cal = Calendar.getInstance();
                        // The picked hour and minute go only into this local Calendar. Setting a
                        // time and cancelling the dialog both move the flow on the same way.
                        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), R.style.DialogThemeBugFix, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal.set(Calendar.MINUTE, minute);
                                getNextMessage();
                            }
                        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);
                        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                getNextMessage();
                            }
                        });
                        timePickerDialog.show();
                    }
                });
                // For the time picker, maybe-later adds the not-tracked message without first
                // removing cards of view type 18.
                btnOption2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addNotTrackedMessages();
                    }
                });
                string = "Time Picker";
                btnOption1.setText(string);

                btnOption1.setVisibility(Button.VISIBLE);
                btnOption2.setVisibility(Button.VISIBLE);
                string = mContext.getResources().getString(R.string.maybe_later);
                btnOption2.setText(string);
                return;
        }
        btnOption1.setText(string);
        btnOption1.setVisibility(Button.VISIBLE);
        btnOption2.setVisibility(Button.VISIBLE);
        string = mContext.getResources().getString(R.string.maybe_later);
        btnOption2.setText(string);

        // The shared maybe-later button removes cards of view type 18 and adds the current
        // tracker's not-tracked message, which moves the flow on after its delay.
        btnOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCard(18);
                addNotTrackedMessages();
            }
        });

    }

    /**
     * Picks a reply for the current tracker type and adds it as a coach message carrying the
     * current card's next id, so after the typing delay the flow continues from the same point.
     * For any other card type the flow moves on at once and no message is added.
     * currentMessageCard must not be null.
     */
    public void addNotTrackedMessages() {
        String text = null;
        switch (currentMessageCard.getViewType()) {

            case MessageCard.ACTIVITY_TRACKER:
                text = mContext.getString(R.string.track_activities_motivation);
                break;

            case MessageCard.BLOOD_PRESSURE_TRACKER:
                text = mContext.getString(R.string.track_bp);
                break;

            case MessageCard.WEIGHT_TRACKER:
                text = mContext.getString(R.string.weight_tracking_habit);
                break;

            case MessageCard.GLUCOSE_TRACKER:
                text = mContext.getString(R.string.track_glucose_help_coaches);
                break;

            case MessageCard.FOOD_TRACKER:
                text = mContext.getString(R.string.food_tracking_habit);
                break;

            case MessageCard.MEDICATION_TRACKER:
                text = mContext.getString(R.string.take_medicine_time);
                break;

            case MessageCard.TIME_PICKER:
                text = mContext.getString(R.string.pick_convenient_time);
                break;

            default:
                getNextMessage();
                text = "";
                break;
        }

        if (text.length() > 0) {
            UserCoachMessage userCoachMessage = new UserCoachMessage(((MessageFlowItem) currentMessageCard.getObject()).getNext(), MessageCard.COACH_MESSAGE, text);

            addMessage(new MessageCard(userCoachMessage, MessageCard.COACH_MESSAGE));
        }
    }

    /**
     * Works like addNotTrackedMessages but with the positive strings; the time picker uses the
     * same string in both.
     */
    public void addTrackedMessages() {
        String text = null;
        switch (currentMessageCard.getViewType()) {

            case MessageCard.ACTIVITY_TRACKER:
                text = mContext.getString(R.string.track_activities_motivation_positive);
                break;

            case MessageCard.BLOOD_PRESSURE_TRACKER:
                text = mContext.getString(R.string.track_bp_positive);
                break;

            case MessageCard.WEIGHT_TRACKER:
                text = mContext.getString(R.string.weight_tracking_habit_positive);
                break;

            case MessageCard.GLUCOSE_TRACKER:
                text = mContext.getString(R.string.track_glucose_help_coaches_positive);
                break;

            case MessageCard.FOOD_TRACKER:
                text = mContext.getString(R.string.food_tracking_habit_positive);
                break;

            case MessageCard.MEDICATION_TRACKER:
                text = mContext.getString(R.string.take_medicine_time_positive);
                break;

            case MessageCard.TIME_PICKER:
                text = mContext.getString(R.string.pick_convenient_time);
                break;

            default:
                Log.d(TAG, "addTrackedMessages: " + currentMessageCard.getViewType());
                getNextMessage();
                text = "";
                break;
        }

        if (text.length() > 0) {
            UserCoachMessage userCoachMessage = new UserCoachMessage(((MessageFlowItem) currentMessageCard.getObject()).getNext(), MessageCard.COACH_MESSAGE, text);

            addMessage(new MessageCard(userCoachMessage, MessageCard.COACH_MESSAGE));
        }
    }

    private void sendUserMessage(String text) {
        // Empty input is ignored; callers trim the text first, so input of only spaces arrives
        // empty and is dropped here.
        if (text.length() == 0 || text.equals("")
                || (text.replace("\\s", "").length() <= 0))
            return;

        // The reply carries the current card's next id and goes through the USER_MESSAGE case,
        // which saves and posts it as a typed user message.
        MessageFlowItem item = (MessageFlowItem) currentMessageCard.getObject();
        UserCoachMessage userMessageCoach = new UserCoachMessage(text, item.getNext());
        userMessageCoach.setRealUserMessage(true);
        addMessage(new MessageCard(userMessageCoach, MessageCard.USER_MESSAGE));

        // Marks a question as pending, adds one to "ask_question_count" used by the "ask_question"
        // option, and sets "tStart" only when no 24-hour window is running.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("has_asked_question", true);
        editor.putBoolean("is_question_answered", false);

        editor.putInt("ask_question_count", mPreferences.getInt("ask_question_count", 0) + 1);
        if (!timerHasStarted) {
            editor.putLong("tStart", System.currentTimeMillis());
            timerHasStarted = true;
        }
        editor.apply();

        hideSoftKeyboard();
        // Only the text field is cleared here; the number field is cleared the next time a number
        // input card is shown.
        edUserText.setText("");
        getNextMessage();
    }

    public void refreshMessages() {
        // Preferences are null before onCreate; connectivity broadcasts that arrive then are
        // ignored.
        if (mPreferences == null)
            return;
        if (Utils.isNetworkAvailable(getCxt()))
            tvMessageFragmentErrorMessage.setVisibility(View.GONE);
        else
            tvMessageFragmentErrorMessage.setVisibility(View.VISIBLE);
    }

    private long getElapsedTime(long timer) {
        // Milliseconds since the given epoch timestamp, compared with the 24-hour limit in
        // processMessageFlows.
        return System.currentTimeMillis() - timer;
    }

    /**
     * Marks every unprocessed flow on the queue as COMPLETED, then replaces the queue with one
     * in-memory placeholder flow pointing at "temporary_flow_ask_question.json" and starts it
     * through the same dispatch as processMessageFlows. The placeholder is not saved here.
     */
    private void launchAskAQuestion() {
        RealmResults<MessageFlowQueue> realmResults = model.getUnprocessedMessageFlows();

        mMessageFlowQueue = MessageFlowController.getPrioritisedMessageFlows(mContext, realmResults, wasInMiddleOfFlow);

        // Flush all the current flows and mark them complete after which a new flow will be added.
        for (int i = 0; i < mMessageFlowQueue.size(); i++) {
            this.model.updateMessageFlowQueueStatus(mMessageFlowQueue.get(i), MessageFlowStatus.COMPLETED, -1);
        }

        // Clear the messages in the array
        mMessageFlowQueue.clear();

        MessageFlowQueue queue = new MessageFlowQueue(MessageFlowQueueType.MESSAGE_FLOW_PLACEHOLDER.getCode(), MessageFlowStatus.NOT_STARTED.getCode(), "", "temporary_flow_ask_question.json", new Date());
        mMessageFlowQueue.add(queue);

        if (mMessageFlowQueue == null || mMessageFlowQueue.size() == 0) {
            return;
        }

        MessageFlowQueue messageFlowQueue = mMessageFlowQueue.get(0);
        MessageFlowStatus messageFlowStatus = MessageFlowStatus.getMessageFlowStatusByCode(messageFlowQueue.getStatus());
        MessageFlowQueueType messageFlowQueueType = MessageFlowQueueType.getMessageFlowQueueTypeByCode(messageFlowQueue.getMessageFlowType());

        currentMessageFlow = messageFlowQueue;

        Log.d(TAG, "processTestMessageFlows: " + messageFlowQueueType.getCode());

        switch (messageFlowQueueType)
        {

            case DAILY_MESSAGE_FLOW:
            case HYPER_MESSAGE_FLOW:
            case HYPO_MESSAGE_FLOW:
            case FOOD_NOT_TRACKED_FOR_THREE_DAYS:
            case DAILY_CALORIES_EXCEEDING_FORTY:
            case PEDOMETER_OFF:
            case MOST_ACTIVE_IN_3_DAYS:
            case STEPS_GOAL_COMPLETED:
            case STEPS_TARGET_REACHED_75_PERCENT:
            case ENTERED_PHYSICAL_ACTIVITY:
            case NOT_ENTERED_PHYSICAL_ACTIVITY:
            case USER_UPGRADED_FLOW:
            case WEIGHT_NOT_RECORDED:
            case WEIGHT_RECORDED_FOOD:
            case WEIGHT_RECORDED_ACTIVITY:
            {
                switch (messageFlowStatus)
                {
                    // For not started send the first message of the flow
                    case NOT_STARTED:
                    {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }

                        // Get the first message that needs to be sent for this message flow.
                        currentMessageCard = MessageFlowController.getNextMessageById(getCxt(), 1, messageFlowQueue.getReference());

                        if (currentMessageCard != null) {
                            isInMiddleOfFlow = true;
                            wasInMiddleOfFlow = true;
                            addMessage(currentMessageCard);

                            Utils.trackGoogleAnalyticsEvent("message_flow", "mf_started", currentMessageFlow.getReference(), 1);
                        } else {
                            // Record the error
                            Utils.trackGoogleAnalyticsEvent("message_flow", "mf_has_error", currentMessageFlow.getReference(), 1);
                            this.model.updateMessageFlowQueueStatus(currentMessageFlow, MessageFlowStatus.ERROR, -1);
                        }

                        break;
                    }

                    case IN_BETWEEN:
                    {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }

                        // Get the message this message flow resumes from.

                        currentMessageCard = MessageFlowController.getNextMessageById(getCxt(), MessageFlowController.getStartOffsetOfMessageFlow(messageFlowQueue), messageFlowQueue.getReference());

                        if (currentMessageCard != null) {
                            isInMiddleOfFlow = true;
                            wasInMiddleOfFlow = true;
                            Utils.trackGoogleAnalyticsEvent("message_flow", "mf_started_in_between", currentMessageFlow.getReference(), 1);
                            addMessage(currentMessageCard);
                        } else {
                            // Record the error
                            Utils.trackGoogleAnalyticsEvent("message_flow", "mf_has_error", currentMessageFlow.getReference(), 1);
                            this.model.updateMessageFlowQueueStatus(currentMessageFlow, MessageFlowStatus.ERROR, -1);
                        }
                        break;
                    }
                }
                break;
            }

            case MESSAGE_FLOW_PLACEHOLDER :
            {
                isInMiddleOfFlow = false;
                currentMessageCard = MessageFlowController.getNextMessageById(getCxt(), 1, messageFlowQueue.getReference());
                if (currentMessageCard != null) {
                    Utils.trackGoogleAnalyticsEvent("message_flow", "mf_started", currentMessageFlow.getReference(), 1);
                    addMessage(currentMessageCard);
                }
                break;
            }

            case COACH_MESSAGE_AUTOMATED :
                isInMiddleOfFlow = true;
                wasInMiddleOfFlow = true;
                Notification notification = Notification.getObject(messageFlowQueue.getReference());
                UserCoachMessage coachMessage = new UserCoachMessage(-1, MessageCard.COACH_MESSAGE, notification.getDescription());
                addMessage(new MessageCard(coachMessage, MessageCard.COACH_MESSAGE));
                break;

            case MULTIMEDIA : {
                isInMiddleOfFlow = true;
                wasInMiddleOfFlow = true;
                this.model.updateMessageFlowQueueStatus(messageFlowQueue, MessageFlowStatus.COMPLETED, -1);
                mMessageFlowQueue.remove(0);
                try {
                    JSONObject jsonObject = new JSONObject(messageFlowQueue.getReference());
                    int type;
                    type = jsonObject.getInt("type");
                    switch (type) {
                        case MessageCard.MESSAGE_IMAGE:
                            MessageWithImage imageMessage =  MessageWithImage.getMessageWithImageObject(messageFlowQueue.getReference());
                            addMessage(new MessageCard(imageMessage, MessageCard.MESSAGE_IMAGE));
                            break;
                        case MessageCard.MESSAGE_VIDEO:

                            MessageWithVideo videoMessage =  MessageWithVideo.getMessageWithVideoObject(messageFlowQueue.getReference());
                            addMessage(new MessageCard(videoMessage, MessageCard.MESSAGE_VIDEO));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

        }

        if (mMessageFlowQueue != null && mMessageFlowQueue.size() > 0)
            mMessageFlowQueue.remove(0);
    }

    private void processMessageFlows() {

        // "tStart" defaults to the current time, so when no question was ever sent the elapsed
        // time is about zero and the 24-hour reset below does not run.
        RealmResults<MessageFlowQueue> realmResults = model.getUnprocessedMessageFlows();
        long tMilli = mPreferences.getLong("tStart", System.currentTimeMillis());
        // The old list is cleared and then replaced by a new prioritised list built from the
        // unprocessed flows and the was-in-flow flag.
        mMessageFlowQueue.clear();
        mMessageFlowQueue = MessageFlowController.getPrioritisedMessageFlows(mContext, realmResults, wasInMiddleOfFlow);

        // When nothing is queued no card is added and the progress dialog, if any, stays open.
        if (mMessageFlowQueue == null || mMessageFlowQueue.size() == 0) {
            return;
        }

        // Once more than 24 hours have passed since the first question, the question state is
        // reset, so normal flows take priority again. Example: a question sent at 10:00 is reset
        // by a call at 10:01 the next day.
        if (getElapsedTime(tMilli) > HabitsConstants.TWENTY_FOUR_HOURS_IN_MS) {
            timerHasStarted = false;
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("has_asked_question", false);
            editor.putBoolean("is_question_answered", true);
            editor.apply();
        } else if (mPreferences.getBoolean("has_asked_question", false) && !mPreferences.getBoolean("is_question_answered", false)) {
            MessageFlowQueue askQuestionMessage = null;
            llTextInput.setVisibility(View.GONE);

            for (int i = 0; i < mMessageFlowQueue.size(); i++) {
                if (mMessageFlowQueue.get(i).getMessageFlowType() == MessageFlowQueueType.MESSAGE_FLOW_PLACEHOLDER.getCode()) {
                    askQuestionMessage = mMessageFlowQueue.get(i);
                    break;
                }
            }
            if (askQuestionMessage != null) {
                mMessageFlowQueue.clear();
                mMessageFlowQueue.add(askQuestionMessage);
            }

        }

        MessageFlowQueue messageFlowQueue = mMessageFlowQueue.get(0);
        MessageFlowStatus messageFlowStatus = MessageFlowStatus.getMessageFlowStatusByCode(messageFlowQueue.getStatus());
        MessageFlowQueueType messageFlowQueueType = MessageFlowQueueType.getMessageFlowQueueTypeByCode(messageFlowQueue.getMessageFlowType());

        // Set before dispatch so that every status write and analytics label below refers to this
        // flow.
        currentMessageFlow = messageFlowQueue;

        Log.d(TAG, "processMessageFlows: " + messageFlowQueueType.getCode());
        switch (messageFlowQueueType) {

            case DAILY_MESSAGE_FLOW:
            case HYPER_MESSAGE_FLOW:
            case HYPO_MESSAGE_FLOW:
            case FOOD_NOT_TRACKED_FOR_THREE_DAYS:
            case DAILY_CALORIES_EXCEEDING_FORTY:
            case PEDOMETER_OFF:
            case MOST_ACTIVE_IN_3_DAYS:
            case STEPS_GOAL_COMPLETED:
            case STEPS_TARGET_REACHED_75_PERCENT:
            case ENTERED_PHYSICAL_ACTIVITY:
            case NOT_ENTERED_PHYSICAL_ACTIVITY:
            case USER_UPGRADED_FLOW:
            case WEIGHT_NOT_RECORDED:
            case WEIGHT_RECORDED_FOOD:
            case WEIGHT_RECORDED_ACTIVITY:
            {
                // Scripted flows start at item 1 when not started and resume at the stored offset
                // when in between; other statuses add nothing. A missing card marks the flow
                // ERROR, and the next call moves on past it.
                switch (messageFlowStatus) {

                    // For not started send the first message of the flow
                    case NOT_STARTED:
                    {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }

                        // Get the first message that needs to be sent for this message flow.
                        currentMessageCard = MessageFlowController.getNextMessageById(getCxt(), 1, messageFlowQueue.getReference());

                        if (currentMessageCard != null) {
                            isInMiddleOfFlow = true;
                            wasInMiddleOfFlow = true;
                            addMessage(currentMessageCard);

                            Utils.trackGoogleAnalyticsEvent("message_flow", "mf_started", currentMessageFlow.getReference(), 1);
                        } else {
                            // Record the error
                            Utils.trackGoogleAnalyticsEvent("message_flow", "mf_has_error", currentMessageFlow.getReference(), 1);
                            this.model.updateMessageFlowQueueStatus(currentMessageFlow, MessageFlowStatus.ERROR, -1);
                        }
                        break;
                    }

                    case IN_BETWEEN:
                    {
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();

                        // Get the message this message flow resumes from.
                        currentMessageCard = MessageFlowController.getNextMessageById(getCxt(), MessageFlowController.getStartOffsetOfMessageFlow(messageFlowQueue), messageFlowQueue.getReference());
                        if (currentMessageCard != null) {
                            isInMiddleOfFlow = true;
                            wasInMiddleOfFlow = true;
                            Utils.trackGoogleAnalyticsEvent("message_flow", "mf_started_in_between", currentMessageFlow.getReference(), 1);
                            addMessage(currentMessageCard);
                        } else {
                            // Record the error
                            Utils.trackGoogleAnalyticsEvent("message_flow", "mf_has_error", currentMessageFlow.getReference(), 1);
                            this.model.updateMessageFlowQueueStatus(currentMessageFlow, MessageFlowStatus.ERROR, -1);
                        }
                        break;
                    }
                }
                break;
            }

            case MESSAGE_FLOW_PLACEHOLDER:
            {
                // Clears isInMiddleOfFlow, so loadHistory may rebuild the list while this flow
                // runs unless wasInMiddleOfFlow is already set.
                isInMiddleOfFlow = false;
                currentMessageCard = MessageFlowController.getNextMessageById(getCxt(), 1, messageFlowQueue.getReference());
                if (currentMessageCard != null) {
                    Utils.trackGoogleAnalyticsEvent("message_flow", "mf_started", currentMessageFlow.getReference(), 1);
                    addMessage(currentMessageCard);
                }
                break;
            }

            case COACH_MESSAGE_AUTOMATED:
                isInMiddleOfFlow = true;
                wasInMiddleOfFlow = true;
                // The notification text becomes a coach message with next id -1, so once its
                // typing delay ends getNextMessage marks this flow COMPLETED and starts the next
                // one.
                Notification notification = Notification.getObject(messageFlowQueue.getReference());
                UserCoachMessage coachMessage = new UserCoachMessage(-1, MessageCard.COACH_MESSAGE, notification.getDescription());
                addMessage(new MessageCard(coachMessage, MessageCard.COACH_MESSAGE));
                break;

            case COACH_MESSAGE_REAL: {
                isInMiddleOfFlow = true;
                wasInMiddleOfFlow = true;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(messageFlowQueue.getReference());
                    // The "alert" string of the stored JSON becomes a coach message with next -1,
                    // which ends the flow after the typing delay. If the JSON cannot be parsed,
                    // nothing is shown and the flow's status stays the same.
                    UserCoachMessage userCoachMessage = new UserCoachMessage(-1, MessageCard.COACH_MESSAGE, (String) jsonObject.get("alert"));
                    addMessage(new MessageCard(userCoachMessage, MessageCard.COACH_MESSAGE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case MULTIMEDIA : {
                isInMiddleOfFlow = true;
                wasInMiddleOfFlow = true;
                // The multimedia flow is saved as COMPLETED before the card is shown; its JSON
                // "type" picks an image card for 10 or a video card, and other types show nothing.
                this.model.updateMessageFlowQueueStatus(messageFlowQueue, MessageFlowStatus.COMPLETED, -1);
                mMessageFlowQueue.remove(0);
                try {
                    JSONObject jsonObject = new JSONObject(messageFlowQueue.getReference());
                    int type;
                    type = jsonObject.getInt("type");
                    switch (type) {
                        case 10 :
                            MessageWithImage imageMessage =  MessageWithImage.getMessageWithImageObject(messageFlowQueue.getReference());
                            addMessage(new MessageCard(imageMessage, MessageCard.MESSAGE_IMAGE));
                            break;
                        case MessageCard.MESSAGE_VIDEO:

                            MessageWithVideo videoMessage =  MessageWithVideo.getMessageWithVideoObject(messageFlowQueue.getReference());
                            addMessage(new MessageCard(videoMessage, MessageCard.MESSAGE_VIDEO));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        // Drops the head of the in-memory list; the list is rebuilt from storage on the next call
        // anyway.
        if (mMessageFlowQueue != null && mMessageFlowQueue.size() > 0)
            mMessageFlowQueue.remove(0);

    }

    public void showRetryDialog() {

        // The retry dialog replaces the loading dialog; Retry shows the progress dialog again if
        // one exists and starts a new download.
        if(mProgressDialog!=null){
            mProgressDialog.dismiss();
        }
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View content = mInflater.inflate(R.layout.retry_messages_dialog, null);
        mDialog = new Dialog(mContext, R.style.InfoDialog);
        mDialog.setContentView(content);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(true);
        mDialog.dismiss();
        mDialog.show();
        // The width is set after show() and fills the screen width, with the height fitting the
        // content.
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        content.findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mProgressDialog!=null)
                    mProgressDialog.show();
                // Unlike onCreateView, this loader is built without a reference to the fragment.
                ChatDataLoader dataLoader=new ChatDataLoader(mContext);
                dataLoader.downloadConversation();
                mDialog.dismiss();
            }
        });
        content.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Callback pair for an upgrade request: one method for a successful JSON response and one for
     * a Volley error.
     */
    public interface IUserCoachUpgrade {
        void onSuccess(JSONObject jsonObject);
        void onError(VolleyError error);
    }

}
