/*
 * Runs a scripted chat that onboards a new user. Coach messages, option buttons and text prompts
 * are loaded one at a time by id from a JSON flow file and shown in a RecyclerView. The user's
 * answers are checked, saved to the "Habits" preferences and echoed back as user messages.
 * addMessage handles each card by its view type, and getNextMessage follows the next id of the
 * current card, saving that id as on_boarding_next_id so a later instance resumes there. The
 * shared field currentMessageCard must hold the card whose next id should be followed whenever
 * sendUserMessage, getNextMessage or addErrorMessage runs. A diabetes_type option or a retry
 * button posts the collected profile, and on success finishSetup saves the user and opens the main
 * screen or a lab-value form.
 */
package com.alveren.habits.fragments;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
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
import com.facebook.appevents.AppEventsLogger;
import com.github.browep.customfonts.view.FontableEditText;
import com.alveren.habits.Habits;
import com.alveren.habits.MainActivity;
import com.alveren.habits.MessageFlow.MessageFlowController;
import com.alveren.habits.MessageFlow.MessageFlowItem;
import com.alveren.habits.MessageFlow.OptionsArray;
import com.alveren.habits.MessageFlow.SingleChoice;
import com.alveren.habits.MessageFlow.TextInput;
import com.alveren.habits.MessageFlow.UserCoachMessage;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.adapters.NewMessageListRecyclerAdapter;
import com.alveren.habits.client.NetworkUser;
import com.alveren.habits.client.NetworkUtilities;
import com.alveren.habits.client.SignUpFlowAuthJSONRequest;
import com.alveren.habits.client.SignUpFlowJSONRequest;
import com.alveren.habits.models.MessageCard;
import com.alveren.habits.models.UserLead;
import com.alveren.habits.models.enums.Region;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.realm.Model;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.ChatMessage;
import com.alveren.habits.view.SpinnerAutoCompleteTextView;
import com.alveren.habits.virtualcoach.ChatMessageType;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment reuses one set of controls for every step: two option rows, four buttons, a text
 * field and two dropdowns. Each step must hide or reset whatever the previous step showed.
 */
public class OnBoardingFragment extends CustomFragment {

    /**
     * Same value as Activity.RESULT_OK. It is passed to setResult when the user taps the enter-app
     * button or when the profile update succeeds.
     */
    public static final int RESULT_OK = -1;
    private static final String TAG = OnBoardingFragment
            .class.getSimpleName();
    private RecyclerView rvCoachMessages;
    private Context mContext;
    private NewMessageListRecyclerAdapter messageAdapter;
    private LinearLayout llOptionsArrayRowOne, llOptionsArrayRowTwo, llTextInput;
    private Button btnOption1, btnOption2, btnOption3, btnOption4;
    private EditText edUserText;
    private ImageView ivSendMessageButton;
    /**
     * Card whose next id getNextMessage follows. Coach, user-echo, text-prompt, tracker and error
     * cards replace it as the flow moves on, so the order of these assignments decides which
     * branch of the flow comes next.
     */
    private MessageCard currentMessageCard;
    /**
     * Preferences file "Habits". It holds every answer, the resume id and the account fields that
     * the profile post reads back.
     */
    private SharedPreferences mPreferences;
    private AppEventsLogger logger;
    /**
     * Defaults only. validateOtherCredentialsForFreeUser overwrites userName and password from
     * preferences and the account before posting, and overwrites userName again from the server
     * reply.
     */
    String userName = "user_name";
    String password = "trial_user_password";
    /**
     * Server gender code, "M" or "F". Gender option buttons set it during the session, and the
     * stored gender text overrides it when the profile is posted.
     */
    String gender = "M";
    /**
     * Weight in kilograms as text, set by the weight step after any pound conversion and then
     * written to preferences.
     */
    private String weight;
    private ProgressDialog mProgressDialog;
    private SpinnerAutoCompleteTextView spHeightFeet, spHeightInches;
    /**
     * Id taken from the last required text prompt or coach message. addErrorMessage copies it into
     * error cards and addErrorButton into retry buttons.
     */
    private int currentMessageId;
    /**
     * List backing the adapter. Every add or remove here is followed by the matching notify call,
     * so positions in the list and in the adapter stay aligned.
     */
    private List<MessageCard> mMessageCards = new ArrayList<>();
    /**
     * Current text prompt. Its hint becomes the error text, and its required flag decides whether
     * a blank answer is accepted.
     */
    TextInput textInputObject;
    /**
     * Height in whole centimetres. Zero means no height was given in this instance, so the profile
     * post falls back to the stored value.
     */
    private int heightInCms = 0;
    /**
     * Result of the last check run by the send button. The shared acceptance check at the end of
     * the send handler reads it, so each branch must set it before that check.
     */
    private boolean isInvalidResponse = false;
    /**
     * Prompt hint, sometimes with a unit suffix, reused as the coach error text when an answer is
     * rejected.
     */
    private String fieldErrorMessage;
    private String referralValidationError = "";
    String jsonDataFile;
    private Template mTemplate;
    /**
     * Values for the first_name and coach_name placeholders that option labels may contain.
     */
    private Map<String, String> mStringsToReplace;
    /**
     * Diabetes answer sent with the profile. Option buttons one to three set it true, and button
     * four sets it false.
     */
    private boolean mISDiabetic = true;
    private String mTypeOfDiabetes = "";
    /**
     * Set in the text-prompt case before setupTextSpecificViews runs, because the height and phone
     * branches there call showSoftInput on it.
     */
    InputMethodManager imm;
    TimePickerFragment timePickerFragment;

    public static OnBoardingFragment newInstance() {
        return new OnBoardingFragment();
    }

    /**
     * Keeps the activity as the context used by getCxt, the dialogs and the request callbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * Loads the preferences and the event logger before onCreateView runs, since that method reads
     * mPreferences straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the splash screen only for users flagged by the Utils check.
        if (Utils.isMedtronicUser(mContext))
            Utils.showSplashScreen(getActivity());
        setHasOptionsMenu(true);
        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // Every onboarding answer and the resume position live in this file. finishSetup reopens
        // the same file by name to write ble_on.
        mPreferences = getCxt().getSharedPreferences("Habits", Context.MODE_PRIVATE);
        logger = AppEventsLogger.newLogger(getCxt());
        AccountManager.get(mContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Falls back to the host activity when onAttach has not yet stored a context.
     */
    private Context getCxt() {
        if (mContext == null) {
            mContext = getActivity();
        }
        return mContext;
    }

