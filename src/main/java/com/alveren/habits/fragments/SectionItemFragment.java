/*
 * Renders one page of a virtual-coach lesson or task from a Section passed in the fragment
 * arguments. newInstance packs the section, header, position and scale; onCreateView reads them
 * back, logs an analytics event and switches on the section type to a setup method that inflates a
 * layout, fills it from the section and keeps the root in mView. Question pages record answers on
 * the section object or in the key, value, branchSectionsList and branchingSectionFeedback fields,
 * which the host reads through the getters. Inside a VirtualCoachDiabetesLessonActivity, many
 * answers also let its pager swipe and mark this page in its interActionScreens list.
 */
package com.alveren.habits.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alveren.habits.R;
import com.alveren.habits.TaskActivity;
import com.alveren.habits.Utils;
import com.alveren.habits.VirtualCoachDiabetesLessonActivity;
import com.alveren.habits.adapters.BranchingQuestionSurveySectionAdapter;
import com.alveren.habits.adapters.MultiChoiceIconSurveySectionAdapter;
import com.alveren.habits.adapters.MultiChoiceSurveySectionAdapter;
import com.alveren.habits.adapters.QuestionWithAnswerSectionAdapter;
import com.alveren.habits.adapters.QuestionWithExplanationSectionAdapter;
import com.alveren.habits.adapters.SingleChoiceSurveySectionAdapter;
import com.alveren.habits.adapters.SingleChoiceWithImageSectionAdapter;
import com.alveren.habits.adapters.TextInputQuestionSectionAdapter;
import com.alveren.habits.adapters.VirtualCoachConversationListAdapter;
import com.alveren.habits.models.PhysicalActivity;
import com.alveren.habits.models.Weight;
import com.alveren.habits.view.CustomSwipeableViewPager;
import com.alveren.habits.virtualcoach.AcknowledgementQuestionSection;
import com.alveren.habits.virtualcoach.AnswerOption;
import com.alveren.habits.virtualcoach.AnswerWithExplanation;
import com.alveren.habits.virtualcoach.BranchingQuestionOption;
import com.alveren.habits.virtualcoach.BranchingQuestionSection;
import com.alveren.habits.virtualcoach.CompletionSection;
import com.alveren.habits.virtualcoach.ContentSection;
import com.alveren.habits.virtualcoach.ConversationSection;
import com.alveren.habits.virtualcoach.DietBranchingSection;
import com.alveren.habits.virtualcoach.FatCalorieContentSection;
import com.alveren.habits.virtualcoach.FeedbackWithImageSection;
import com.alveren.habits.virtualcoach.FirstScreenSection;
import com.alveren.habits.virtualcoach.FoodContentSection;
import com.alveren.habits.virtualcoach.FoodTrackingFrequencySingleChoiceSurveyQuestionSection;
import com.alveren.habits.virtualcoach.GlucoseTrackingFrequencyQuestionSection;
import com.alveren.habits.virtualcoach.GoalSummarySection;
import com.alveren.habits.virtualcoach.IntroToNextMessage;
import com.alveren.habits.virtualcoach.Message;
import com.alveren.habits.virtualcoach.MultiChoiceSurveyOption;
import com.alveren.habits.virtualcoach.MultiChoiceSurveyQuestionSection;
import com.alveren.habits.virtualcoach.MultiChoiceWithIconSurveyOption;
import com.alveren.habits.virtualcoach.MultiChoiceWithIconSurveyQuestionSection;
import com.alveren.habits.virtualcoach.PersonIntroContentSection;
import com.alveren.habits.virtualcoach.PhysicalActivityBaselineContentSection;
import com.alveren.habits.virtualcoach.PhysicalActivityBaselineSingleChoiceSurveyQuestion;
import com.alveren.habits.virtualcoach.PhysicalActivityContentSection;
import com.alveren.habits.virtualcoach.QuestionWithAnswerSection;
import com.alveren.habits.virtualcoach.Section;
import com.alveren.habits.virtualcoach.SingleChoiceSurveyOption;
import com.alveren.habits.virtualcoach.SingleChoiceSurveyQuestionSection;
import com.alveren.habits.virtualcoach.SingleChoiceWithExplanationQuestionSection;
import com.alveren.habits.virtualcoach.SingleChoiceWithImageSurveyOption;
import com.alveren.habits.virtualcoach.SingleChoiceWithImageSurveyQuestionSection;
import com.alveren.habits.virtualcoach.SummaryContentSection;
import com.alveren.habits.virtualcoach.TaskBranchingQuestionSection;
import com.alveren.habits.virtualcoach.TaskMultiChoiceQuestionSection;
import com.alveren.habits.virtualcoach.TaskSingleChoiceSurveyQuestion;
import com.alveren.habits.virtualcoach.TaskTextInputQuestionSection;
import com.alveren.habits.virtualcoach.TextInputQuestionSection;
import com.alveren.habits.virtualcoach.TrackingFrequencySummaryContentSection;
import com.alveren.habits.virtualcoach.VideoSummarySection;
import com.alveren.habits.virtualcoach.WeightContentSection;
import com.alveren.habits.virtualcoach.WeightTrackingScheduleMultiChoiceQuestionSection;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SectionItemFragment extends Fragment {

	/**
	 * Set in onAttach; getCxt falls back to getActivity while it is still null. The video code and
	 * its listeners read this field directly rather than through getCxt.
	 */
	private Context mContext;
	private View mView;
	/**
	 * Copy of the POSITION argument, made in onCreateView. Click listeners use it as the index
	 * into the lesson's interActionScreens list, so it must be a valid index in that list when a
	 * question is answered.
	 */
	public int CurrentViewPagerScreenPosition; 
	/**
	 * Argument keys; newInstance writes POSITION and SCALE next to the header, status and section
	 * keys below.
	 */
	private static final String POSITION = "position";
	private static final String DRAWABLE_RESOURCE = "resource";
	private static final String SCALE = "scale";
	/**
	 * Header argument. It is the title on the multi-choice, glucose, branching, text input,
	 * explanation, image, acknowledgement, feedback and completion pages, and the description on
	 * conversation pages.
	 */
	private String header = "";
	/**
	 * Question text, set by the survey, branching and text input setup methods and returned by
	 * getKey; it stays "" on content pages and on the glucose, quiz and explanation pages.
	 */
	private String key = "";
	/**
	 * Answer text returned by getValue. Single-choice and branching taps set it to the tapped
	 * row's trimmed text; the icon multi-choice page resets it to "".
	 */
	private String value = "";
	/**
	 * Null until onCreateView reads a non-null section. setUserVisibleHint compares it to
	 * VIDEO_SUMMARY, so a page whose view was never built is not treated as a video page.
	 */
	private Section.SectionType sectionType = null;
	/**
	 * Null until a branching option is tapped. It then holds the sections looked up in the
	 * branching section's getBranchSections() by that option's getNext() value; a later tap
	 * replaces both this and the feedback below.
	 */
	private List<Section> branchSectionsList = null;
	private String branchingSectionFeedback = null;
	/**
	 * Keeps at most one fraction digit and drops a trailing zero: 0.53 becomes "0.5" and 2.0
	 * becomes "2".
	 */
	private NumberFormat weightFormat = new DecimalFormat("#.#");

	/**
	 * Video page views, assigned only by setupVideoSummarySection. They stay null on pages of
	 * other types, so the video code may only run when sectionType is VIDEO_SUMMARY.
	 */
	private ImageView thumbPlay;
	private ImageView iconPlay;
	private LinearLayout llRewatchLayout;
	private VideoView vvSummaryVideoSectionVideo;
	private RelativeLayout rlVideoOverlay;  
	/**
	 * Loading dialog opened by setupVideoListeners before playback; the prepared and error
	 * listeners dismiss it.
	 */
	private ProgressDialog mDialog;
	/**
	 * Video URL of this page, kept so setUserVisibleHint can rebind the play icon with it.
	 */
	String videoUrl;
	/**
	 * Set to true when the baseline survey or either glucose spinner reports a selection.
	 */
	private boolean OptionSelected = false;
	/**
	 * A new empty list for each fragment, made in onCreate; the listeners below mark the host
	 * lesson's interActionScreens, not this list.
	 */
	public List<Boolean> InterActionScreens;
	/**
	 * Raw display size in pixels, filled by getWidthAndHeight in onCreate.
	 */
	private int screenHeight;
	private int screenWidth;
	
	/**
	 * Bundle keys for the header, status and section arguments; newInstance and onCreateView must
	 * use the same keys.
	 */
	private static final String HEADER_KEY = "header_key";
	private static final String STATUS_KEY = "status_key";
	private static final String SECTION_KEY = "section_key";
	private static final String TAG = SectionItemFragment.class.getSimpleName();

	public String getKey()
	{
		return key;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public Section.SectionType getSectionType()
	{
		return sectionType;
	}
	
	/**
	 * Returns null until a branching option has been tapped on this page.
	 */
	public List<Section> getBranchSectionsList()
	{
		return branchSectionsList;
	}
	
	/**
	 * Feedback of the last tapped branching option, or null before any tap.
	 */
	public String getBranchingSectionFeedback()
	{
		return branchingSectionFeedback;
	}
	
	/**
	 * The section goes into the bundle as a Serializable, so each Section subclass must be
	 * serializable. Arguments survive fragment recreation, so onCreateView can rebuild the page
	 * from them alone.
	 */
	public static SectionItemFragment newInstance(Section section, String header, boolean status, int position, float scale) {
        SectionItemFragment f = new SectionItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(SECTION_KEY, section);
        args.putString(HEADER_KEY, header);
        args.putBoolean(STATUS_KEY, status);
        args.putInt(POSITION, position);
        args.putFloat(SCALE, scale);
        f.setArguments(args);

        return f;
    }

	/**
	 * Caches the activity as context as soon as the fragment is attached, before onCreate and
	 * onCreateView run.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mContext = activity;
	}

	/**
	 * Returns the cached context, filling it from getActivity on first use; once the fragment is
	 * detached getActivity returns null, so the result can then be null.
	 */
	public Context getCxt() {
		if (mContext == null)
			mContext = getActivity();
		return mContext;
	}

	/**
	 * Runs after onAttach, so getActivity is set when getWidthAndHeight reads the display.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWidthAndHeight();
		InterActionScreens = new ArrayList<Boolean>();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/** The lesson host, whose pager an answer unlocks; null in tasks and the introduction, which page with buttons. */
	private VirtualCoachDiabetesLessonActivity lesson() {
		return getActivity() instanceof VirtualCoachDiabetesLessonActivity ? (VirtualCoachDiabetesLessonActivity) getActivity() : null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// In a lesson the current pager index is stored under "CurrentLessonSection".
		super.onSaveInstanceState(outState);
		// Save the position of the current lesson section
		if (lesson() != null) outState.putSerializable("CurrentLessonSection", lesson().vpSectionsBodyContainer.getCurrentItem());
	}
	
	/**
	 * Reads the default display's pixel size through the host's WindowManager; on a 1080 by 1920
	 * screen it stores width 1080 and height 1920. getActivity must be non-null when this runs.
	 */
	private void getWidthAndHeight()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics. heightPixels;
		screenWidth  = metrics. widthPixels;
	}

	/**
	 * Builds the page view from the arguments. A missing section returns null, so no view is
	 * created and sectionType stays null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Section section = (Section)getArguments().getSerializable(SECTION_KEY);
		header = getArguments().getString(HEADER_KEY);
		boolean status = getArguments().getBoolean(STATUS_KEY);
		if (section == null) {
			return null;
		}  
		// sectionType is set before the switch, since getSectionType and setUserVisibleHint read
		// it later.
		sectionType = section.getSectionType();
		Log.d(TAG, "The section type is " + sectionType);
		int screenPosition = getArguments().getInt(POSITION);
		// Stores POSITION in the field so the listeners created by the setup methods can mark this
		// page by index.
		CurrentViewPagerScreenPosition = getArguments().getInt(POSITION);
		float scale = getArguments().getFloat(SCALE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth/2,screenHeight/2);

		// Sends an analytics event through Utils with the type's identifier each time onCreateView
		// runs, including when the view of the same fragment is rebuilt.
		Utils.trackGoogleAnalyticsEvent("virtual_coach_detail", "view_content", sectionType.getIdentifier(), 1);

		// Each case returns the view of one setup method; types not listed fall to default and
		// return null. CONVERSATION pages are drawn by setupSummarySection.
		switch (sectionType)
		{
			case FIRSTSCREEN:
				return setupFirstScreenSection(inflater, container, section);
			case DIET_BRANCHING:
				return setupDietBranchingSection(inflater, container, section);
			case VIDEO_SUMMARY:
				return setupVideoSummarySection(inflater, container, section);
			case CONTENT:
				return setupContentSection(inflater, container, section);
			case PERSON_INTRO_CONTENT:
				return setupPersonIntroContentSection(inflater, container, section);
			case FAT_CALORIE_CONTENT:
				return setupFatAndCalorieContentSection(inflater, container, section);
			case SUMMARY_CONTENT:
				return setupSummaryContentSection(inflater, container, section);
			case GOAL_SUMMARY_CONTENT:
				return setupGoalSummaryContentSection(inflater, container, section);
			case WEIGHT_CONTENT:
				return setupWeightContentSection(inflater, container, section);
			case PHYSICAL_ACTIVITY_CONTENT:
				return setupPhysicalActivityContentSection(inflater, container, section);
			case FOOD_CONTENT:
				return setupFoodContentSection(inflater, container, section);
			case QUESTION_WITH_ANSWER:
				return setupQuestionWithAnswerSection(inflater, container, section);
			case GLUCOSE_TRACKING_FREQUENCY_QUESTION:
				return setupGlucoseTrackingFrequencyQuestionSection(inflater, container, section);
			case MULTI_CHOICE_ICON_SURVEY_QUESTION:
				return setupMultiChoiceIconSurveySection(inflater, container, section);
			case MULTI_CHOICE_SURVEY_QUESTION:
				return setupMultiChoiceSurveySection(inflater, container, section);
			case TASK_MULTI_CHOICE_SURVEY_QUESTION:
				return setupTaskMultiChoiceQuestionSection(inflater, container, section);
			case WEIGHT_TRACKING_SCHEDULE_MULTI_CHOICE_SURVEY_QUESTION:
				return setupWeightTrackingScheduleMultiChoiceQuestionSection(inflater, container, section);
			case SINGLE_CHOICE_SURVEY_QUESTION:
				return setupSingleChoiceSurveySection(inflater, container, section);
			case FOOD_TRACKING_FREQUENCY_SINGLE_CHOICE_SURVEY_QUESTION:
				return setupFoodTrackingFrequencySingleChoiceSurveyQuestionSection(inflater, container, section);
			case TASK_SINGLE_CHOICE_SURVEY_QUESTION:
				return setupTaskSingleChoiceSurveyQuestion(inflater, container, section);
			case CONVERSATION:
				return setupSummarySection(inflater, container, section);
			case BRANCHING_QUESTION:
				return setupBranchingSection(inflater, container, section);
			case TASK_BRANCHING_QUESTION:
				return setupTaskBranchingQuestionSection(inflater, container, section);
			case ACKNOWLEDGEMENT_QUESTION:
				return setupAcknowledgementSection(inflater, container, section);
			case TEXT_INPUT_QUESTION:
				return setupTextInputSection(inflater, container, section);
			case TASK_TEXT_INPUT_QUESTION:
				return setupTaskTextInputQuestionSection(inflater, container, section);
			case SINGLE_CHOICE_WITH_EXPLANATION:
				return setupChoiceWithExplanationSection(inflater, container, section);
			case SINGLE_CHOICE_WITH_IMAGE_SURVEY_QUESTION:
				return setupSingleChoiceWithImageSurveySection(inflater, container, section);
			case FEEDBACK_WITH_IMAGE:
				return setupFeedbackWithImageSection(inflater, container, section);
			case COMPLETION_CONTENT:
				return setupCompletionSection(inflater, container, section);
			case PHYSICAL_ACTIVITY_BASELINE_SINGLE_CHOICE_SURVEY_QUESTION:
				return setupPhysicalActivityBaselineSingleChoiceSurveyQuestion(inflater, container, section);
			case PHYSICAL_ACTIVITY_BASELINE_CONTENT:
				return setupPhysicalActivityBaselineContentSection(inflater, container, section);
			case TRACKING_FREQUENCY_SUMMARY_CONTENT:
				return setupTrackingFrequencySummaryContentSection(inflater, container, section);
			default:
				return null;
		}
	}

	/**
	 * Tracking-frequency summary page in the summary-content layout. The section's title goes into
	 * the description view and its topic into the title view, the same pairing the other content
	 * pages use. The body comes from getContent(getCxt()).
	 */
	private View setupTrackingFrequencySummaryContentSection(LayoutInflater inflater, ViewGroup container, Section section) {
		TrackingFrequencySummaryContentSection trackingFrequencySummarySection = (TrackingFrequencySummaryContentSection)section;
		mView = inflater.inflate(R.layout.virtual_coach_summary_content_layout , container, false);
		ImageView ivImage = (ImageView) mView.findViewById(R.id.ivSummaryContentSectionImage );
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvSummaryContentSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvSummaryContentSectionsDescription);
		WebView wvData = (WebView) mView.findViewById(R.id.wvSummaryContentSectionData);

		wvData.setBackgroundColor(Color.TRANSPARENT);

		tvDescription.setText(trackingFrequencySummarySection.getTitle());
		tvTitle.setText(trackingFrequencySummarySection.getTopic());

		String contentHeader = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";

		String content = contentHeader + trackingFrequencySummarySection.getContent(getCxt());

		wvData.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
		// An empty image URL hides the image view; getImageURL must not return null, since equals
		// would then throw NullPointerException. Otherwise Utils.loadImage gets the local copy,
		// the URL and a refresh drawable.
		if (trackingFrequencySummarySection.getImageURL().equals("")) {
			ivImage.setVisibility(View.GONE);
		} else {
			Utils.loadImage(getCxt(), trackingFrequencySummarySection.getLocalImage(getCxt()), ivImage, trackingFrequencySummarySection.getImageURL(), R.drawable.ic_refresh_green_24dp);
		}
		return mView;
	}

	/**
	 * Baseline physical-activity page, built like setupContentSection in the content layout, with
	 * body HTML from getContent(getCxt()) and an optional image.
	 */
	private View setupPhysicalActivityBaselineContentSection(LayoutInflater inflater, ViewGroup container, Section section) {
		PhysicalActivityBaselineContentSection baselineContentSection = (PhysicalActivityBaselineContentSection) section;
		mView = inflater.inflate(R.layout.virtual_coach_content_layout, container, false);
		ImageView ivImage = (ImageView) mView.findViewById(R.id.ivContentSectionImage);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvContentSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvContentSectionsDescription);
		WebView wvData = (WebView) mView.findViewById(R.id.wvContentSectionData);

		wvData.setBackgroundColor(Color.TRANSPARENT);

		tvDescription.setText(baselineContentSection.getTitle());
		tvTitle.setText(baselineContentSection.getTopic());

		String contentHeader = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";
		String content = contentHeader + baselineContentSection.getContent(getCxt());

		wvData.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
		if (baselineContentSection.getImageURL().equals("")) {
			ivImage.setVisibility(View.GONE);
		} else {
			Utils.loadImage(getCxt(), baselineContentSection.getLocalImage(getCxt()), ivImage, baselineContentSection.getImageURL(), R.drawable.ic_refresh_green_24dp);
		}
		return mView;
	}

	/**
	 * General content page: title into the description view, topic into the title view, body HTML
	 * with the asset stylesheet into the WebView, and an image only when the URL is non-empty.
	 */
	private View setupContentSection(LayoutInflater inflater, ViewGroup container, Section section) {
		ContentSection contentSection = (ContentSection)section;
		int screenPosition = getArguments().getInt(POSITION);
		float scale = getArguments().getFloat(SCALE);
		mView = inflater.inflate(R.layout.virtual_coach_content_layout, container, false);
		ImageView ivImage = (ImageView) mView.findViewById(R.id.ivContentSectionImage);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvContentSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvContentSectionsDescription);
		WebView wvData = (WebView) mView.findViewById(R.id.wvContentSectionData);

		// A transparent WebView background lets the layout's own background show behind the HTML.
		wvData.setBackgroundColor(Color.TRANSPARENT);

		tvDescription.setText(contentSection.getTitle());
		tvTitle.setText(contentSection.getTopic());

		String contentHeader = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";
		String content = contentHeader + contentSection.getContent(getCxt());

		wvData.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
		Log.d(TAG, "the image URL is " + contentSection.getImageURL());
		if (contentSection.getImageURL().equals("")) {
			ivImage.setVisibility(View.GONE);
		} else {
			Utils.loadImage(getCxt(), contentSection.getLocalImage(getCxt()), ivImage, contentSection.getImageURL(), R.drawable.ic_refresh_green_24dp);
		}
		return mView;
	}

	/**
	 * Opening page of a lesson: title, reading time and an image. The image is loaded without the
	 * empty-URL check the other content pages make.
	 */
	private View setupFirstScreenSection(LayoutInflater inflater, ViewGroup container, Section section) {
		FirstScreenSection firstScreenSection = (FirstScreenSection)section;
		mView = inflater.inflate(R.layout.virtual_coach_firstscreen_layout, container, false);
		ImageView ivImage = (ImageView) mView.findViewById(R.id.ivContentSectionImage);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvFirstScreenTitle);
		TextView tvReadningTime = (TextView) mView.findViewById(R.id.tvFirstScreenReadingTime);

		// getReadingTime must be a whole number as text. Integer division by 60 truncates, so
		// "150" shows "2 minutes" and "59" shows "0 minutes"; a non-numeric value throws
		// NumberFormatException and the page is not built.
		tvReadningTime.setText(String.valueOf(Integer.parseInt(firstScreenSection.getReadingTime())/60) + " minutes");
		tvTitle.setText(firstScreenSection.getTitle());
		String contentHeader = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";
		String content = contentHeader + firstScreenSection.getContent(getCxt());
		Utils.loadImage(getCxt(), firstScreenSection.getLocalImage(getCxt()), ivImage, firstScreenSection.getImageURL(), R.drawable.ic_refresh_green_24dp);
		return mView;
	}

	/**
	 * Diet branching page in the content layout; unlike setupContentSection its body comes from
	 * getContent() without a context.
	 */
	private View setupDietBranchingSection(LayoutInflater inflater, ViewGroup container, Section section) {
		DietBranchingSection dietBranchingSection = (DietBranchingSection) section;
		mView = inflater.inflate(R.layout.virtual_coach_content_layout, container, false);
		ImageView ivImage = (ImageView) mView.findViewById(R.id.ivContentSectionImage);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvContentSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvContentSectionsDescription);
		WebView wvData = (WebView) mView.findViewById(R.id.wvContentSectionData);

		wvData.setBackgroundColor(Color.TRANSPARENT);

		tvDescription.setText(dietBranchingSection.getTitle());
		tvTitle.setText(dietBranchingSection.getTopic());

		String contentHeader = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";
		String content = contentHeader + dietBranchingSection.getContent();

		wvData.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
		if (dietBranchingSection.getImageURL().equals("")) {
			ivImage.setVisibility(View.GONE);
		} else {
			Utils.loadImage(getCxt(), dietBranchingSection.getLocalImage(getCxt()), ivImage, dietBranchingSection.getImageURL(), R.drawable.ic_refresh_green_24dp);
		}
		return mView;
	}

	/**
	 * Video page: a thumbnail with a play icon over it, a title and the summary HTML below.
	 * Nothing plays until the play icon is tapped.
	 */
	private View setupVideoSummarySection(LayoutInflater inflater, ViewGroup container, Section section) {
		VideoSummarySection videoSummarySection = (VideoSummarySection) section;
		mView = inflater.inflate(R.layout.virtual_coach_summary_video_layout, container, false);
		vvSummaryVideoSectionVideo = (VideoView) mView.findViewById(R.id.vvSummaryVideoSectionVideo);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvSummaryVideoSectionDescription);
		WebView wvData = (WebView) mView.findViewById(R.id.wvSummaryVideoSectionData);
		llRewatchLayout = (LinearLayout) mView.findViewById(R.id.llRewatchLayout);
		rlVideoOverlay = (RelativeLayout) mView.findViewById(R.id.rlVideoOverlay);
		thumbPlay = (ImageView)mView.findViewById(R.id.thumbPlay);
		iconPlay = (ImageView)mView.findViewById(R.id.iconPlay);

		wvData.setBackgroundColor(Color.TRANSPARENT);

		String imageUrl = videoSummarySection.getImageURL();

		tvDescription.setText(videoSummarySection.getTitle());
		Utils.loadImage(getCxt(), videoSummarySection.getLocalImage(getCxt()), thumbPlay, videoSummarySection.getImageURL(), R.drawable.ic_refresh_green_24dp);

		String contentHeader = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";
		String content = contentHeader + videoSummarySection.getContent(getCxt());
		wvData.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
		videoUrl = videoSummarySection.getVideoURL();
		// The path is set now; the prepared listener that starts playback is only attached once
		// the play icon is tapped.
		vvSummaryVideoSectionVideo.setVideoPath(videoUrl);
		// A tap with no network only shows a toast and leaves the thumbnail in place; with
		// network, setupVideoListeners takes over.
		iconPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(mContext)) { 
					setupVideoListeners(videoUrl);
				}
				else
				{
					Toast.makeText(mContext, R.string.please_check_internet, Toast.LENGTH_LONG).show();
				}
			}
		});
		return mView;
	}

	/**
	 * Switches the page from thumbnail to video and wires playback. In order: hide the play icon
	 * and thumbnail, show the VideoView, open a cancelable loading dialog when online and not yet
	 * playing, attach a MediaController, then register the prepared, completion, error and rewatch
	 * listeners. Each set call replaces the earlier listener, so running this again does not stack
	 * handlers.
	 */
	private void setupVideoListeners(String videoUrl)
	{
		iconPlay.setVisibility(View.GONE);
		thumbPlay.setVisibility(View.GONE);
		vvSummaryVideoSectionVideo.setVisibility(View.VISIBLE);
		MediaController mediaController = new MediaController(mContext);
		if (Utils.isNetworkAvailable(mContext)) { 
			if (!vvSummaryVideoSectionVideo.isPlaying()) {
				// mDialog keeps the latest dialog so the prepared or error listener can close it;
				// setCanceledOnTouchOutside(false) leaves the back key as the only way to close it
				// early.
				mDialog = ProgressDialog.show(mContext, null,mContext.getString(R.string.text_loading ));
				mDialog.setCancelable(true);
				mDialog.setCanceledOnTouchOutside(false);
			}
		}
		else
		{
			Toast.makeText(mContext, R.string.please_check_internet, Toast.LENGTH_LONG).show();
		}
		vvSummaryVideoSectionVideo.setMediaController(mediaController);
		mediaController.setMediaPlayer(vvSummaryVideoSectionVideo);
		vvSummaryVideoSectionVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				vvSummaryVideoSectionVideo.requestFocus();
				vvSummaryVideoSectionVideo.start();

			}
		});

		vvSummaryVideoSectionVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// At the end of the video the overlay with the rewatch control appears over it.
				rlVideoOverlay.setVisibility(View.VISIBLE);

			}
		});
		vvSummaryVideoSectionVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// On a playback error the loading dialog is closed and a retry message is shown as
				// a toast.
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Toast.makeText(mContext, R.string.msg_error_try, Toast.LENGTH_LONG).show();
				return false;
			}
		});

		// Rewatch hides the overlay again and calls start on the finished video.
		llRewatchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rlVideoOverlay.setVisibility(View.GONE);
				vvSummaryVideoSectionVideo.start();

			}
		});
	}

	/**
	 * The pager calls this when the page becomes or stops being the current one. isVisible guards
	 * against calls made before the view exists, while the video fields are still null.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (this.isVisible()) {
		// Leaving a video page pauses playback.
		if (!isVisibleToUser && getSectionType()==Section.SectionType.VIDEO_SUMMARY) {
			vvSummaryVideoSectionVideo.pause();
		}
		// Returning to a video page shows the play icon again and replaces its click listener;
		// this one starts the video at once and then calls setupVideoListeners, without the
		// network check of the listener set in setupVideoSummarySection.
		if (isVisibleToUser && getSectionType()==Section.SectionType.VIDEO_SUMMARY) {

			iconPlay.setVisibility(View.VISIBLE);
			iconPlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					iconPlay.setVisibility(View.GONE);
					thumbPlay.setVisibility(View.GONE);
					vvSummaryVideoSectionVideo.setVisibility(View.VISIBLE);
					vvSummaryVideoSectionVideo.start();
					setupVideoListeners(videoUrl);
				}
			});

		}

		}
	}

	/**
	 * Summary content page in the summary layout; its body comes from getContent() without a
	 * context, and the image shows only when the URL is non-empty.
	 */
	private View setupSummaryContentSection(LayoutInflater inflater, ViewGroup container, Section section) {
		SummaryContentSection summarySection = (SummaryContentSection)section;
		mView = inflater.inflate(R.layout.virtual_coach_summary_content_layout , container, false);
		ImageView ivImage = (ImageView) mView.findViewById(R.id.ivSummaryContentSectionImage );
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvSummaryContentSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvSummaryContentSectionsDescription);
		WebView wvData = (WebView) mView.findViewById(R.id.wvSummaryContentSectionData);

		wvData.setBackgroundColor(Color.TRANSPARENT);

		tvDescription.setText(summarySection.getTitle());
		tvTitle.setText(summarySection.getTopic());

		String contentHeader = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";
		String content = contentHeader + summarySection.getContent();

		wvData.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
		if (summarySection.getImageURL().equals("")) {
			ivImage.setVisibility(View.GONE);
		} else {
			Utils.loadImage(getCxt(), summarySection.getLocalImage(getCxt()), ivImage, summarySection.getImageURL(), R.drawable.ic_refresh_green_24dp);
		}
		return mView;
	}

	/**
	 * Goal summary page whose body is a format string filled from the "Habits" preferences.
	 */
	private View setupGoalSummaryContentSection(LayoutInflater inflater, ViewGroup container, Section section) {
		GoalSummarySection goalSummarySection = (GoalSummarySection)section;
		mView = inflater.inflate(R.layout.virtual_coach_summary_content_layout , container, false);
		ImageView ivImage = (ImageView) mView.findViewById(R.id.ivSummaryContentSectionImage);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvSummaryContentSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvSummaryContentSectionsDescription);
		WebView wvData = (WebView) mView.findViewById(R.id.wvSummaryContentSectionData);

		wvData.setBackgroundColor(Color.TRANSPARENT);

		tvDescription.setText(goalSummarySection.getTitle());
		tvTitle.setText(goalSummarySection.getTopic());

        SharedPreferences habits = getCxt().getSharedPreferences("Habits", Context.MODE_PRIVATE);
        String contentHeader = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";
		// The content must take two int placeholders, calories_goal then fats_goal; with neither
		// stored, "Goal %d / %d" becomes "Goal 1800 / 36". A literal percent sign in the HTML must
		// be written %%, or String.format throws.
		String content = contentHeader + String.format(goalSummarySection.getContent(), habits.getInt("calories_goal", 1800),
                habits.getInt("fats_goal", 36));

		wvData.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
		if (goalSummarySection.getImageURL().equals("")) {
			ivImage.setVisibility(View.GONE);
		} else {
			Utils.loadImage(getCxt(), goalSummarySection.getLocalImage(getCxt()), ivImage, goalSummarySection.getImageURL(), R.drawable.ic_refresh_green_24dp);
		}

		return mView;
	}

	/**
	 * Person intro page whose body is a format string filled with the user's first name.
	 */
	private View setupPersonIntroContentSection(LayoutInflater inflater, ViewGroup container, Section section) {
		PersonIntroContentSection personIntroSection = (PersonIntroContentSection)section;
		mView = inflater.inflate(R.layout.virtual_coach_content_layout , container, false);
		ImageView ivImage = (ImageView) mView.findViewById(R.id.ivContentSectionImage);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvContentSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvContentSectionsDescription);
		WebView wvData = (WebView) mView.findViewById(R.id.wvContentSectionData);

		wvData.setBackgroundColor(Color.TRANSPARENT);

		tvDescription.setText(personIntroSection.getTitle());
		tvTitle.setText(personIntroSection.getTopic());

        SharedPreferences habits = getCxt().getSharedPreferences("Habits", Context.MODE_PRIVATE);
		String contentHeader = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";
		// firstname falls back to "Buddy" when not stored; the content needs one %s placeholder,
		// so "Hi %s!" becomes "Hi Buddy!".
		String content = contentHeader + String.format(personIntroSection.getContent(), habits.getString("firstname", "Buddy"));

		wvData.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
		if (personIntroSection.getImageURL().equals("")) {
			ivImage.setVisibility(View.GONE);
		} else {
			Utils.loadImage(getCxt(), personIntroSection.getLocalImage(getCxt()), ivImage, personIntroSection.getImageURL(), R.drawable.ic_refresh_green_24dp);
		}
		return mView;
	}

	/**
	 * Fat and calorie page; its body is formatted like the goal summary, with calories_goal
	 * (default 1800) then fats_goal (default 36).
	 */
	private View setupFatAndCalorieContentSection(LayoutInflater inflater, ViewGroup container, Section section) {
		FatCalorieContentSection fatCalorieSection = (FatCalorieContentSection)section;
		mView = inflater.inflate(R.layout.virtual_coach_content_layout , container, false);
		ImageView ivImage = (ImageView) mView.findViewById(R.id.ivContentSectionImage);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvContentSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvContentSectionsDescription);
		WebView wvData = (WebView) mView.findViewById(R.id.wvContentSectionData);

		wvData.setBackgroundColor(Color.TRANSPARENT);

		tvDescription.setText(fatCalorieSection.getTitle());
		tvTitle.setText(fatCalorieSection.getTopic());

        SharedPreferences habits = getCxt().getSharedPreferences("Habits", Context.MODE_PRIVATE);
		String contentHeader = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";
		String content = contentHeader + String.format(fatCalorieSection.getContent(),
                habits.getInt("calories_goal", 1800),
                habits.getInt("fats_goal", 36));

		wvData.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);

		if (fatCalorieSection.getImageURL().equals("")) {
			ivImage.setVisibility(View.GONE);
		} else {
			Utils.loadImage(getCxt(), fatCalorieSection.getLocalImage(getCxt()), ivImage, fatCalorieSection.getImageURL(), R.drawable.ic_refresh_green_24dp);
		}
		return mView;
	}

	/**
	 * Weight page: shows a reduction figure derived from the starting weight and the weight goal,
	 * or a fixed message when the difference is not positive.
	 */
	private View setupWeightContentSection(LayoutInflater inflater, ViewGroup container, Section section) {
		WeightContentSection weightSection = (WeightContentSection)section;
		mView = inflater.inflate(R.layout.virtual_coach_content_layout , container, false);
		ImageView ivImage = (ImageView) mView.findViewById(R.id.ivContentSectionImage);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvContentSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvContentSectionsDescription);
		WebView wvData = (WebView) mView.findViewById(R.id.wvContentSectionData);

		wvData.setBackgroundColor(Color.TRANSPARENT);

		tvDescription.setText(weightSection.getTitle());
		tvTitle.setText(weightSection.getTopic());

        SharedPreferences habits = getCxt().getSharedPreferences("Habits", Context.MODE_PRIVATE);
        float weightGoal = Utils.getWeightInAppropriateUnits(getCxt(), Weight.getWeightGoal(getCxt()));
        // initial_weight is stored as text, and a missing value parses as "0". Both weights go
        // through Utils.getWeightInAppropriateUnits before they are compared. A non-numeric stored
        // value throws NumberFormatException here, outside the try below.
        float currentWeight = Utils.getWeightInAppropriateUnits(getCxt(), Float.parseFloat(habits.getString("initial_weight", "0")));
        // Example: 90 current and 84 goal give (90 - 84) / 12 = 0.5, shown as "0.5" by
        // weightFormat; 84 current and 90 goal give -0.5.
        double intendedReductionPerWeek = (currentWeight - weightGoal) / 12;
		String content = null;

		try {
			// A zero or negative result shows text_no_weight_loss instead of the section body.
			if (intendedReductionPerWeek <= 0) {
                content = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />" + mContext.getString(R.string.text_no_weight_loss);
				wvData.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
			} else {
                content = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />" + weightSection.getContent();

				// The body takes one string placeholder, which receives the reduction formatted by
				// weightFormat.
				wvData.loadDataWithBaseURL("file:///android_asset/", String.format(content, weightFormat.format(intendedReductionPerWeek)), "text/html", "utf-8", null);
			}
		} catch (Exception e) {
			Log.d("SECTION META", content);
		}
		if (weightSection.getImageURL().equals("")) {
			ivImage.setVisibility(View.GONE);
		} else {
			Utils.loadImage(getCxt(), weightSection.getLocalImage(getCxt()), ivImage, weightSection.getImageURL(), R.drawable.ic_refresh_green_24dp);
		}
		return mView;
	}

	/**
	 * Physical activity page whose body is formatted with PhysicalActivity.getDailyStepsGoal; the
	 * content needs one placeholder that accepts that value.
	 */
	private View setupPhysicalActivityContentSection(LayoutInflater inflater, ViewGroup container, Section section) {
		PhysicalActivityContentSection physicalActivitySection = (PhysicalActivityContentSection)section;
		mView = inflater.inflate(R.layout.virtual_coach_content_layout , container, false);
		ImageView ivImage = (ImageView) mView.findViewById(R.id.ivContentSectionImage);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvContentSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvContentSectionsDescription);
		WebView wvData = (WebView) mView.findViewById(R.id.wvContentSectionData);

		wvData.setBackgroundColor(Color.TRANSPARENT);

		tvDescription.setText(physicalActivitySection.getTitle());
		tvTitle.setText(physicalActivitySection.getTopic());

        SharedPreferences habits = getCxt().getSharedPreferences("Habits", Context.MODE_PRIVATE);
		String contentHeader = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";
		String content = contentHeader + String.format(physicalActivitySection.getContent(), PhysicalActivity.getDailyStepsGoal(getCxt()));

		wvData.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
		if (physicalActivitySection.getImageURL().equals("")) {
			ivImage.setVisibility(View.GONE);
		} else {
			Utils.loadImage(getCxt(), physicalActivitySection.getLocalImage(getCxt()), ivImage, physicalActivitySection.getImageURL(), R.drawable.ic_refresh_green_24dp);
		}
		return mView;
	}

	/**
	 * Food page, filled like the fat and calorie page with calories_goal then fats_goal, with the
	 * same defaults.
	 */
	private View setupFoodContentSection(LayoutInflater inflater, ViewGroup container, Section section) {
		FoodContentSection foodSection = (FoodContentSection)section;
		mView = inflater.inflate(R.layout.virtual_coach_content_layout , container, false);
		ImageView ivImage = (ImageView) mView.findViewById(R.id.ivContentSectionImage);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvContentSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvContentSectionsDescription);
		WebView wvData = (WebView) mView.findViewById(R.id.wvContentSectionData);

		wvData.setBackgroundColor(Color.TRANSPARENT);

		tvDescription.setText(foodSection.getTitle());
		tvTitle.setText(foodSection.getTopic());

        SharedPreferences habits = getCxt().getSharedPreferences("Habits", Context.MODE_PRIVATE);
		String contentHeader = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";
		String content = contentHeader + String.format(foodSection.getContent(), habits.getInt("calories_goal", 1800),
                habits.getInt("fats_goal", 36));

		wvData.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
		if (foodSection.getImageURL().equals("")) {
			ivImage.setVisibility(View.GONE);
		} else {
			Utils.loadImage(getCxt(), foodSection.getLocalImage(getCxt()), ivImage, foodSection.getImageURL(), R.drawable.ic_refresh_green_24dp);
		}


		return mView;
	}

	/**
	 * Icon grid with several choices. No item listener is set here, so this page neither unlocks
	 * the lesson pager nor marks interActionScreens by itself.
	 */
	private View setupMultiChoiceIconSurveySection(LayoutInflater inflater, ViewGroup container, Section section)
	{
		MultiChoiceWithIconSurveyQuestionSection iconSurveySection = (MultiChoiceWithIconSurveyQuestionSection) section;
		key = iconSurveySection.getQuestion();
		mView = inflater.inflate(R.layout.virtual_coach_mutli_choice_icon_survey_layout, container, false);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvMultiChoiceIconSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvMultiChoiceIconSectionsDescription);
		GridView gvIcons = (GridView) mView.findViewById(R.id.gvMultiChoiceIconSectionGrid);

		List<MultiChoiceWithIconSurveyOption> options = iconSurveySection.getOptions();


		tvTitle.setText(header);
		tvDescription.setText(key);

		gvIcons.setAdapter(new MultiChoiceIconSurveySectionAdapter(getCxt(), 0, options));

		// getValue reports "" for this page.
		value = "";

		return mView;
	}

	/**
	 * Multi-choice list. A tap flips the check mark on the tapped row and unlocks swiping in a
	 * lesson; the choice is kept only on the row view, not written to the options or the section.
	 */
	private View setupMultiChoiceSurveySection(LayoutInflater inflater, ViewGroup container, Section section)
	{
		MultiChoiceSurveyQuestionSection multiChoiceSection = (MultiChoiceSurveyQuestionSection) section;
		key = multiChoiceSection.getQuestion();
		mView = inflater.inflate(R.layout.virtual_coach_mutli_choice_survey_layout, container, false);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvMultiChoiceSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvMultiChoiceSectionsDescription);
		final ListView lvMultiChoiceSurveyTrackList = (ListView) mView.findViewById(R.id.lvMultiChoiceSurveyTrackList);

		final List<MultiChoiceSurveyOption> options = multiChoiceSection.getOptions();
		tvTitle.setText(header);
		tvDescription.setText(key);

		lvMultiChoiceSurveyTrackList.setAdapter(new MultiChoiceSurveySectionAdapter(getCxt(), 0, options));

		lvMultiChoiceSurveyTrackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This handler opens all swipe directions but does not call enablePaging, unlike
				// the task and single-choice handlers.
				if (lesson() != null) lesson().vpSectionsBodyContainer.setAllowedSwipeDirection(CustomSwipeableViewPager.swipeDirection.all);
				CheckedTextView ctvCheckedTextView = (CheckedTextView)view.findViewById(R.id.ctvMultiChoiceSurveySectionItemText);

				if (lesson() != null) lesson().interActionScreens.set(CurrentViewPagerScreenPosition, true);
				ctvCheckedTextView.setChecked(!ctvCheckedTextView.isChecked());
			}
		});

		return mView;
	}

	/**
	 * Weight tracking schedule: a multi-choice list whose checked texts are collected in the
	 * section's getSelectedOptions list.
	 */
	private View setupWeightTrackingScheduleMultiChoiceQuestionSection(LayoutInflater inflater, ViewGroup container, Section section)
	{
		final WeightTrackingScheduleMultiChoiceQuestionSection weightTrackingScheduleMultiChoice = (WeightTrackingScheduleMultiChoiceQuestionSection)section;
		key = weightTrackingScheduleMultiChoice.getQuestion();
		mView = inflater.inflate(R.layout.virtual_coach_mutli_choice_survey_layout, container, false);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvMultiChoiceSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvMultiChoiceSectionsDescription);
		final ListView lvMultiChoiceSurveyTrackList = (ListView) mView.findViewById(R.id.lvMultiChoiceSurveyTrackList);

		final List<MultiChoiceSurveyOption> options = weightTrackingScheduleMultiChoice.getOptions();
		tvTitle.setText(header);
		tvDescription.setText(key);

		lvMultiChoiceSurveyTrackList.setAdapter(new MultiChoiceSurveySectionAdapter(getCxt(), 0, options));

		lvMultiChoiceSurveyTrackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckedTextView ctvCheckedTextView = (CheckedTextView)view.findViewById(R.id.ctvMultiChoiceSurveySectionItemText);

				ctvCheckedTextView.setChecked(!ctvCheckedTextView.isChecked());
				// The option's checked flag follows the row's new state.
				options.get(position).setChecked(ctvCheckedTextView.isChecked());

				// Checking adds the option text once: tapping "Monday" twice adds it, then removes
				// it, and the list never holds "Monday" twice. Only an addition unlocks the pager
				// and marks the page; unchecking the last choice leaves the pager unlocked.
				if (ctvCheckedTextView.isChecked())
				{
					if (options.get(position).isChecked() && !weightTrackingScheduleMultiChoice.getSelectedOptions().contains(options.get(position).getText()))
					{
						weightTrackingScheduleMultiChoice.getSelectedOptions().add(options.get(position).getText());
						if (lesson() != null) lesson().vpSectionsBodyContainer.setAllowedSwipeDirection(CustomSwipeableViewPager.swipeDirection.all);
						if (lesson() != null) lesson().interActionScreens.set(CurrentViewPagerScreenPosition, true);
					}
				} else
				{
					if (weightTrackingScheduleMultiChoice.getSelectedOptions().contains(options.get(position).getText()))
					{
						weightTrackingScheduleMultiChoice.getSelectedOptions().remove(options.get(position).getText());
					}
				}
				Log.d(TAG, "selected items " + weightTrackingScheduleMultiChoice.getSelectedOptions().toString());
			}
		});

		return mView;
	}
	/**
	 * Task multi-choice: the same selection bookkeeping as the weight schedule, but any tap,
	 * including one that unchecks, enables paging and all swipe directions; only an added choice
	 * marks interActionScreens.
	 */
	private View setupTaskMultiChoiceQuestionSection(LayoutInflater inflater, ViewGroup container, Section section)
	{
		final TaskMultiChoiceQuestionSection taskMultiChoiceQuestionSection = (TaskMultiChoiceQuestionSection)section;
		key = taskMultiChoiceQuestionSection.getQuestion();
		mView = inflater.inflate(R.layout.virtual_coach_mutli_choice_survey_layout, container, false);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvMultiChoiceSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvMultiChoiceSectionsDescription);
		final ListView lvMultiChoiceSurveyTrackList = (ListView) mView.findViewById(R.id.lvMultiChoiceSurveyTrackList);

		final List<MultiChoiceSurveyOption> options = taskMultiChoiceQuestionSection.getOptions();
		tvTitle.setText(header);
		tvDescription.setText(key);

		lvMultiChoiceSurveyTrackList.setAdapter(new MultiChoiceSurveySectionAdapter(getCxt(), 0, options));

		lvMultiChoiceSurveyTrackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (lesson() != null) lesson().vpSectionsBodyContainer.enablePaging(true);
				if (lesson() != null) lesson().vpSectionsBodyContainer.setAllowedSwipeDirection(CustomSwipeableViewPager.swipeDirection.all);
				CheckedTextView ctvCheckedTextView = (CheckedTextView)view.findViewById(R.id.ctvMultiChoiceSurveySectionItemText);

				ctvCheckedTextView.setChecked(!ctvCheckedTextView.isChecked());
				options.get(position).setChecked(ctvCheckedTextView.isChecked());

				if (ctvCheckedTextView.isChecked())
				{
					if (options.get(position).isChecked() && !taskMultiChoiceQuestionSection.getSelectedOptions().contains(options.get(position).getText()))
					{
						taskMultiChoiceQuestionSection.getSelectedOptions().add(options.get(position).getText());
						if (lesson() != null) lesson().interActionScreens.set(CurrentViewPagerScreenPosition, true);
					}
				} else
				{
					if (taskMultiChoiceQuestionSection.getSelectedOptions().contains(options.get(position).getText()))
					{
						taskMultiChoiceQuestionSection.getSelectedOptions().remove(options.get(position).getText());
					}
				}
				Log.d(TAG, "selected items " + taskMultiChoiceQuestionSection.getSelectedOptions().toString());
			}
		});

		return mView;
	}

	/**
	 * Single-choice survey: a tap unlocks the lesson pager, marks the page and stores the tapped
	 * row's trimmed text in value for getValue; nothing is written to the section.
	 */
	private View setupSingleChoiceSurveySection(LayoutInflater inflater, ViewGroup container, Section section)
	{
		SingleChoiceSurveyQuestionSection singleChoiceSection = (SingleChoiceSurveyQuestionSection)section;
		key = singleChoiceSection.getQuestion();
		mView = inflater.inflate(R.layout.virtual_coach_single_choice_survey_layout, container, false);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvSingleChoiceSurveySectionsDescription);
		ImageView ivCoach = (ImageView) mView.findViewById(R.id.ivCoachImage);
		SharedPreferences mPrefs = getCxt().getSharedPreferences("Habits", 0);

		final ListView lvSingleChoiceSurveyTrackList = (ListView) mView.findViewById(R.id.lvSingleChoiceSurveyTrackList);

		final List<SingleChoiceSurveyOption> options = singleChoiceSection.getOptions();
		tvDescription.setText(key);

		lvSingleChoiceSurveyTrackList.setAdapter(new SingleChoiceSurveySectionAdapter(getCxt(), 0, options));

		lvSingleChoiceSurveyTrackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "single choice survey list ");
				if (lesson() != null) lesson().vpSectionsBodyContainer.enablePaging(true);
				if (lesson() != null) lesson().vpSectionsBodyContainer.setAllowedSwipeDirection(CustomSwipeableViewPager.swipeDirection.all);
				if (lesson() != null) lesson().interActionScreens.set(CurrentViewPagerScreenPosition, true);
				CheckedTextView ctvCheckedTextView = (CheckedTextView)view.findViewById(R.id.ctvSingleChoiceSurveySectionItemText);
				value = ctvCheckedTextView.getText().toString().trim();
			}
		});

		return mView;
	}

	/**
	 * Food tracking frequency: the same list, but the tapped option's getformatString is stored on
	 * the section with setValue, not in this fragment's value.
	 */
	private View setupFoodTrackingFrequencySingleChoiceSurveyQuestionSection(LayoutInflater inflater, ViewGroup container, Section section)
	{
		final FoodTrackingFrequencySingleChoiceSurveyQuestionSection foodTrackingFrequencySingleChoiceSurvey = (FoodTrackingFrequencySingleChoiceSurveyQuestionSection)section;
		key = foodTrackingFrequencySingleChoiceSurvey.getQuestion();
		mView = inflater.inflate(R.layout.virtual_coach_single_choice_survey_layout, container, false);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvSingleChoiceSurveySectionsDescription);
		final ListView lvSingleChoiceSurveyTrackList = (ListView) mView.findViewById(R.id.lvSingleChoiceSurveyTrackList);

		final List<SingleChoiceSurveyOption> options = foodTrackingFrequencySingleChoiceSurvey.getOptions();
		tvDescription.setText(key);

		lvSingleChoiceSurveyTrackList.setAdapter(new SingleChoiceSurveySectionAdapter(getCxt(), 0, options));

		lvSingleChoiceSurveyTrackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (lesson() != null) lesson().vpSectionsBodyContainer.enablePaging(true);
				if (lesson() != null) lesson().vpSectionsBodyContainer.setAllowedSwipeDirection(CustomSwipeableViewPager.swipeDirection.all);
				if (lesson() != null) lesson().interActionScreens.set(CurrentViewPagerScreenPosition, true);
				CheckedTextView ctvCheckedTextView = (CheckedTextView)view.findViewById(R.id.ctvSingleChoiceSurveySectionItemText);
				Log.d(TAG, "value " + options.get(position).getformatString());
				foodTrackingFrequencySingleChoiceSurvey.setValue(options.get(position).getformatString());
			}
		});

		return mView;
	}

	/**
	 * Task single-choice: stores the tapped option's getformatString on the section with
	 * setSelectedFormatString; a later tap overwrites it.
	 */
	private View setupTaskSingleChoiceSurveyQuestion(LayoutInflater inflater, ViewGroup container, Section section)
	{
		final TaskSingleChoiceSurveyQuestion taskSingleChoiceSurveyQuestion = (TaskSingleChoiceSurveyQuestion)section;
		key = taskSingleChoiceSurveyQuestion.getQuestion();
		mView = inflater.inflate(R.layout.virtual_coach_single_choice_survey_layout, container, false);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvSingleChoiceSurveySectionsDescription);
		ImageView ivCoach = (ImageView) mView.findViewById(R.id.ivCoachImage);
		SharedPreferences mPrefs = getCxt().getSharedPreferences("Habits", 0);
		final ListView lvSingleChoiceSurveyTrackList = (ListView) mView.findViewById(R.id.lvSingleChoiceSurveyTrackList);

		final List<SingleChoiceSurveyOption> options = taskSingleChoiceSurveyQuestion.getOptions() ;
		tvDescription.setText(key);

		lvSingleChoiceSurveyTrackList.setAdapter(new SingleChoiceSurveySectionAdapter(getCxt(), 0, options));

		lvSingleChoiceSurveyTrackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (lesson() != null) lesson().vpSectionsBodyContainer.enablePaging(true);
				if (lesson() != null) lesson().vpSectionsBodyContainer.setAllowedSwipeDirection(CustomSwipeableViewPager.swipeDirection.all);
				if (lesson() != null) lesson().interActionScreens.set(CurrentViewPagerScreenPosition, true);
				CheckedTextView ctvCheckedTextView = (CheckedTextView)view.findViewById(R.id.ctvSingleChoiceSurveySectionItemText);
				taskSingleChoiceSurveyQuestion.setSelectedFormatString(options.get(position).getformatString());
			}
		});

		return mView;
	}

	/**
	 * Physical activity baseline question: stores the tapped option's getformatString with
	 * setValue and sets OptionSelected.
	 */
	private View setupPhysicalActivityBaselineSingleChoiceSurveyQuestion(LayoutInflater inflater, ViewGroup container, Section section)
	{
		final PhysicalActivityBaselineSingleChoiceSurveyQuestion physicalActivityBaselineSingleChoiceSurveyQuestion = (PhysicalActivityBaselineSingleChoiceSurveyQuestion)section;
		key = physicalActivityBaselineSingleChoiceSurveyQuestion.getQuestion();
		mView = inflater.inflate(R.layout.virtual_coach_single_choice_survey_layout, container, false);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvSingleChoiceSurveySectionsDescription);
		ImageView ivCoach = (ImageView) mView.findViewById(R.id.ivCoachImage);
		SharedPreferences mPrefs = getCxt().getSharedPreferences("Habits", 0);
		final ListView lvSingleChoiceSurveyTrackList = (ListView) mView.findViewById(R.id.lvSingleChoiceSurveyTrackList);

		final List<SingleChoiceSurveyOption> options = physicalActivityBaselineSingleChoiceSurveyQuestion.getOptions() ;
		tvDescription.setText(key);

		lvSingleChoiceSurveyTrackList.setAdapter(new SingleChoiceSurveySectionAdapter(getCxt(), 0, options));

		lvSingleChoiceSurveyTrackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (lesson() != null) lesson().vpSectionsBodyContainer.enablePaging(true);
				if (lesson() != null) lesson().interActionScreens.set(CurrentViewPagerScreenPosition, true);
				if (lesson() != null) lesson().vpSectionsBodyContainer.setAllowedSwipeDirection(CustomSwipeableViewPager.swipeDirection.all);
				OptionSelected = true;
				CheckedTextView ctvCheckedTextView = (CheckedTextView)view.findViewById(R.id.ctvSingleChoiceSurveySectionItemText);
				physicalActivityBaselineSingleChoiceSurveyQuestion.setValue(options.get(position).getformatString());
			}
		});

		return mView;
	}
	/**
	 * Glucose tracking frequency: one spinner picks a count from 1 to 10, the other a period of
	 * day, week or month, and each selection is written to the section at once.
	 */
	private View setupGlucoseTrackingFrequencyQuestionSection(LayoutInflater inflater, ViewGroup container, Section section)
	{
		final GlucoseTrackingFrequencyQuestionSection glucoseTrackingFrequencyQuestionSection = (GlucoseTrackingFrequencyQuestionSection)section;
		mView = inflater.inflate(R.layout.vc_glucose_tracking_frequency_layout, container, false);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
		TextView tvQuestion = (TextView) mView.findViewById(R.id.tvQuestion);
		final TextView times = (TextView) mView.findViewById(R.id.tvTimesText);
		Spinner spXTimes = (Spinner) mView.findViewById(R.id.spXTimes);
		Spinner spYTimes = (Spinner) mView.findViewById(R.id.spYTimes);
		spXTimes.setSelected(false);
		spYTimes.setSelected(false);

		// Spinner positions index straight into these arrays, so each adapter must be built from
		// the same array its listener reads.
		final String[] xTimesValue = { "1", "2", "3","4","5","6","7","8","9","10" };
		final String[] yTimesValue = { "day", "week", "month" };

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getCxt(), android.R.layout.simple_spinner_item, xTimesValue); //selected item will look like a spinner set from XML
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spXTimes.setAdapter(spinnerArrayAdapter);

		ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(getCxt(), android.R.layout.simple_spinner_item, yTimesValue); //selected item will look like a spinner set from XML
		spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spYTimes.setAdapter(spinnerArrayAdapter2);

		tvTitle.setText(header);
		tvQuestion.setText(glucoseTrackingFrequencyQuestionSection.getQuestion());
		// A Spinner reports its initial selection once it is laid out, so position 0 ("1" and
		// "day") reaches these listeners and the section before any tap, and the count listener
		// then unlocks a lesson pager.
		spXTimes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (lesson() != null) lesson().vpSectionsBodyContainer.enablePaging(true);
				if (lesson() != null) lesson().interActionScreens.set(CurrentViewPagerScreenPosition, true);
				if (lesson() != null) lesson().vpSectionsBodyContainer.setAllowedSwipeDirection(CustomSwipeableViewPager.swipeDirection.all);
				OptionSelected = true;
				// Integer.valueOf parses the chosen text back to a number: position 2 gives 3.
				glucoseTrackingFrequencyQuestionSection.setTrackingFrequency(Integer.valueOf(xTimesValue[position]));

				// The count picks the label next to it: 1 uses text_time_every, 2 to 10 use
				// text_times_every.
				if (Integer.valueOf(xTimesValue[position]) > 1)
				{
					times.setText(getResources().getString(R.string.text_times_every));
				} else
				{
					times.setText(getResources().getString(R.string.text_time_every));
				}
				Log.d(TAG, "TrackingFrequencyPeriod " + glucoseTrackingFrequencyQuestionSection.getTrackingFrequency());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The period spinner unlocks paging but does not mark interActionScreens; only the count
		// spinner does.
		spYTimes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (lesson() != null) lesson().vpSectionsBodyContainer.enablePaging(true);
				if (lesson() != null) lesson().vpSectionsBodyContainer.setAllowedSwipeDirection(CustomSwipeableViewPager.swipeDirection.all);
				OptionSelected = true;
				glucoseTrackingFrequencyQuestionSection.setTrackingFrequencyPeriod(yTimesValue[position]);
				Log.d(TAG, "TrackingFrequencyPeriod " + glucoseTrackingFrequencyQuestionSection.getTrackingFrequencyPeriod());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		return mView;
	}

	/**
	 * Quiz question with one correct answer. A correct tap unlocks the lesson pager, records the
	 * position and rewrites the question; a wrong tap only styles the row, and the pager stays as
	 * it was.
	 */
	private View setupQuestionWithAnswerSection(LayoutInflater inflater, ViewGroup container, Section section) {
		final QuestionWithAnswerSection questionWithAnswerSection = (QuestionWithAnswerSection)section;
		mView = inflater.inflate(R.layout.virtual_coach_question_with_answer_layout , container, false);
		final TextView question = (TextView) mView.findViewById(R.id.tvQuestionWithAnswerSectionDescription);
		ListView lvAnswers = (ListView) mView.findViewById(R.id.lvQuestionWithAnswerList);
		ImageView ivCoach = (ImageView) mView.findViewById(R.id.ivCoachImage);
		SharedPreferences mPrefs = getCxt().getSharedPreferences("Habits", 0);

		final List<AnswerOption> answerOptions = questionWithAnswerSection.getAnswerOptions();
		// The question is HTML, rendered as styled text by Html.fromHtml.
		question.setText(Html.fromHtml(questionWithAnswerSection.getQuestion()));
		lvAnswers.setAdapter(new QuestionWithAnswerSectionAdapter(getCxt(), 0, answerOptions));

		lvAnswers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AnswerOption answerSelected = (AnswerOption)parent.getAdapter().getItem(position);
				AnswerOption correctAnwser = questionWithAnswerSection.getCorrectAnswer();
				ImageView ivAnswerStatus = (ImageView) view.findViewById(R.id.ivAnswerStatus);
				LinearLayout llAnswer = (LinearLayout) view.findViewById(R.id.llAnswerItem);

				// Answers are matched by key, not by position or text.
				if (correctAnwser.getKey().equals(answerSelected.getKey())) {
					if (lesson() != null) lesson().vpSectionsBodyContainer.enablePaging(true);
					if (lesson() != null) lesson().vpSectionsBodyContainer.setAllowedSwipeDirection(CustomSwipeableViewPager.swipeDirection.all);
                    if (lesson() != null) lesson().interActionScreens.set(CurrentViewPagerScreenPosition, true);
					questionWithAnswerSection.setSelectedAnswer(position);

					// Joining with a String turns the Spanned from Html.fromHtml into plain text,
					// so the answer's markup is dropped, not rendered.
					question.setText(getResources().getString(R.string.correct_answer) + "\n" + Html.fromHtml(correctAnwser.getText()));
					llAnswer.setBackground(getResources().getDrawable(R.drawable.answer_selected_background));
					ivAnswerStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_circle_black_24dp));
					ivAnswerStatus.setVisibility(View.VISIBLE);
				} else {
					// A wrong row gets a dark border and a cancel icon; a later correct tap does
					// not reset the rows tapped before it.
					llAnswer.setBackground(getResources().getDrawable(R.drawable.answer_custom_border_dark));
					ivAnswerStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_black_24dp));
					ivAnswerStatus.setVisibility(View.VISIBLE);
				}
			}
		});
		return mView;
	}

	/**
	 * Conversation page, drawn from the section's message list. When hosted by a lesson it first
	 * hands the intro-to-next text to the lesson's result intent.
	 */
	private View setupSummarySection(LayoutInflater inflater, ViewGroup container, Section section) {
		ConversationSection conversationSection = (ConversationSection) section;
		Message msgIntroToNext = conversationSection.getIntroToNext();
		// A conversation without an intro-to-next message leaves the result intent unchanged. When
		// there is one, it must be an IntroToNextMessage, or the cast throws ClassCastException.
		if (msgIntroToNext != null && lesson() != null) {
			String introToNext = ((IntroToNextMessage) msgIntroToNext).getMessage();
			lesson().resultIntent.putExtra("result_text", introToNext);
		}

		mView = inflater.inflate(R.layout.virtual_coach_section_summary_layout , container, false);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvVirtualCoachSummaryDescription);
		ImageView ivHome = (ImageView) mView.findViewById(R.id.ivVirtualCoachSummaryHome);
		ListView lvMessages = (ListView) mView.findViewById(R.id.lvVirtualCoachSummaryMsgs);

		tvDescription.setText(header);

		// The home icon ends the host with RESULT_CANCELED and returns the activity's own starting
		// intent as data.
		ivHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getActivity().setResult(Activity.RESULT_CANCELED, getActivity().getIntent());
				getActivity().finish();
			}
		});

		// The adapter receives this fragment and the list view itself along with the messages.
		lvMessages.setAdapter(new VirtualCoachConversationListAdapter(getCxt(), 0, conversationSection.getMessages(), this, lvMessages));

		return mView;
	}

	/**
	 * Branching question: a tap records the answer text, the follow-up sections for that option
	 * and its feedback, which the host reads through getValue, getBranchSectionsList and
	 * getBranchingSectionFeedback.
	 */
	private View setupBranchingSection(LayoutInflater inflater, ViewGroup container, Section section)
	{
		final BranchingQuestionSection branchingQuestionSection = (BranchingQuestionSection)section;
		key = branchingQuestionSection.getQuestion();
		mView = inflater.inflate(R.layout.virtual_coach_branching_section_layout, container, false);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvBranchingQuestionSurveySectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvBranchingQuestionSectionsDescription);
		final ListView lvBranchingQuestionSurveyTrackList = (ListView) mView.findViewById(R.id.lvBranchingQuestionSurveyTrackList);

		final List<BranchingQuestionOption> options = branchingQuestionSection.getBranchingQuestionOptionList();

		tvTitle.setText(header);
		tvDescription.setText(key);

		// After the adapter is set, a task host relabels its Next button.
		lvBranchingQuestionSurveyTrackList.setAdapter(new BranchingQuestionSurveySectionAdapter(getCxt(), 0, options));
		if (getActivity() instanceof TaskActivity) ((TaskActivity)getActivity()).changeNextButtonTextForBranchingQuestion();

		lvBranchingQuestionSurveyTrackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the swipe direction is opened here; enablePaging is not called, unlike the
				// task branching handler.
				if (lesson() != null) lesson().vpSectionsBodyContainer.setAllowedSwipeDirection(CustomSwipeableViewPager.swipeDirection.all);
                if (lesson() != null) lesson().interActionScreens.set(CurrentViewPagerScreenPosition, true);
                if (lesson() != null) lesson().interActionScreens.set(CurrentViewPagerScreenPosition, true);
				CheckedTextView ctvCheckedTextView = (CheckedTextView)view.findViewById(R.id.ctvSingleChoiceSurveySectionItemText);
				value = ctvCheckedTextView.getText().toString().trim();
				// parent.getItemAtPosition and options.get both index the list the adapter was
				// built from, so the follow-up sections and the feedback come from the same
				// option.
				branchSectionsList = branchingQuestionSection.getBranchSections().get(((BranchingQuestionOption)parent.getItemAtPosition(position)).getNext());
				branchingSectionFeedback = options.get(position).getFeedback();
			}
		});

		return mView;
	}

	/**
	 * Task branching question: like setupBranchingSection, but each tap also stores the option's
	 * getNext value on the section and saves the section at once, so the last tap is the one kept.
	 * value is not set here.
	 */
	private View setupTaskBranchingQuestionSection(LayoutInflater inflater, ViewGroup container, Section section)
	{
		final TaskBranchingQuestionSection taskBranchingQuestionSection = (TaskBranchingQuestionSection)section;
		key = taskBranchingQuestionSection.getQuestion();
		mView = inflater.inflate(R.layout.virtual_coach_branching_section_layout, container, false);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvBranchingQuestionSurveySectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvBranchingQuestionSectionsDescription);
		final ListView lvBranchingQuestionSurveyTrackList = (ListView) mView.findViewById(R.id.lvBranchingQuestionSurveyTrackList);

		final List<BranchingQuestionOption> options = taskBranchingQuestionSection.getBranchingQuestionOptionList();

		tvTitle.setText(header);
		tvDescription.setText(key);

		lvBranchingQuestionSurveyTrackList.setAdapter(new BranchingQuestionSurveySectionAdapter(getCxt(), 0, options));

		lvBranchingQuestionSurveyTrackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (lesson() != null) lesson().vpSectionsBodyContainer.enablePaging(true);
				if (lesson() != null) lesson().vpSectionsBodyContainer.setAllowedSwipeDirection(CustomSwipeableViewPager.swipeDirection.all);

				if (lesson() != null) lesson().interActionScreens.set(CurrentViewPagerScreenPosition, true);
				CheckedTextView ctvCheckedTextView = (CheckedTextView)view.findViewById(R.id.ctvSingleChoiceSurveySectionItemText);
				taskBranchingQuestionSection.setSelectedOption(options.get(position).getNext());
				// save runs on every tap, not when the page is left.
				taskBranchingQuestionSection.save(getCxt());
				branchSectionsList = taskBranchingQuestionSection.getBranchSections().get(((BranchingQuestionOption)parent.getItemAtPosition(position)).getNext());
				branchingSectionFeedback = options.get(position).getFeedback();
			}
		});

		return mView;
	}

	/**
	 * Acknowledgement page: header plus HTML text; no listener is set, so it does not unlock a
	 * lesson pager.
	 */
	private View setupAcknowledgementSection(LayoutInflater inflater, ViewGroup container, Section section)
	{
		final AcknowledgementQuestionSection acknowledgementSection = (AcknowledgementQuestionSection)section;
		mView = inflater.inflate(R.layout.virtual_coach_acknowledgement_layout, container, false);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvAcknowledgmentSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvAcknowledgmentSectionsDescription);;


		tvTitle.setText(header);
		tvDescription.setText(Html.fromHtml(acknowledgementSection.getText()));

		return mView;
	}

	/**
	 * Feedback page: header, HTML text and a drawable chosen by name from the section.
	 */
	private View setupFeedbackWithImageSection(LayoutInflater inflater, ViewGroup container, Section section)
	{
		final FeedbackWithImageSection feedbackSection = (FeedbackWithImageSection)section;
		mView = inflater.inflate(R.layout.virtual_coach_feedbackwithimage_layout, container, false);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvFeedbackWithImageSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvFeedbackWithImageSectionsDescription);;
		ImageView ivImage = (ImageView) mView.findViewById(R.id.ivFeedbackWithImageSectionsImage);

		tvTitle.setText(header);
		tvDescription.setText(Html.fromHtml(feedbackSection.getText()));
		// Utils.getResourceIdFromName turns the name into a drawable id; an id that names no
		// resource makes getDrawable throw Resources.NotFoundException.
		ivImage.setImageDrawable(getCxt().getResources().getDrawable(Utils.getResourceIdFromName(getCxt(), feedbackSection.getImageName())));

		return mView;
	}


	/**
	 * Text input question: shows the input options through TextInputQuestionSectionAdapter; no
	 * listener is set in this method.
	 */
	private View setupTextInputSection(LayoutInflater inflater, ViewGroup container, Section section)
	{
		final TextInputQuestionSection textInputSection = (TextInputQuestionSection)section;
		key = textInputSection.getQuestion();
		mView = inflater.inflate(R.layout.virtual_coach_text_input_section_layout, container, false);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvTextInputSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvTextInputSectionsDescription);

		String[] inputOptions = textInputSection.getInputOptions();
		final ListView lvTextInput = (ListView) mView.findViewById(R.id.lvTextInputTrackList);

		tvTitle.setText(header);
		tvDescription.setText(key);

		lvTextInput.setAdapter(new TextInputQuestionSectionAdapter(getCxt(), 0, inputOptions));
		return mView;
	}

	/**
	 * Task text input question with three free-text fields whose answers are copied into the
	 * section's getSelectedInputs list.
	 */
	private View setupTaskTextInputQuestionSection(LayoutInflater inflater, ViewGroup container, Section section)
	{
		final TaskTextInputQuestionSection taskTextInputQuestionSection = (TaskTextInputQuestionSection)section;
		key = taskTextInputQuestionSection.getQuestion();
		mView = inflater.inflate(R.layout.vc_task_text_input_section_layout, container, false);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvTextInputSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvTextInputSectionsDescription);
		final EditText etTextInput1 = (EditText) mView.findViewById(R.id.etTextInput1);
		final EditText etTextInput2 = (EditText) mView.findViewById(R.id.etTextInput2);
		final EditText etTextInput3 = (EditText) mView.findViewById(R.id.etTextInput3);

		String[] inputOptions = taskTextInputQuestionSection.getInputOptions();
		// Holds one slot per field, in the order etTextInput1 to etTextInput3. A slot stays null
		// until its field has been edited or has had a focus change.
		final String[] answers = new String[3];
		final ListView lvTextInput = (ListView) mView.findViewById(R.id.lvTextInputTrackList);

		tvTitle.setText(header);
		tvDescription.setText(key);
		// Each field saves on every focus change, both when it gains focus and when it loses it,
		// and after every edit.
		etTextInput1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Example: typing "walk" in the first field gives ["walk", null, null]; then
				// "swim" in the third gives ["walk", null, "swim"]. Clearing a field stores "" in
				// its slot but skips the rebuild, so the list keeps the old text until another
				// non-empty field rebuilds it.
				answers[0] = etTextInput1.getText().toString().trim();
				if (!answers[0].isEmpty() && !answers[0].equals("")) {
					// Clearing before addAll replaces the list with all three slots in field
					// order, so getSelectedInputs holds exactly three entries after each rebuild.
					taskTextInputQuestionSection.getSelectedInputs().clear();
					taskTextInputQuestionSection.getSelectedInputs().addAll(Arrays.asList(answers));
				}
			}
		});
		etTextInput2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				answers[1] = etTextInput2.getText().toString().trim();
				if (!answers[1].isEmpty() && !answers[1].equals("")) {
					taskTextInputQuestionSection.getSelectedInputs().clear();
					taskTextInputQuestionSection.getSelectedInputs().addAll(Arrays.asList(answers));
				}
			}
		});
		etTextInput3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				answers[2] = etTextInput3.getText().toString().trim();
				if (!answers[2].isEmpty() && !answers[2].equals("")) {
					taskTextInputQuestionSection.getSelectedInputs().clear();
					taskTextInputQuestionSection.getSelectedInputs().addAll(Arrays.asList(answers));
				}
			}
		});
		// These calls must follow the setOnFocusChangeListener calls above: saveOnEdit fetches the
		// field's focus listener at each edit, and a field without one would throw
		// NullPointerException.
		saveOnEdit(etTextInput1);
		saveOnEdit(etTextInput2);
		saveOnEdit(etTextInput3);
		return mView;
	}

	/** Runs the field's focus listener after every edit, so typed text is kept without a focus change. */
	private void saveOnEdit(final EditText field) {
		field.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The listener ignores hasFocus and rereads the whole field, so passing the
				// current focus state is enough.
				field.getOnFocusChangeListener().onFocusChange(field, field.hasFocus());
			}
		});
	}

	/**
	 * Question whose answers each carry an explanation. Any tap unlocks a lesson pager and marks
	 * the page; no answer is checked as correct.
	 */
	private View setupChoiceWithExplanationSection(LayoutInflater inflater, ViewGroup container, Section section) {
		SingleChoiceWithExplanationQuestionSection explanationSection = (SingleChoiceWithExplanationQuestionSection) section;
		mView = inflater.inflate(R.layout.virtual_coach_single_choice_with_explanation_section_layout , container, false);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvQuestionWithExplanationSectionTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvQuestionWithExplanationSectionDescription);
		ListView lvExplanations = (ListView) mView.findViewById(R.id.lvQuestionWithExplanationList);
		final View coordinatorLayoutView = (View)mView.findViewById(R.id.snackbarPosition);

		final List<AnswerWithExplanation> answers = explanationSection.getAnswerWithExplantionList();

		tvTitle.setText(header);
		tvDescription.setText(explanationSection.getQuestion());

		lvExplanations.setAdapter(new QuestionWithExplanationSectionAdapter(getCxt(), 0, answers));

		lvExplanations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (lesson() != null) lesson().vpSectionsBodyContainer.enablePaging(true);
				if (lesson() != null) lesson().vpSectionsBodyContainer.setAllowedSwipeDirection(CustomSwipeableViewPager.swipeDirection.all);
				if (lesson() != null) lesson().interActionScreens.set(CurrentViewPagerScreenPosition, true);

				AnswerWithExplanation answer = (AnswerWithExplanation)parent.getAdapter().getItem(position);
				// LENGTH_INDEFINITE keeps the explanation on screen until another Snackbar
				// replaces it or it is dismissed, so tapping a second answer swaps the text.
				Snackbar snackbar = Snackbar
						.make(coordinatorLayoutView, Html.fromHtml(answer.getExplanation().trim()), Snackbar.LENGTH_INDEFINITE);
				View snackbarView = snackbar.getView();
				// The background uses R.color.correct for every answer, and the text may wrap to 8
				// lines instead of the Snackbar's default limit.
				snackbarView.setBackgroundColor(getResources().getColor(R.color.correct));
				TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
				textView.setMaxLines(8);
				snackbar.show();
			}
		});

		return mView;
	}

	/**
	 * Single choice with an image: header, question and an image looked up by name; no item
	 * listener is set in this method, so it does not unlock a lesson pager.
	 */
	private View setupSingleChoiceWithImageSurveySection(LayoutInflater inflater, ViewGroup container, Section section)
	{
		final SingleChoiceWithImageSurveyQuestionSection singleChoiceImageSection = (SingleChoiceWithImageSurveyQuestionSection)section;
		key = singleChoiceImageSection.getQuestion();
		mView = inflater.inflate(R.layout.virtual_coach_single_choice_with_image_layout , container, false);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvSingleChoiceWithImageSectionsTitle);
		TextView tvDescription = (TextView) mView.findViewById(R.id.tvSingleChoiceWithImageSectionsDescription);
		ImageView ivImage = (ImageView) mView.findViewById(R.id.ivSingleChoiceWithImageSectionsImage);

		ListView lvOptions = (ListView) mView.findViewById(R.id.lvSingleChoiceWithImageTrackList);

		final List<SingleChoiceWithImageSurveyOption> options = singleChoiceImageSection.getOptions();

		tvTitle.setText(header);
		tvDescription.setText(key);
		ivImage.setImageDrawable(getCxt().getResources().getDrawable(Utils.getResourceIdFromName(getCxt(), singleChoiceImageSection.getImageResId())));

		lvOptions.setAdapter(new SingleChoiceWithImageSectionAdapter(getCxt(), 0, options));

		return mView;
	}

	/**
	 * Completion page: the header, the section body as HTML text, and an image looked up by
	 * resource name.
	 */
	private View setupCompletionSection(LayoutInflater inflater, ViewGroup container, Section section)
	{
		final CompletionSection completionSection = (CompletionSection)section;
		mView = inflater.inflate(R.layout.virtual_coach_completion_layout, container, false);
		TextView tvTitle = (TextView)mView.findViewById(R.id.tvCompletionSectionTitle);
		TextView tvBody = (TextView)mView.findViewById(R.id.tvCompletionSectionBody);
		ImageView ivImage = (ImageView)mView.findViewById(R.id.ivCompletionSectionImage);

		tvTitle.setText(header);
		tvBody.setText(Html.fromHtml(completionSection.getBody()));
		// As on the feedback page, the image name must resolve to a drawable id, or getDrawable
		// throws Resources.NotFoundException.
		ivImage.setImageDrawable(getCxt().getResources().getDrawable(Utils.getResourceIdFromName(getCxt(), completionSection.getImageName())));

		return mView;
	}
}