    /**
     * Binds the views, restores the saved onboarding chat into the list, then shows the card for
     * the stored next id from the flow file named in preferences.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.on_boarding_fragment_layout, container, false);
        TextView tvMessageFragmentErrorMessage = (TextView) view.findViewById(R.id.tvMessageFragmentErrorMessage);
        rvCoachMessages = (RecyclerView) view.findViewById(R.id.rvCoachMessages);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getCxt());
        rvCoachMessages.setLayoutManager(mLayoutManager);
        llOptionsArrayRowOne = (LinearLayout) view.findViewById(R.id.llOptionsArrayRowOne);
        llOptionsArrayRowTwo = (LinearLayout) view.findViewById(R.id.llOptionsArrayRowTwo);
        llTextInput = (LinearLayout) view.findViewById(R.id.llTextInput);
        btnOption1 = (Button) view.findViewById(R.id.btnOption1);
        btnOption2 = (Button) view.findViewById(R.id.btnOption2);
        btnOption3 = (Button) view.findViewById(R.id.btnOption3);
        btnOption4 = (Button) view.findViewById(R.id.btnOption4);
        edUserText = (EditText) view.findViewById(R.id.edUserText);
        spHeightFeet = (SpinnerAutoCompleteTextView) view.findViewById(R.id.spHeightFeet);
        spHeightInches = (SpinnerAutoCompleteTextView) view.findViewById(R.id.spHeightInches);
        ivSendMessageButton = (ImageView) view.findViewById(R.id.ivSendMessageButton);
        // The text input row stays hidden until a text prompt card arrives.
        llTextInput.setVisibility(View.GONE);
        // Option labels are Mustache templates. These two placeholders are filled from stored
        // values, and fixed fallbacks are used when the values are unset.
        String firstName = mPreferences.getString("firstname", "first name");
        String coachName = mPreferences.getString("coachName", "Maya");
            mStringsToReplace = new HashMap<>();
            mStringsToReplace.put("first_name", firstName);
            mStringsToReplace.put("coach_name", coachName);

        // Earlier onboarding messages come back from storage, so a reopened screen shows the past
        // conversation before the flow continues.
        mMessageCards = MessageFlowController.getMessageCardsFromChatMessage(Model.getInstance(getCxt()).getOnBoardingChatMessages(getCxt()));
        messageAdapter = new NewMessageListRecyclerAdapter(getCxt(), R.layout.message_item_coach_new, mMessageCards, getParentFragment(), OnBoardingFragment.this);
        rvCoachMessages.setAdapter(messageAdapter);
        // The flow file name comes from preferences, with a US flow file as the default.
        jsonDataFile = mPreferences.getString("onBoardingFlowFile", "on_boarding_flow_us.json");
        // Resume point written by getNextMessage. A first run, with nothing stored, starts at id
        // 1.
        int nextId = mPreferences.getInt("on_boarding_next_id", 1);
        Log.d(TAG, "onCreateView: " + nextId);
        // Null when the flow has no card with this id. In that case nothing is shown and the chat
        // waits.
        currentMessageCard = MessageFlowController.getNextMessageById(mContext, nextId, jsonDataFile);
        if (currentMessageCard != null) {
            addMessage(currentMessageCard, currentMessageCard.getViewType());
        }
        // addOnLayoutChangeListener needs API 11. A smaller new bottom means the list shrank, for
        // example when the keyboard opened, so the last message is scrolled back into view.
        if (Build.VERSION.SDK_INT >= 11) {//Keyboard listener , to ensure that list is always scrolled to bottom when keyboard pops up
            rvCoachMessages.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (bottom < oldBottom) {
                        // The count check avoids scrolling to position -1 when the list is empty.
                        if (rvCoachMessages.getAdapter().getItemCount() > 0)
                            rvCoachMessages.smoothScrollToPosition(rvCoachMessages.getAdapter().getItemCount() - 1);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Fills the two dropdowns with feet and inch choices and clears their text so the hints show.
     * The height branch of the send handler reads both back through
     * Utils.getSettingTextWithoutSuffix.
     */
    private void setupHeightSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext,
                R.array.height_feet_array, R.layout.settings_dropdown_item);
        spHeightFeet.setAdapter(adapter);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(mContext,
                R.array.height_inches_array, R.layout.settings_dropdown_item);
        spHeightInches.setAdapter(adapter1);
        spHeightFeet.setText("");
        spHeightInches.setText("");
        spHeightFeet.setHint(R.string.hint_height_ft);
        spHeightInches.setHint(R.string.hint_height_in);

    }

    /**
     * Reuses the feet dropdown as the country-code picker for the phone step and pre-fills it with
     * a country entry. The phone branch of the send handler reads the code from spHeightFeet for
     * this reason.
     */
    private void setupPhoneSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext,
                R.array.country_code, R.layout.settings_dropdown_item);
        spHeightFeet.setAdapter(adapter);
        spHeightFeet.setText(R.string.hint_country_india);
        spHeightFeet.setHint(R.string.hint_country_india);

    }

    /**
     * Handles a card by view type. 0 is coach text, 2 is option buttons, 3 is a user echo, 4 is a
     * typing placeholder, 5 is a text prompt, 6–8 and 12–14 are tracker prompts, and 1 and 9 are
     * listed as they are. Branches that return manage the list themselves, and the rest fall
     * through to the append at the bottom.
     */
    private void addMessage(MessageCard messageCard, int viewType) {
        // Both option rows are hidden first, so buttons from the previous step cannot be tapped
        // while the next card is on its way.
        llOptionsArrayRowOne.setVisibility(View.GONE);
        llOptionsArrayRowTwo.setVisibility(View.GONE);
        Log.d(TAG, MessageCard.getDisplayString(viewType) + "addMessage");
        switch (viewType) {
            case 0:
                currentMessageCard = messageCard;
                UserCoachMessage userCoachMessage = (UserCoachMessage) messageCard.getObject();
                currentMessageId = userCoachMessage.getCurrentMessageId();
                if (userCoachMessage.getIdentifier() != null) {
                    // Error text is shown at once, marked never synced and not saved to the
                    // repository. It does not advance the flow, so the same prompt stays active
                    // for another try.
                    if (userCoachMessage.getIdentifier().equals("errormessage")) {
                        ChatMessage chatMessage = new ChatMessage(UUID.randomUUID().toString(), null, userCoachMessage.getTextMessage(), ChatMessageType.COACH_AUTOMATED.getId(), new Date(), null, null, null, SyncStatus.NEVER_SYNCED.getCode());
                        MessageCard<ChatMessage> msgCard = new MessageCard<>(chatMessage, 0);
                        mMessageCards.add(msgCard);
                        messageAdapter.notifyItemInserted(mMessageCards.size() - 1);
                        scrollToBottom();
                        return;
                    } else if (userCoachMessage.getIdentifier().equals("create_account")) {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        return;
                    } else if (userCoachMessage.getIdentifier().equals("account_created")) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                }
                // Regular coach messages are saved to the repository, which is what onCreateView
                // restores on a later visit.
                ChatMessage chatMessage = new ChatMessage(UUID.randomUUID().toString(), null, userCoachMessage.getTextMessage(), ChatMessageType.COACH_AUTOMATED.getId(), new Date(), null, null, null, SyncStatus.SYNCED.getCode());
                RealmRepository.createChatMessage(chatMessage);
                final MessageCard<ChatMessage> finalMessageCard = new MessageCard<>(chatMessage, 0);
                // Shows the typing placeholder now. The real message replaces it after 3.5
                // seconds.
                addMessage(null, 4);

                // After the delay, every placeholder is removed, the message is appended and
                // getNextMessage follows this card's next id. Consecutive coach messages therefore
                // appear one every 3.5 seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeTyping();
                        //after removing dummy and adding actual message , we can show the form
                        if (finalMessageCard != null) {
                            mMessageCards.add(finalMessageCard);
                            messageAdapter.notifyItemInserted(mMessageCards.size() - 1);
                            getNextMessage();
                            scrollToBottom();
                        }
                    }
                }, 3500);
                return;
            // Option buttons appear after a one-second delay. Options are bound in order to
            // btnOption1 through btnOption4, and a fifth or later option gets no button.
            case 2:
                //For buttons to appear after delay of one second
                final MessageCard optionsMessage = messageCard;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        llOptionsArrayRowOne.setVisibility(View.VISIBLE);
                        llOptionsArrayRowTwo.setVisibility(View.VISIBLE);
                        scrollToBottom();
                        final OptionsArray optionsArray = (OptionsArray) optionsMessage.getObject();
                        // All four buttons are hidden before the loop, so an array with two
                        // options leaves buttons three and four hidden.
                        btnOption1.setVisibility(View.GONE);
                        btnOption2.setVisibility(View.GONE);
                        btnOption3.setVisibility(View.GONE);
                        btnOption4.setVisibility(View.GONE);
                        int numberOfOptions = optionsArray.getOptions().size();
                        for (int i = 0; i < numberOfOptions; i++) {
                            switch (i) {
                                case 0:
                                    btnOption1.setVisibility(View.VISIBLE);
                                    // Clears the icon that a tracker card may have put on the
                                    // first button.
                                    btnOption1.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                                    // The label is compiled as a Mustache template and run with
                                    // mStringsToReplace. For example, a label containing
                                    // {{first_name}} shows the stored first name.
                                    mTemplate = Mustache.compiler().compile((optionsArray.getOptions().get(0)).getTextOption());
                                    btnOption1.setText(mTemplate.execute(mStringsToReplace));

                                    btnOption1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // onOptionButtonCLick runs first, so the echo and the
                                            // next flow card are added before the
                                            // identifier-specific work below.
                                            onOptionButtonCLick(optionsArray.getOptions().get(0));
                                            // Maps the option label to the server code. Any label
                                            // other than Male or Female becomes M.
                                            if (optionsArray.getOptions().get(0).getIdentifier() != null && optionsArray.getOptions().get(0).getIdentifier().matches("gender")) {
                                                switch (optionsArray.getOptions().get(0).getTextOption()) {
                                                    case "Male":
                                                        gender = "M";
                                                        break;
                                                    case "Female":
                                                        gender = "F";
                                                        break;
                                                    default:
                                                        gender = "M";
                                                        break;
                                                }
                                                Utils.trackGoogleAnalyticsEvent("profile_update", "updated", "gender", 1);
                                            }
                                            else if (optionsArray.getOptions().get(0).getIdentifier() != null && optionsArray.getOptions().get(0).getIdentifier().matches("methodcall")) {
                                                if(mProgressDialog != null)
                                                    mProgressDialog.dismiss();
                                                validateOtherCredentialsForFreeUser();
                                            }
                                            else if (optionsArray.getOptions().get(0).getIdentifier() != null && optionsArray.getOptions().get(0).getIdentifier().matches("enterapp")) {
                                                Utils.trackGoogleAnalyticsEvent("sign_up", "enter_app_clicked", "", 1);
                                                Intent result = new Intent();
                                                result.putExtra("typeOfAuth", "sign_up");
                                                getActivity().setResult(RESULT_OK, result);
                                                getActivity().finish();
                                                SharedPreferences.Editor settingsEditor = mPreferences.edit();
                                                settingsEditor.putBoolean("first_entry", false);
                                                settingsEditor.apply();
                                            }
                                            else if (optionsArray.getOptions().get(0).getIdentifier() != null && optionsArray.getOptions().get(0).getIdentifier().matches("diabetes_type")) {
                                                mISDiabetic = true;
                                                mTypeOfDiabetes = optionsArray.getOptions().get(0).getTextOption();
                                                validateOtherCredentialsForFreeUser();
                                                Utils.trackGoogleAnalyticsEvent("profile_update", "updated", "diabetes_type", 1);
                                            }
                                        }
                                    });

                                    break;
                                case 1:
                                    btnOption2.setVisibility(View.VISIBLE);
                                    mTemplate = Mustache.compiler().compile((optionsArray.getOptions().get(1)).getTextOption());
                                    btnOption2.setText(mTemplate.execute(mStringsToReplace));

                                    btnOption2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            onOptionButtonCLick(optionsArray.getOptions().get(1));
                                            if (optionsArray.getOptions().get(1).getIdentifier() != null && optionsArray.getOptions().get(1).getIdentifier().matches("gender")) {
                                                switch (optionsArray.getOptions().get(1).getTextOption()) {
                                                    case "Male":
                                                        gender = "M";
                                                        break;
                                                    case "Female":
                                                        gender = "F";
                                                        break;
                                                    default:
                                                        gender = "M";
                                                        break;
                                                }
                                                Utils.trackGoogleAnalyticsEvent("profile_update", "updated", "gender", 1);
                                            }
                                            else if (optionsArray.getOptions().get(1).getIdentifier() != null && optionsArray.getOptions().get(1).getIdentifier().matches("diabetes_type")) {
                                                mISDiabetic = true;
                                                mTypeOfDiabetes = optionsArray.getOptions().get(1).getTextOption();
                                                validateOtherCredentialsForFreeUser();
                                                Utils.trackGoogleAnalyticsEvent("profile_update", "updated", "diabetes_type", 1);
                                            }
                                        }
                                    });
                                    break;
                                case 2:
                                    btnOption3.setVisibility(View.VISIBLE);
                                    mTemplate = Mustache.compiler().compile((optionsArray.getOptions().get(2)).getTextOption());
                                    btnOption3.setText(mTemplate.execute(mStringsToReplace));

                                    btnOption3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            onOptionButtonCLick(optionsArray.getOptions().get(2));
                                            if (optionsArray.getOptions().get(2).getIdentifier() != null && optionsArray.getOptions().get(2).getIdentifier().matches("gender")) {
                                                switch (optionsArray.getOptions().get(2).getTextOption()) {
                                                    case "Male":
                                                        gender = "M";
                                                        break;
                                                    case "Female":
                                                        gender = "F";
                                                        break;
                                                    default:
                                                        gender = "M";
                                                        break;
                                                }
                                                Utils.trackGoogleAnalyticsEvent("profile_update", "updated", "gender", 1);
                                            }
                                            else if (optionsArray.getOptions().get(2).getIdentifier() != null && optionsArray.getOptions().get(2).getIdentifier().matches("diabetes_type")) {
                                                mISDiabetic = true;
                                                mTypeOfDiabetes = optionsArray.getOptions().get(2).getTextOption();
                                                validateOtherCredentialsForFreeUser();
                                                Utils.trackGoogleAnalyticsEvent("profile_update", "updated", "diabetes_type", 1);
                                            }
                                        }
                                    });
                                    break;
                                case 3:
                                    btnOption4.setVisibility(View.VISIBLE);
                                    mTemplate = Mustache.compiler().compile((optionsArray.getOptions().get(3)).getTextOption());
                                    btnOption4.setText(mTemplate.execute(mStringsToReplace));

                                    btnOption4.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            onOptionButtonCLick(optionsArray.getOptions().get(3));
                                            if (optionsArray.getOptions().get(3).getIdentifier() != null && optionsArray.getOptions().get(3).getIdentifier().matches("gender")) {
                                                switch (optionsArray.getOptions().get(3).getTextOption()) {
                                                    case "Male":
                                                        gender = "M";
                                                        break;
                                                    case "Female":
                                                        gender = "F";
                                                        break;
                                                    default:
                                                        gender = "M";
                                                        break;
                                                }
                                                Utils.trackGoogleAnalyticsEvent("profile_update", "updated", "gender", 1);
                                            }
                                            else if (optionsArray.getOptions().get(3).getIdentifier() != null && optionsArray.getOptions().get(3).getIdentifier().matches("diabetes_type")) {
                                                // The fourth option is the only one that marks the
                                                // user as not diabetic. Its label is still sent as
                                                // the diabetes type.
                                                mISDiabetic = false;
                                                mTypeOfDiabetes = optionsArray.getOptions().get(3).getTextOption();
                                                validateOtherCredentialsForFreeUser();
                                                Utils.trackGoogleAnalyticsEvent("profile_update", "updated", "diabetes_type", 1);
                                            }
                                        }
                                    });
                                    break;
                            }
                        }
                    }
                    },1000);
                return;
            // User echo. The text is saved as a user message and wrapped in a new type-3 card for
            // the list, while currentMessageCard keeps the incoming card so its next id drives the
            // following getNextMessage.
            case 3:
                currentMessageCard = messageCard;
                UserCoachMessage userMessage = (UserCoachMessage) messageCard.getObject();
                chatMessage = new ChatMessage(UUID.randomUUID().toString(), null, userMessage.getTextMessage(), ChatMessageType.MESSAGE_USER.getId(), new Date(), null, null, null, SyncStatus.SYNCED.getCode());
                RealmRepository.createChatMessage(chatMessage);
                messageCard = new MessageCard<>(chatMessage, 3);
                break;
            // Placeholder card with no content. removeTyping later finds it by view type 4 and
            // removes it.
            case 4:
                messageCard = new MessageCard<>(null, 4);
                break;
            // Text prompt. It is not added to the list; instead the input row is set up for the
            // prompt's identifier and the send button gets a validator bound to it.
            case 5:
                textInputObject = (TextInput) messageCard.getObject();
                // Only required prompts update currentMessageId, which error messages and retry
                // buttons then carry.
                if (textInputObject.isRequired()) {
                    currentMessageId = textInputObject.getCurrentMessageId();
                }
                final String inputIdentifier = textInputObject.getIdentifier();
                llTextInput.setVisibility(View.VISIBLE);
                edUserText.setText("");
                edUserText.requestFocus();
                // imm must be set here, before setupTextSpecificViews, because that method uses it
                // for the dropdown branches.
                imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                setupTextSpecificViews(inputIdentifier);
                scrollToBottom();
                currentMessageCard = messageCard;
                // Replaces any earlier listener, so a tap always validates against the identifier
                // of the current prompt.
                ivSendMessageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // get form data based on input identifier and validate
                        boolean isValidEmail = true;
                        // Name is stored whenever the button is tapped. The shared check further
                        // down still rejects a blank name when the prompt is required.
                        if (inputIdentifier.equals("name")) {
                            SharedPreferences.Editor settingsEditor = mPreferences.edit();
                            settingsEditor.putString("current_user_name", edUserText.getText().toString().trim());
                            settingsEditor.putString("current_first_name", Utils.getFirstName(mContext,edUserText.getText().toString().trim()));
                            settingsEditor.putString("firstname", Utils.getFirstName(mContext,edUserText.getText().toString().trim()));
                            settingsEditor.putString("lastname", Utils.getLastName(edUserText.getText().toString().trim()));
                            settingsEditor.apply();
                            isInvalidResponse = false;
                            Utils.trackGoogleAnalyticsEvent("profile_update", "updated", "name", 1);
                        } else if (inputIdentifier.equals("age")) {
                            String age = edUserText.getText().toString().trim();
                            // Checks run left to right. A blank answer or one of four or more
                            // characters is rejected before parseInt, so only up to three
                            // characters reach Utils.checkAgeBounds.
                            if (age.equals("") || age.length() >= 4 || !Utils.checkAgeBounds(Integer.parseInt(age))) {
                                isInvalidResponse = true;
                            } else {
                                SharedPreferences.Editor settingsEditor = mPreferences.edit();
                                settingsEditor.putString("current_user_age", edUserText.getText().toString().trim());
                                settingsEditor.apply();
                                Utils.trackGoogleAnalyticsEvent("profile_update", "updated", "age", 1);
                                isInvalidResponse = false;
                            }
                        } else if (inputIdentifier.equals("height")) {
                            // The unit preference picks the input: cm uses the text field and
                            // ft_inch uses the two dropdowns. ft_inch is the default when nothing
                            // is stored.
                            String heightUnits = mPreferences.getString("heightUnit", "ft_inch");
                            Log.d(TAG, "onClick: height units =  " + heightUnits);
                            switch (heightUnits) {
                                case "cm":
                                    // A blank cm field leaves heightInCms at its previous value,
                                    // and the bounds check then judges that value.
                                    if (!edUserText.getText().toString().trim().equals("")) {
                                        heightInCms = Integer.parseInt(edUserText.getText().toString());
                                    }

                                    if (!Utils.checkHeightBounds(mContext, heightInCms)) {
                                        isInvalidResponse = true;
                                        addErrorMessage(fieldErrorMessage);
                                    } else {
                                        // An accepted cm value is echoed as typed, which also
                                        // advances the flow.
                                        heightInCms = Integer.parseInt(edUserText.getText().toString());
                                        sendUserMessage(edUserText.getText().toString());
                                        SharedPreferences.Editor settingsEditor = mPreferences.edit();
                                        settingsEditor.putInt("current_user_height", heightInCms);
                                        settingsEditor.apply();
                                        Utils.trackGoogleAnalyticsEvent("profile_update", "updated", "height", 1);
                                        isInvalidResponse = false;
                                    }
                                    break;
                                case "ft_inch":
                                    // Either dropdown is blank. A required prompt shows its hint
                                    // as the error; an optional prompt accepts whatever was
                                    // picked.
                                    if (spHeightFeet.length() == 0 || spHeightInches.length() == 0) {
                                        if (textInputObject.isRequired()){
                                            isInvalidResponse = true;
                                            fieldErrorMessage = textInputObject.getHint();
                                            addErrorMessage(fieldErrorMessage);
                                        } else {
                                            String hf = Utils.getSettingTextWithoutSuffix(spHeightFeet);
                                            String hi = Utils.getSettingTextWithoutSuffix(spHeightInches);
                                            // The conversion result is cut to a whole number by
                                            // intValue, so for example 170.9 becomes 170.
                                            heightInCms = Double.valueOf(Utils.convertFeetAndInchesToCentimeters(hf, hi)).intValue();
                                            // current_user_height is written after the switch once
                                            // the answer is accepted. With both dropdowns blank the
                                            // step is skipped without an echo.
                                            String heightText = spHeightFeet.getText().toString() + spHeightInches.getText().toString();
                                            if (heightText.length() == 0) {
                                                llTextInput.setVisibility(View.GONE);
                                                hideSoftKeyboard();
                                                getNextMessage();
                                            } else {
                                                sendUserMessage(heightText);
                                            }
                                            isInvalidResponse = false;
                                            Utils.trackGoogleAnalyticsEvent("profile_update", "updated", "height", 1);
                                        }
                                    } else {
                                        // Both dropdowns are filled. The echo joins the two
                                        // dropdown texts exactly as they are shown.
                                        String hf = Utils.getSettingTextWithoutSuffix(spHeightFeet);
                                        String hi = Utils.getSettingTextWithoutSuffix(spHeightInches);
                                        heightInCms = Double.valueOf(Utils.convertFeetAndInchesToCentimeters(hf, hi)).intValue();
                                        sendUserMessage(spHeightFeet.getText().toString() + spHeightInches.getText().toString());
                                        isInvalidResponse = false;
                                        Utils.trackGoogleAnalyticsEvent("profile_update", "updated", "height", 1);
                                    }
                                    break;
                                default:
                                    // Any other unit setting uses the text field when it has text
                                    // and the dropdowns otherwise.
                                    if (!edUserText.getText().toString().trim().equals("")) {
                                        heightInCms = Integer.parseInt(edUserText.getText().toString());
                                        sendUserMessage(edUserText.getText().toString());
                                        SharedPreferences.Editor settingsEditor = mPreferences.edit();
                                        settingsEditor.putInt("current_user_height", heightInCms);
                                        settingsEditor.apply();
                                        isInvalidResponse = false;
                                    } else {
                                        String hf = Utils.getSettingTextWithoutSuffix(spHeightFeet);
                                        String hi = Utils.getSettingTextWithoutSuffix(spHeightInches);
                                        heightInCms = Double.valueOf(Utils.convertFeetAndInchesToCentimeters(hf, hi)).intValue();
                                        sendUserMessage(spHeightFeet.getText().toString() + spHeightInches.getText().toString());
                                        isInvalidResponse = false;
                                    }
                                    break;
                            }
                            // Height is stored only once the answer is accepted. A rejected answer
                            // leaves the stored value unchanged.
                            if (!isInvalidResponse) {
                                SharedPreferences.Editor heightEditor = mPreferences.edit();
                                heightEditor.putInt("current_user_height", heightInCms);
                                heightEditor.apply();
                            }
                        } else if (inputIdentifier.equals("weight")) {

                            // The weight unit decides whether the typed number is stored as it is
                            // or converted from pounds.
                            String weightUnits = mPreferences.getString("weightUnit", "kg");

                            if (edUserText.getText().toString().trim().equals("")) {
                                isInvalidResponse = true;
                            } else if ((!Utils.checkWeightBounds(mContext, Float.parseFloat(Utils.getSettingTextWithoutSuffix(edUserText))))) {
                                isInvalidResponse = true;
                            } else {
                                switch (weightUnits) {
                                    case "kg":
                                        weight = Utils.getSettingTextWithoutSuffix(edUserText);
                                        break;
                                    case "lbs":
                                        // The value is multiplied by the stored poundToKg factor,
                                        // which defaults to 1.0. With a stored factor of 0.5, an
                                        // entry of 150 would be stored as 75.0.
                                        float localWeight = Float.parseFloat(Utils.getSettingTextWithoutSuffix(edUserText));
                                        float factorConversion = mPreferences.getFloat("poundToKg", 1.0f);

                                        float conversionLocalWeight = localWeight * factorConversion;
                                        weight = String.valueOf(conversionLocalWeight);
                                        break;
                                }
                                // Weight is kept as text, and validateOtherCredentialsForFreeUser
                                // sends it in that form.
                                SharedPreferences.Editor settingsEditor = mPreferences.edit();
                                settingsEditor.putString("current_user_weight", weight);
                                settingsEditor.apply();
                                Utils.trackGoogleAnalyticsEvent("profile_update", "updated", "weight", 1);
                                isInvalidResponse = false;
                            }
                        } else if (inputIdentifier.equals("phone")) {
                            fieldErrorMessage = textInputObject.getHint();
                            //first check if custom dropdown is empty or edittext is empty.
                            if (spHeightFeet.length() == 0 && edUserText.getText().toString().trim().equals("")) {
                                isInvalidResponse = true;
                                fieldErrorMessage = textInputObject.getHint();
                                addErrorMessage(fieldErrorMessage);
                            } else if (spHeightFeet.length() == 0) {
                                isInvalidResponse = true;
                                fieldErrorMessage = mContext.getString(R.string.choose_country_code);
                                addErrorMessage(fieldErrorMessage);
                            } else if (edUserText.getText().toString().trim().equals("")) {
                                isInvalidResponse = true;
                                fieldErrorMessage = textInputObject.getHint();
                                addErrorMessage(fieldErrorMessage);
                            } else {
                                isInvalidResponse = false;
                                // The number is built as code, hyphen, digits. If the code part is
                                // three characters, a ten-digit number gives 14 characters and
                                // passes, while eleven digits are rejected.
                                String phone = Utils.getPhoneCountryCode(spHeightFeet.getText().toString()) + "-" + edUserText.getText().toString();
                                if (phone.length() > 14) {
                                    isInvalidResponse = true;
                                    fieldErrorMessage = getResources().getString(R.string.enter_valid_phone);
                                    addErrorMessage(fieldErrorMessage);
                                } else {
                                    sendUserMessage(phone);
                                    SharedPreferences.Editor settingsEditor = mPreferences.edit();
                                    settingsEditor.putString("phone", phone);
                                    settingsEditor.apply();
                                    Utils.trackGoogleAnalyticsEvent("profile_update", "updated", "phone", 1);
                                }
                            }
                        } else if (inputIdentifier.equals("email")) {
                            isValidEmail = Utils.isValidEmail(edUserText.getText().toString());
                            isInvalidResponse = false;
                        }
                        // height and phone are fully handled above
                        if (inputIdentifier.equals("height") || inputIdentifier.equals("phone")) {
                            return;
                        }
                        // Referral codes skip the shared check and go straight to server
                        // validation. Its listeners echo the code or report the failure.
                        if (inputIdentifier.matches("referral_id")) {
                            String activationCode = edUserText.getText().toString();
                            validateReferralId(activationCode);
                        } else if (!isInvalidResponse && (!edUserText.getText().toString().trim().equals("") || !textInputObject.isRequired())) {
                            if (!isValidEmail) {
                                addErrorMessage(mContext.getString(R.string.email_error_message));
                                isInvalidResponse = true;
                            } else if (!isInvalidResponse) {
                                isInvalidResponse = false;
                                sendUserMessage(edUserText.getText().toString().trim());
                            }
                        } else {
                            addErrorMessage(fieldErrorMessage);
                            isInvalidResponse = true;
                        }
                    }
                });
                return;
            // Tracker cards are not listed. They only set up the option buttons and become the
            // current card, so addNotTrackedMessages can read their type and next id.
            case 6:
            case 7:
            case 8:
            case 12:
            case 13:
            case 14:
                currentMessageCard = messageCard;
                initializeTrackerView(viewType);
                return;
            // Types 1 and 9 become current and are appended by the code below without any other
            // setup.
            case 1:
            case 9:
                currentMessageCard = messageCard;
                break;
        }
        // Type 4 always builds its own card here. A null card only comes in for types that do not
        // build one.
        if (messageCard != null) {
            mMessageCards.add(messageCard);
        }
        // The card was appended at the end, so the last position is the one notified.
        messageAdapter.notifyItemInserted(mMessageCards.size() - 1);
        scrollToBottom();
    }

    /**
     * true shows the two height dropdowns in place of the text field. false restores the text
     * field and hides both dropdowns.
     */
    private void toggleHeightVisibility(boolean state) {
        if (state) {
            edUserText.setVisibility(View.GONE);
            spHeightFeet.setVisibility(View.VISIBLE);
            spHeightInches.setVisibility(View.VISIBLE);
        } else {
            edUserText.setVisibility(View.VISIBLE);
            spHeightFeet.setVisibility(View.GONE);
            spHeightInches.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the country-code dropdown beside the text field. false leaves only the text field
     * visible.
     */
    private void togglePhoneVisibility(boolean state) {
        if (state) {
            edUserText.setVisibility(View.VISIBLE);
            spHeightFeet.setVisibility(View.VISIBLE);
            spHeightInches.setVisibility(View.GONE);
        } else {
            edUserText.setVisibility(View.VISIBLE);
            spHeightFeet.setVisibility(View.GONE);
            spHeightInches.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the input row to the plain text field, then sets the keyboard type, hint and
     * fieldErrorMessage for the identifier. Unknown identifiers get a plain text field with the
     * prompt hint.
     */
    private void setupTextSpecificViews(String inputIdentifier) {
        int selector = -1;
        // Both resets run so dropdowns left over from an earlier height or phone step are hidden.
        toggleHeightVisibility(false);
        togglePhoneVisibility(false);
        switch (inputIdentifier) {
            case "name":
                selector = 0;
                break;
            case "age":
                selector = 1;
                break;
            case "height":
                selector = 3;
                break;
            case "weight":
                selector = 2;
                break;
            case "phone":
                selector = 4;
                break;
            case "email":
                selector = 5;
                break;
            case "referral_id":
                selector = 6;
                break;
            default:
                selector = -1;
        }

        switch (selector) {
            case 0:
                edUserText.setInputType(InputType.TYPE_CLASS_TEXT);
                fieldErrorMessage = textInputObject.getHint();
                edUserText.setHint(fieldErrorMessage);
                break;
            case 1:
                edUserText.setInputType(InputType.TYPE_CLASS_NUMBER);
                fieldErrorMessage = textInputObject.getHint();
                edUserText.setHint(fieldErrorMessage);
                break;
            case 2:
                // Hint and error text end with the stored weight unit, for example "Weight kg" for
                // a hint of "Weight".
                fieldErrorMessage = textInputObject.getHint() + " " + mPreferences.getString("weightUnit", "kgs");
                edUserText.setHint(fieldErrorMessage);
                edUserText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 3:
                // In cm mode the text field takes a number and the hint ends in " cm". Otherwise
                // the dropdowns replace the field, and the ft_inch branch of the send handler sets
                // its own error text.
                String heightUnits = mPreferences.getString("heightUnit", "ft_inch");
                if (heightUnits.equals("cm")) {
                    edUserText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    fieldErrorMessage = textInputObject.getHint() + " cm";
                    edUserText.setHint(fieldErrorMessage);
                } else {
                    toggleHeightVisibility(true);
                    setupHeightSpinner();
                    imm.showSoftInput(spHeightFeet, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            case 4:
                edUserText.setInputType(InputType.TYPE_CLASS_NUMBER);
                fieldErrorMessage = textInputObject.getHint();
                edUserText.setHint(fieldErrorMessage);
                togglePhoneVisibility(true);
                setupPhoneSpinner();
                imm.showSoftInput(spHeightFeet, InputMethodManager.SHOW_IMPLICIT);
                break;
            case 5:
                edUserText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                fieldErrorMessage = textInputObject.getHint();
                edUserText.setHint(fieldErrorMessage);
                break;
            case 6:
                // The password input type masks the referral code while it is typed.
                edUserText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                fieldErrorMessage = textInputObject.getHint();
                edUserText.setHint(fieldErrorMessage);
                break;
            default:
                edUserText.setInputType(InputType.TYPE_CLASS_TEXT);
                fieldErrorMessage = textInputObject.getHint();
                edUserText.setHint(fieldErrorMessage);

        }
    }

    /**
     * Saves preferences for a few identifiers, then makes a type-3 card holding the option text
     * and the option's next id the current card. getNextMessage therefore follows the branch of
     * the chosen option.
     */
    private void onOptionButtonCLick(SingleChoice singleChoice) {
        if (singleChoice.getIdentifier() != null) {
            SharedPreferences.Editor settingsEditor = mPreferences.edit();
            if (singleChoice.getIdentifier().equals("gender")) {
                settingsEditor.putString("gender", singleChoice.getTextOption());
            } else if (singleChoice.getIdentifier().matches("no_referral_id")) {
                settingsEditor.putBoolean("no_referral_id", false);
            } else if (singleChoice.getIdentifier().matches("pedometer")) {
                settingsEditor.putBoolean("pedometer", true);
            }
            settingsEditor.apply();
        }

        currentMessageCard = new MessageCard<>(new UserCoachMessage(singleChoice.getTextOption(), singleChoice.getNext()), 3);
        // Options marked for the transcript are echoed, and the flow then advances unless the
        // option's next is -1. Options that are not echoed advance directly, and getNextMessage
        // stops on its own at -1.
        if (singleChoice.isAddToUserMessages()) {
            addMessage(currentMessageCard, 3);
            if (singleChoice.getNext() != -1) {
                getNextMessage();
            }
        } else {
            getNextMessage();
        }
    }

    /**
     * Returns false without a request for a null or empty code. Otherwise it returns true as soon
     * as the check is queued, and the real outcome arrives later in the listeners.
     */
    public boolean validateReferralId(String code) {
        if (code == null || code.isEmpty()) {
            // Empty text gets a coach error in the chat, while null only gets a toast.
            if (code != null) {
                addErrorMessage(getResources().getString(R.string.activation_code_empty));
            } else {
                Toast.makeText(mContext, getResources().getString(R.string.activation_code_empty), Toast.LENGTH_LONG).show();
            }
            return false;
        }
        // A local dialog, separate from the mProgressDialog field, so the profile-setup dialog is
        // not touched.
        final ProgressDialog mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(getResources().getString(R.string.verifying_activation_code));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        // The trimmed code is stored as the activation key and placed in the request path.
        final String activationCode = code.trim();
        String url = "https://api.onboarding.example/activation/validate/" + activationCode + "/";
        SignUpFlowJSONRequest request = new SignUpFlowJSONRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressDialog.dismiss();
                try {
                    String status = response.getString("status");
                    // Status is compared as text, so only the string "true" counts as a valid
                    // code.
                    if (status.equals("true")) {
                        SharedPreferences.Editor settingsEditor = mPreferences.edit();
                        settingsEditor.putString("activation_key", activationCode);
                        settingsEditor.apply();
                        logger.logEvent("sign_up onClickValidate success"
                                + "activation_code_screen");
                        SharedPreferences.Editor settingsEditor1 = mPreferences.edit();
                        // The referral id is taken from the text field again, trimmed, rather than
                        // from the code sent.
                        settingsEditor1.putString("current_referral_id", edUserText.getText().toString().trim());
                        settingsEditor1.apply();
                        Utils.trackGoogleAnalyticsEvent("sign_up", "validate_activation_code", "referral_id_valid", 1);
                        // The echo is masked so the code is not written to the transcript.
                        // sendUserMessage then advances the flow.
                        sendUserMessage("*******");

                    } else {
                        // A rejected code is cleared so another can be typed, and the prompt stays
                        // open.
                        edUserText.setText("");
                        logger.logEvent("sign_up onClickValidate fail"
                                + "activation_code_screen");
                        referralValidationError = mContext.getResources()
                                .getString(R.string.validation_failed);
                        addErrorMessage(referralValidationError);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                edUserText.setText("");
                mProgressDialog.dismiss();

                // Connectivity is checked again to choose between the no-network message and the
                // general failure message.
                if (!Utils.isNetworkAvailable(mContext)) {
                    referralValidationError = mContext.getResources()
                            .getString(R.string.validation_network_error);
                    addErrorMessage(referralValidationError);
                } else {
                    referralValidationError = mContext.getResources()
                            .getString(R.string.validation_other_error);
                    Utils.trackGoogleAnalyticsEvent("sign_up", "validate_activation_code", "referral_id_invalid", 1);
                    addErrorMessage(referralValidationError);
                }
            }
        });
        Habits.getRequestQueue().add(request);
        return true;
    }

    /**
     * Builds and posts the profile from preferences and from the session fields gender,
     * heightInCms, mISDiabetic and mTypeOfDiabetes. When the height or gender steps ran in
     * an earlier instance, their stored answers are used. Every failure path adds a "methodcall" button, and tapping it calls
     * this method again.
     */
    private void validateOtherCredentialsForFreeUser() {
        // The dialog is kept in the field so the response listeners, getNextMessage and
        // addErrorButton can close it.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(getResources().getString(R.string.setting_up_account));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        hideSoftKeyboard();

        // A height stored by an earlier instance is used when this session has not set one.
        if (heightInCms == 0) {
            heightInCms = mPreferences.getInt("current_user_height", 0);
        }
        // Stored option text overrides the session gender. When nothing is stored, the field keeps
        // its value, which defaults to M.
        String storedGender = mPreferences.getString("gender", "");
        if (storedGender.equals("Female")) {
            gender = "F";
        } else if (storedGender.equals("Male")) {
            gender = "M";
        }
        String lastName = mPreferences.getString("lastname", "");
        // Fixed defaults are used when the weight or age steps never stored a value.
        String weight = mPreferences.getString("current_user_weight", "900");
        mPreferences.getString("weightUnit", "kg");
        String age = mPreferences.getString("current_user_age", "15");
        mPreferences.getString("heightUnit", "ft_inch");
        // The user name comes from preferences and the password from the account. They overwrite
        // the field defaults and are used both in the body and for request authentication.
        password = Utils.getPassword(mContext);
        userName = mPreferences.getString("user_name", null);
        String email = mPreferences.getString("current_user_email", "");
        String firstname = mPreferences.getString("firstname", "");
        String userPhone = mPreferences.getString("phone", "0000000000");
        String regionID = mPreferences.getString("region_id", Region.US.getRegionId());
        boolean diabetic = mISDiabetic;
        String userId = mPreferences.getString("user_server_identifier", null);

        try {
            // The body mixes stored answers with the session fields for gender, height and
            // diabetes.
            JSONObject postData = new JSONObject();
            postData.put("user_id", userId);
            postData.put("email", email);

            postData.put("weight", weight);
            postData.put("height", heightInCms);
            postData.put("age", age);
            postData.put("gender", gender);
            postData.put("first_name", firstname);
            postData.put("last_name", lastName);
            postData.put("phone_number", userPhone);
            postData.put("region", regionID);
            postData.put("password", password);
            postData.put("key", password);
            JSONObject casefileObject = new JSONObject();
            casefileObject.put("v", 3);
            casefileObject.put("patient_id", "0");
            casefileObject.put("bill_number", 0);
            casefileObject.put("diabetes_type", mTypeOfDiabetes);

            JSONObject comorbidity = new JSONObject();
            comorbidity.put("complications", "");
            comorbidity.put("final_impression", "");
            comorbidity.put("associated_conditions", "");

            casefileObject.put("comorbidity", comorbidity);
            // metadata is sent as a JSON string holding the nested object, not as a nested object.
            postData.put("metadata", casefileObject.toString());
            postData.put("preferred_language", "English");
            postData.put("has_diabetes", diabetic);
            postData.put("flavor", "alveren");

            Log.d("Username", userName);
            // The same user name and password are used to authenticate the request and are also
            // sent inside the body.
            SignUpFlowAuthJSONRequest request = new SignUpFlowAuthJSONRequest(mContext, userName, password, Request.Method.POST,
                    "https://api.onboarding.example/dmanager/v5/updateprofile/",
                    postData, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("Signup success", response.toString());
                    try {
                        // Any status other than success shows the server's reason, or a fixed one,
                        // with a retry button, then stops.
                        if (!response.get("status").equals("success")) {
                            String reason;
                            if (response.has("reason"))
                                reason = response.getString("reason");
                            else
                                reason = "Request failed";
                            Utils.trackGoogleAnalyticsEvent("sign_up", "profile_update_fail", reason, 1);
                            addErrorButton(mContext.getString(R.string.network_try_again),
                                    reason, "methodcall", true);
                            if (mProgressDialog != null)
                                mProgressDialog.dismiss();
                            return;
                        }
                        // All four objects must be present. A missing one throws JSONException and
                        // takes the retry path in the catch below.
                        JSONObject jsonUserObject = response
                                .getJSONObject("data").getJSONObject("user");
                        JSONObject jsonProfileObject = response
                                .getJSONObject("data").getJSONObject("profile");
                        JSONObject jsonCohortObject = response
                                .getJSONObject("data").getJSONObject("cohort");
                        JSONObject jsonEducatorObject = response
                                .getJSONObject("data").getJSONObject("educator");
                        String user_id = jsonUserObject.getString("id");
                        userName = jsonUserObject.getString("username");
                        final String educator_id = jsonEducatorObject.getString("id");
                        final String educator_username = jsonEducatorObject.getString("username");
                        final String educator_fname = jsonEducatorObject.getString("first_name");
                        final String educator_lname = jsonEducatorObject.getString("last_name");
                        final String educator_name = educator_fname + " " + educator_lname;
                        // Resource paths are built from ids. For example, a user id of 42 gives
                        // "/api/v1/user/42/".
                        String user_res_uri = String.format("/api/v1/user/%s/", user_id);
                        String educator_res_uri = String.format("/api/v1/user/%s/",
                                educator_id);
                        response.getJSONObject("data").getBoolean("is_free");
                        String cohortname = jsonCohortObject.getString("name");
                        SharedPreferences settings = mContext.getSharedPreferences("Habits",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor settingsEditor = settings.edit();
                        settingsEditor.putString("user_server_identifier", user_id);
                        settingsEditor.putString("user_resource_uri", user_res_uri);
                        settingsEditor.putString("educator_resource_uri", educator_res_uri);
                        settingsEditor.putString("educator_id", educator_id);
                        settingsEditor.putString("educator_username", educator_username);
                        settingsEditor.putString("educator_name", educator_name);
                        settingsEditor.putString("cohort_name", cohortname);
                        // The cohort name sets role flags: two by exact match and one by
                        // substring. finishSetup reads is_doctor_b to decide whether to show the
                        // lab form.
                        if (cohortname.equals("CLINICA2")) {
                            settingsEditor.putBoolean("is_doctor_a", true);
                        }
                        if (cohortname.contains("CLB")) {
                            settingsEditor.putBoolean("is_doctor_b", true);
                        }
                        if (cohortname.equals("CLINICDEMO01")) {
                            settingsEditor.putBoolean("is_endolife", true);
                        }
                        // Clears the activation key and the free-user flag. finishSetup writes the
                        // same values again.
                        settingsEditor.remove("activation_key");
                        settingsEditor.putBoolean("is_free_user", false);
                        settingsEditor.apply();
                        // Cohorts whose name contains DEVICEPARTNER also fetch doctor details
                        // using the same credentials.
                        if(!cohortname.isEmpty() && cohortname.contains("DEVICEPARTNER"))
                            NetworkUtilities.fetchDoctorDetails(mContext,userName,password);
                        finishSetup(jsonUserObject, jsonProfileObject, jsonCohortObject, jsonEducatorObject);
                    } catch (JSONException ex) {
                        Log.d("RESPONSE", response.toString());
                        Utils.trackGoogleAnalyticsEvent("sign_up", "profile_update_fail", response.toString(), 1);
                        addErrorButton(mContext.getString(R.string.network_try_again),
                                getResources().getString(R.string.server_communication_error), "methodcall", true);
                        ex.printStackTrace();
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport failures also end with a retry button, so the user can post again
                    // without restarting the flow.
                    Log.e(TAG, "onErrorResponse: : " + error.toString());
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    Utils.trackGoogleAnalyticsEvent("sign_up", "profile_update_fail", error.toString(), 1);
                    addErrorButton(mContext.getString(R.string.network_try_again),
                            "Some network error occurred.", "methodcall", true);
                }
            });
            Habits.getRequestQueue().add(request);
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
        }

    }

    /**
     * Saves the parsed user and returns RESULT_OK to the activity. It then starts follow-up work
     * in the background, advances the flow, and opens either the lab form or a fresh main screen.
     */
    public void finishSetup(JSONObject userJsonObject,
                            JSONObject userProfileJSONObject, JSONObject cohortJsonObj,
                            JSONObject educatorJsonObject) {
        try {
            final NetworkUser user = NetworkUtilities.parseUpdatedUserJSON(
                    userJsonObject, userProfileJSONObject, cohortJsonObj,
                    educatorJsonObject, mContext);
            user.save(mContext);
            Utils.trackGoogleAnalyticsEvent("sign_up", "profile_updated", "", 1);
            SharedPreferences.Editor settingsEditor = mPreferences.edit();
            settingsEditor.remove("activation_key");
            settingsEditor.putBoolean("is_free_user", false);
            settingsEditor.putBoolean("flag_profile_updated", true);
            settingsEditor.apply();
            Intent result = new Intent();
            result.putExtra("typeOfAuth", "sign_up");
            // The result is set but the activity is not finished here. Starting MainActivity with
            // FLAG_ACTIVITY_CLEAR_TASK replaces the task on the normal path.
            getActivity().setResult(OnBoardingFragment.RESULT_OK, result);
            // Scheduling the notification, saving the lead and fetching targets run off the main
            // thread through AsyncTask's serial executor.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Habits.scheduleFoodNotTrackedNotification();
                    // Save a user lead
                    UserLead userLead = new UserLead(
                            user.getFirstName() + " " + user.getLastName(),
                            user.getPhoneNumber(), user.getEmail(), "",
                            "com.alveren.habits");
                    userLead.save(mContext);

                    Utils.fetchTargetsAndInsulinType(mContext,user,password);

                }
            });
            if(mProgressDialog!=null)
            mProgressDialog.dismiss();
            // The flow advances from the current card before leaving, so on_boarding_next_id is
            // updated.
            getNextMessage();
            if (mPreferences.getBoolean("is_doctor_b", false)) {
                showParmeshForm();
            } else {
                Intent intent = new Intent(mContext,
                        MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
            }
        } catch (JSONException exception) {
            // On a parse failure only the activation key is cleared. No profile flag is written
            // and no navigation happens.
            SharedPreferences.Editor settingsEditor = mPreferences.edit();
            settingsEditor.remove("activation_key");
            settingsEditor.apply();
        }
        // ble_on is reset to false whether parsing succeeded or not.
        SharedPreferences.Editor settingsEditor = mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE).edit();
        settingsEditor.putBoolean("ble_on", false);
        settingsEditor.apply();
    }

    /**
     * Full-screen dialog with thirteen lab-value fields. Continue opens the main screen and
     * uploads the values only when every field has text.
     */
    private void showParmeshForm() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.parmesh_form_dialog,
                null);
        Dialog mDialog = new Dialog(mContext,
                R.style.full_screen_lesson_complete_dialog);
        mDialog.setContentView(view);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        mDialog.setCanceledOnTouchOutside(false);
        Button btnContinue = (Button) mDialog.findViewById(R.id.btnContinue);

        final Map<Integer, Float> formDataMap = new HashMap<>();
        TextView tvToolbarTitle = (TextView) mDialog.findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText("Form");
        tvToolbarTitle.setTextColor(getResources().getColor(R.color.black));
        final FontableEditText waistCircumference = (FontableEditText) mDialog.findViewById(R.id.waistCircumference);
        final FontableEditText bloodKetones = (FontableEditText) mDialog.findViewById(R.id.bloodKetones);
        final FontableEditText hipRatio = (FontableEditText) mDialog.findViewById(R.id.hipRatio);
        final FontableEditText HbA1c = (FontableEditText) mDialog.findViewById(R.id.HbA1c);
        final FontableEditText serumCreatinine = (FontableEditText) mDialog.findViewById(R.id.serumCreatinine);
        final FontableEditText serumInsulin = (FontableEditText) mDialog.findViewById(R.id.serumInsulin);
        final FontableEditText serumAlbumin = (FontableEditText) mDialog.findViewById(R.id.serumAlbumin);
        final FontableEditText totalCholestrol = (FontableEditText) mDialog.findViewById(R.id.totalCholestrol);
        final FontableEditText triglycerides = (FontableEditText) mDialog.findViewById(R.id.triglycerides);
        final FontableEditText HDL = (FontableEditText) mDialog.findViewById(R.id.HDL);
        final FontableEditText LDL = (FontableEditText) mDialog.findViewById(R.id.LDL);
        final FontableEditText uricAcid = (FontableEditText) mDialog.findViewById(R.id.uricAcid);
        final FontableEditText SGPT = (FontableEditText) mDialog.findViewById(R.id.SGPT);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check for all the data to be filled here - for all fields
                if ((hipRatio.getText().toString().equals("") && hipRatio.getText().toString().isEmpty()) ||
                        (waistCircumference.getText().toString().equals("") && waistCircumference.getText().toString().isEmpty()) ||
                        (bloodKetones.getText().toString().equals("") && bloodKetones.getText().toString().isEmpty()) ||
                        (HbA1c.getText().toString().equals("") && HbA1c.getText().toString().isEmpty()) ||
                        (serumCreatinine.getText().toString().equals("") && serumCreatinine.getText().toString().isEmpty()) ||
                        (serumInsulin.getText().toString().equals("") && serumInsulin.getText().toString().isEmpty()) ||
                        (serumAlbumin.getText().toString().equals("") && serumAlbumin.getText().toString().isEmpty()) ||
                        (totalCholestrol.getText().toString().equals("") && totalCholestrol.getText().toString().isEmpty()) ||
                        (triglycerides.getText().toString().equals("") && triglycerides.getText().toString().isEmpty()) ||
                        (HDL.getText().toString().equals("") && HDL.getText().toString().isEmpty()) ||
                        (LDL.getText().toString().equals("") && LDL.getText().toString().isEmpty()) ||
                        (uricAcid.getText().toString().equals("") && uricAcid.getText().toString().isEmpty()) ||
                        (SGPT.getText().toString().equals("") && SGPT.getText().toString().isEmpty())) {
                    // Any blank field shows a reminder, and the dialog stays open with its entries
                    // kept.
                    showEnterAllValuesForParmeshDialog();
                } else {
                    String hipRatioString = hipRatio.getText().toString();
                    String waistString = waistCircumference.getText().toString();
                    String bloodKetonesString = bloodKetones.getText().toString();
                    String HbA1cString = HbA1c.getText().toString();
                    String serumCreatinineString = serumCreatinine.getText().toString();
                    String serumInsulinString = serumInsulin.getText().toString();
                    String serumAlbuminString = serumAlbumin.getText().toString();
                    String totalCholestrolString = totalCholestrol.getText().toString();
                    String triglyceridesString = triglycerides.getText().toString();
                    String HDLString = HDL.getText().toString();
                    String LDLString = LDL.getText().toString();
                    String uricAcidString = uricAcid.getText().toString();
                    String SGPTString = SGPT.getText().toString();
                    // Each value is parsed as a float and placed under a fixed integer key that
                    // the upload call receives as one map.
                    formDataMap.put(6, Float.parseFloat(serumInsulinString));
                    formDataMap.put(7, Float.parseFloat(HbA1cString));
                    formDataMap.put(8, Float.parseFloat(totalCholestrolString));
                    formDataMap.put(9, Float.parseFloat(HDLString));
                    formDataMap.put(10, Float.parseFloat(LDLString));
                    formDataMap.put(11, Float.parseFloat(triglyceridesString));
                    formDataMap.put(24, Float.parseFloat(serumCreatinineString));
                    formDataMap.put(16, Float.parseFloat(waistString));
                    formDataMap.put(22, Float.parseFloat(serumAlbuminString));
                    formDataMap.put(25, Float.parseFloat(bloodKetonesString));
                    formDataMap.put(26, Float.parseFloat(uricAcidString));
                    formDataMap.put(27, Float.parseFloat(SGPTString));
                    formDataMap.put(28, Float.parseFloat(hipRatioString));
                    // The main screen starts before the upload is queued. The upload takes its
                    // user name and password from Utils.
                    Intent intent = new Intent(mContext,
                            MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                    NetworkUtilities.uploadParmeshData(mContext, Utils.getUserName(mContext), Utils.getPassword(mContext), formDataMap);
                }
            }
        });
        mDialog.show();

    }

    /**
     * Simple acknowledgement alert that cannot be cancelled from outside. Ok only closes it.
     */
    private void showEnterAllValuesForParmeshDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                R.style.DialogThemeBugFix);
        builder.setTitle("Please enter all data fields");
        builder.setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Walks the list backwards so a removal does not shift indices still to be checked. Each
     * removal is notified at its own position.
     */
    private void removeTyping() {
        for (int i = mMessageCards.size() - 1; i >= 0; i--) {
            if (mMessageCards.get(i).getViewType() == 4) {
                mMessageCards.remove(i);
                messageAdapter.notifyItemRemoved(i);
            }
        }
    }

    /**
     * Jumps to the last adapter item without animation, unlike the smooth scroll used by the
     * layout listener.
     */
    private void scrollToBottom() {
        rvCoachMessages.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    /**
     * Follows the next id of currentMessageCard. -11 adds an enter-app button and then carries on
     * like any other id. The id is saved before it is looked up, so a reopened fragment resumes at
     * it.
     */
    private void getNextMessage() {
        // Any open progress dialog is closed whenever the flow advances.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        Log.d(TAG, MessageCard.getDisplayString(currentMessageCard.getViewType()) + "getNextMessage");
        MessageFlowItem currentMessage = (MessageFlowItem) currentMessageCard.getObject();
        if (currentMessage.getNext() == -1) { // -1 means there is no next message
            return;
        } else if (currentMessage.getNext() == -11) {
            addErrorButton(mContext.getString(R.string.enter_habits_now),
                    "", "enterapp", false);
        }
        Log.d(TAG, "next " + currentMessage.getNext());
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("on_boarding_next_id", currentMessage.getNext());
        editor.apply();
        MessageCard nextMessageCard = MessageFlowController.getNextMessageById(mContext, currentMessage.getNext(), jsonDataFile);
        if (nextMessageCard != null) {
            addMessage(nextMessageCard, nextMessageCard.getViewType());
        }
    }

    private void addErrorMessage(String message) {
        // The error card keeps the current card's next id. After addMessage makes it current, a
        // later valid answer still follows the same branch.
        UserCoachMessage errorCoachMessage = new UserCoachMessage(((MessageFlowItem) currentMessageCard.getObject()).getNext(), 0, message);
        errorCoachMessage.setIdentifier("errormessage");
        errorCoachMessage.setCurrentMessageId(currentMessageId);
        MessageCard messageCard = new MessageCard<>(errorCoachMessage, 0);
        addMessage(messageCard, 0);
        hideSoftKeyboard();
    }

    /**
     * Shows an optional error text, then one button whose identifier, methodcall or enterapp, the
     * first-button handler acts on. The button appears after the usual one-second option delay.
     */
    private void addErrorButton(String message, String errorMessage, String identifier, boolean addWarningMessage) {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        if (addWarningMessage)
            addErrorMessage(errorMessage);
        SingleChoice singleChoice = new SingleChoice(message, currentMessageId, true, identifier);
        // A one-choice array, so the button always ends up on btnOption1.
        List<SingleChoice> singleChoiceList = new ArrayList<>(1);
        singleChoiceList.add(singleChoice);
        OptionsArray optionsArray = new OptionsArray(singleChoiceList);
        MessageCard<OptionsArray> optionsArrayMessageCard = new MessageCard<>(optionsArray, 2);
        addMessage(optionsArrayMessageCard, 2);
        hideSoftKeyboard();
    }

    /**
     * Colours the first menu item's title black by spanning the whole string. It also prepares an
     * indeterminate dialog in mProgressDialog, which later code replaces or closes.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_heart_demo, menu);
        MenuItem refresh = menu.getItem(0);
        SpannableString s = new SpannableString(mContext.getString(R.string.refresh_messages));

        s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
        refresh.setTitle(s);
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Needs a focused view for its window token, and returns quietly when the fragment is detached
     * or nothing has focus.
     */
    private void hideSoftKeyboard() {
        if (getActivity() == null || getActivity().getCurrentFocus() == null){
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getCxt().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Reuses the option buttons. The first becomes a time-picker button only for type 14, and the
     * second always offers "maybe later", which moves on through addNotTrackedMessages.
     */
    public void initializeTrackerView(int viewType) {
        llOptionsArrayRowOne.setVisibility(View.VISIBLE);
        llOptionsArrayRowTwo.setVisibility(View.VISIBLE);
        scrollToBottom();
        btnOption1.setVisibility(View.GONE);
        btnOption2.setVisibility(View.GONE);
        btnOption3.setVisibility(View.GONE);
        btnOption4.setVisibility(View.GONE);
        String button1Text="";
        int drawable = 0;
        switch (viewType) {
            case 14:
                button1Text = "Time Picker";
                drawable = R.drawable.medication;
                btnOption1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens at the current time in 24-hour mode.
                        final Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), R.style.DialogThemeBugFix,
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay,
                                                          int minute) {
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);
                                    }
                                }, calendar.get(Calendar.HOUR_OF_DAY),
                                calendar.get(Calendar.MINUTE), true);
                        timePickerDialog.show();
                    }
                });
                break;
        }
        // The first button's icon and text are set for every tracker type, because a previous
        // tracker or option card may have left others.
        btnOption1.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        btnOption1.setText(button1Text);
        // Other tracker types show only the "maybe later" button.
        btnOption1.setVisibility(viewType == 14 ? View.VISIBLE : View.GONE);
        btnOption2.setVisibility(View.VISIBLE);
        btnOption2.setText(getResources().getString(R.string.maybe_later));
        btnOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNotTrackedMessages();

            }
        });
    }

    /**
     * Only view type 14 produces a follow-up. It is sent as a coach message from the tracker's
     * next id, so case 0 shows it after the typing delay and continues the flow. Other types move
     * straight on to the tracker's next id.
     */
    public void addNotTrackedMessages() {
        // Only type 14 sets a follow-up text, so an empty message1 means the flow should just move
        // on.
        String message1 = "";
        if (currentMessageCard.getViewType() == 14) {
            message1 = getResources().getString(R.string.change_notification_time_later);
        }
        if (message1.length() > 0) {
            MessageFlowItem item = (MessageFlowItem) currentMessageCard.getObject();
            UserCoachMessage userCoachMessage1 = new UserCoachMessage(item.getNext(), 0, message1);
            MessageCard messageCard1 = new MessageCard<>(userCoachMessage1, 0);
            addMessage(messageCard1, 0);
        } else {
            getNextMessage();
        }
    }

    /**
     * Echoes the text as a user message with the current card's next id, closes the keyboard and
     * input row, and advances. Empty text is ignored, with no echo and no advance.
     */
    private void sendUserMessage(String text) {
        if (text.length() == 0) {
            return;
        }
        MessageFlowItem item = (MessageFlowItem) currentMessageCard.getObject();
        // The next id is copied into the echo card, which addMessage makes current, so
        // getNextMessage follows the same id afterwards.
        UserCoachMessage userCoachMessage = new UserCoachMessage(text, item.getNext());
        MessageCard messageCard = new MessageCard<>(userCoachMessage, 3);

        //Add last option button message to users messages and then process next message
        addMessage(messageCard, 3);
        hideSoftKeyboard();
        llTextInput.setVisibility(View.GONE);
        getNextMessage();
    }


}
