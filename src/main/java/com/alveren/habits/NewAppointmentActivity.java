/*
 * Runs the new-appointment form as a sequence of ViewFlipper pages that collect a location, a
 * date, the patient type, comments and document images. The Next button checks the page's fields
 * and then waits two seconds behind a progress dialog before flipping forward. On the last page
 * the button reads Finish and starts CreateAndEmailAppointment, which builds an Appointment from
 * the widgets and scannedDocuments on a background thread and closes the activity. Images come
 * from the camera or the gallery and are tagged as a lab report or a prescription before being
 * added to both the visible list and scannedDocuments.
 */
package com.alveren.habits;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alveren.habits.adapters.PhysicianListAdapter;
import com.alveren.habits.fragments.CustomTimePickerDialog;
import com.alveren.habits.models.Appointment;
import com.alveren.habits.models.Doctor;
import com.alveren.habits.models.ScannedDocument;
import com.alveren.habits.view.SpinnerAutoCompleteTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewAppointmentActivity extends HabitsParentActivity implements View.OnClickListener{
	/**
	 * Request codes passed to startActivityForResult, so onActivityResult can tell a camera
	 * capture from a gallery pick.
	 */
	protected static final int CAMERA_REQUEST_CODE = 0;
	protected static final int GALLERY_PICTURE_CODE = 1;
	
    private CustomTimePickerDialog timePickerDialog;
	private Context mContext;
	/**
	 * Target of the latest camera capture. It is set before the camera starts and read back in
	 * onActivityResult, and it is saved under "cameraFile" so it survives the activity being
	 * recreated while the camera is in front.
	 */
	private File file;
	private ViewFlipper vfNewAppointment;
	private TextView tvAppointmentFlowPage1Heading;
	private TextView tvAppointmentFlowPage1SubText1;
	private TextView tvAppointmentFlowPage1SubText2;
	private TextView tvAppointmentDate;
	private TextView tvAppointmentCancel;
	private TextView tvAppointmentNext;
	private LinearLayout llLocationLayout;
	private LinearLayout llScannedDocumentList;
	private SpinnerAutoCompleteTextView spPickLocation;
	private EditText etAppointmentComments;
	private EditText etAppointmentMohansId;
	private RadioButton rbAppointmentNewPatient;
	private RadioButton rbAppointmentReviewPatient;
	/**
	 * Documents the user has tagged, in the order they were added; the whole list goes into the
	 * Appointment on submit.
	 */
	private List<ScannedDocument> scannedDocuments = new ArrayList<>();
	private LinearLayout llNewAppointmentScanDocument;
	/**
	 * Date sent with the appointment. onDateSet replaces only the year, month and day, so the time
	 * of day stays at the moment onCreate ran.
	 */
	private Calendar appointmentDate;
	/**
	 * One progress dialog shared by the page-change delay and the submission; onPostExecute
	 * dismisses it.
	 */
	private ProgressDialog mProgressDialog;
	private LinearLayout llAppointmentMohansIdLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_appointment);

		mContext = this;
		// Restores the pending camera path, so a capture that finishes after recreation can still
		// be found.
		if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
			file = new File(savedInstanceState.getString("cameraFile"));
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		vfNewAppointment = (ViewFlipper) findViewById(R.id.vfNewAppointment);
		tvAppointmentCancel = (TextView) findViewById(R.id.tvAppointmentCancel);
		tvAppointmentNext = (TextView) findViewById(R.id.tvAppointmentNext);
		spPickLocation = (SpinnerAutoCompleteTextView) findViewById(R.id.spPickLocation);
		tvAppointmentFlowPage1Heading = (TextView) findViewById(R.id.tvAppointmentFlowPage1Heading);
		tvAppointmentFlowPage1SubText1 = (TextView) findViewById(R.id.tvAppointmentFlowPage1SubText1);
		tvAppointmentFlowPage1SubText2 = (TextView) findViewById(R.id.tvAppointmentFlowPage1SubText2);
		tvAppointmentDate = (TextView) findViewById(R.id.tvAppointmentDate);
		llLocationLayout = (LinearLayout) findViewById(R.id.llLocationLayout);
		llScannedDocumentList = (LinearLayout) findViewById(R.id.llScannedDocumentList);
		llAppointmentMohansIdLayout = (LinearLayout) findViewById(R.id.llAppointmentMohansIdLayout);
		llNewAppointmentScanDocument = (LinearLayout) findViewById(R.id.llNewAppointmentScanDocument);
		etAppointmentComments = (EditText) findViewById(R.id.etAppointmentComments);
		etAppointmentMohansId = (EditText) findViewById(R.id.etAppointmentMohansId);
		rbAppointmentNewPatient = (RadioButton) findViewById(R.id.rbAppointmentNewPatient);
		rbAppointmentReviewPatient = (RadioButton) findViewById(R.id.rbAppointmentReviewPatient);
		
		rbAppointmentNewPatient.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The id field is shown only for a review patient. Hiding it does not clear its
				// text; the id is submitted only for a review patient.
				if(isChecked) {
					llAppointmentMohansIdLayout.setVisibility(View.GONE);
				}
			}
		});
		
		// Picking a review patient shows the id field again.
		rbAppointmentReviewPatient.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked) {
					llAppointmentMohansIdLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		tvAppointmentCancel.setOnClickListener(this);
		tvAppointmentNext.setOnClickListener(this);
		tvAppointmentDate.setOnClickListener(this);
		llNewAppointmentScanDocument.setOnClickListener(this);
		
		// Both the thumbnail views and the document list start empty, which keeps them matched one
		// to one.
		llScannedDocumentList.removeAllViews();
		
		llLocationLayout.setVisibility(View.VISIBLE);
        ArrayAdapter<String> adapterLocations = new ArrayAdapter<String>(
                NewAppointmentActivity.this, R.layout.dr_mohans_location_spinner_item,
                Appointment.getLocations());
        spPickLocation.setAdapter(adapterLocations);
        
        // Indeterminate, and a touch outside cannot cancel it, so the user cannot act during the
        // delay or the upload.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
		
        scannedDocuments.clear();
        
        appointmentDate = Calendar.getInstance();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (file != null) outState.putString("cameraFile", file.getPath());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvAppointmentCancel:
			// On the last page Cancel works as Back: it flips one page back and restores the Next
			// and Cancel labels. On any earlier page it closes the activity without saving.
			if (vfNewAppointment.getDisplayedChild() >= vfNewAppointment.getChildCount() - 1) {
				vfNewAppointment.showPrevious();
				tvAppointmentNext.setText(getResources().getString(R.string.glucose_tracking_footer_button_next));
				tvAppointmentCancel.setText(getResources().getString(R.string.text_glucose_tracking_menu_cancel));
			} else finish();
			break;
			
		case R.id.tvAppointmentNext:
			// Before the last page, moving on requires a non-blank location, a non-blank date
			// label and one of the two patient-type buttons checked. Otherwise a toast is shown
			// and the page does not change.
			if(vfNewAppointment.getDisplayedChild() < vfNewAppointment.getChildCount() - 1) {
				if(!spPickLocation.getText().toString().trim().isEmpty() && !tvAppointmentDate.getText().toString().trim().isEmpty() &&
						(rbAppointmentNewPatient.isChecked() || rbAppointmentReviewPatient.isChecked())) {
					mProgressDialog.setMessage("Please wait...");
					mProgressDialog.show();

					// The Handler is created on the UI thread, so run() flips the page on that
					// thread after a fixed 2000 ms.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.hide();
							vfNewAppointment.showNext();
							tvAppointmentNext.setText(getResources().getString(R.string.finish));
							tvAppointmentCancel.setText(getResources().getString(R.string.text_food_tracking_menu_back));
						}
					}, 2000);
				} else {
					Toast.makeText(mContext, "Invalid data", Toast.LENGTH_LONG).show();
				}
			} else {
				// On the last page this button is Finish and submits the appointment.
				mProgressDialog.setMessage("Booking your appointment...");
				mProgressDialog.show();
				new CreateAndEmailAppointment().execute();
			}
			break;

		case R.id.tvAppointmentDate:
			// The picker always opens on today's date, not on a previously chosen one.
			Calendar c = Calendar.getInstance();
		    int mYear = c.get(Calendar.YEAR);
		    int mMonth = c.get(Calendar.MONTH);
		    int mDay = c.get(Calendar.DAY_OF_MONTH);
		    
		    DatePickerDialog dialog = new DatePickerDialog(mContext, R.style.DialogThemeBugFix,
		    		new DatePickerDialog.OnDateSetListener() {
		        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
		        	// The month is zero-based, as the DatePicker reports it, so picking 5 March
		        	// gives set(year, 2, 5).
		        	appointmentDate.set(selectedYear, selectedMonth, selectedDay);
		        	String selectedDate = HabitsConstants.appointmentDateFormatter.format(appointmentDate.getTime());
		        	tvAppointmentDate.setText("Selected date: " + selectedDate);
		        }
		    }, mYear, mMonth, mDay);
		    // A minimum of one second before now keeps today selectable and blocks earlier days.
		    dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
		    dialog.show();

			break;
			
		case R.id.llNewAppointmentScanDocument:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Add Document")
			.setMessage("How do you want to select your document?")
			.setPositiveButton("Gallery",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						dialog.cancel();
						// Asks for an image from the media store; the chosen item's URI comes back
						// in data.getData().
						Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						photoPickerIntent.setType("image/*");
						photoPickerIntent.putExtra("return-data", true);
						startActivityForResult(photoPickerIntent, GALLERY_PICTURE_CODE);
					}
				})
			.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			})
			.setNegativeButton("Camera",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						Intent	cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes straight to Pictures/clinicdocs/<current millis>.jpg
						// through EXTRA_OUTPUT. The file field must be set before the camera
						// starts, because onActivityResult reads the path from it rather than from
						// the result intent.
						String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/clinicdocs/";
						File myDir = new File(filepath);
						if(!myDir.exists()) myDir.mkdirs();
						String fname = filepath + System.currentTimeMillis() + ".jpg";
						file = new File(fname);
						Uri outputFileUri = Uri.fromFile(file);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
						startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
					}
				}).setIcon(0).show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED is 0, so any other result code is handled. The gallery branch also
		// requires RESULT_OK and non-null data.
		if(resultCode!=0) {
			if(requestCode == CAMERA_REQUEST_CODE) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.patient_history_list_item, null);

				final TextView tvPatientHistoryThumbnailTitle = (TextView) view.findViewById(R.id.tvPatientHistoryThumbnailTitle);
				TextView tvPatientHistoryThumbnailDate = (TextView) view.findViewById(R.id.tvPatientHistoryThumbnailDate);
				ImageView ivPatientHistoryThumbnail = (ImageView) view.findViewById(R.id.ivPatientHistoryThumbnail);

				// Decodes a reduced copy whose sides stay above 150 px, so the thumbnail does not
				// load the full photo.
				Bitmap bitmap = decodeSampledBitmapFromFile(file.getPath(), 150, 150);
				ivPatientHistoryThumbnail.setImageBitmap(bitmap);
				tvPatientHistoryThumbnailDate.setText("Date added: " + PatientHistoryActivity.dateFormat.format(new Date()));

				final View summaryView = view;

				// Asks the media scanner to index the new photo so that gallery apps can see it.
				Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				i.setData(Uri.fromFile(file));
				sendBroadcast(i);

				// The document is kept only if the user picks a type. Cancel drops the thumbnail
				// view and adds nothing to scannedDocuments, but the photo stays on disk.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Document type?")
				.setMessage("Select the type of document you just added")
				.setPositiveButton("Lab report",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								tvPatientHistoryThumbnailTitle.setText(getResources().getString(R.string.lab_report));
								dialog.cancel();
								llScannedDocumentList.addView(summaryView);
								// The file field is read when the button is clicked, so the path
								// recorded is whatever capture is current at that moment.
								scannedDocuments.add(new ScannedDocument(file.getPath(), ScannedDocument.Type.LAB_REPORT));
							}
						})
						.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
						.setNegativeButton("Prescription",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
								tvPatientHistoryThumbnailTitle.setText(getResources().getString(R.string.prescription));
								llScannedDocumentList.addView(summaryView);
								scannedDocuments.add(new ScannedDocument(file.getPath(), ScannedDocument.Type.PRESCRIPTION));
							}
						}).setIcon(0).show();
			} else if (requestCode == GALLERY_PICTURE_CODE)
		        if (resultCode == RESULT_OK && data != null) {
		            // Turns the content URI into a file path through the media store's DATA
		            // column, because ScannedDocument stores a path.
		            Uri selectedImage = data.getData();
		            String[] filePathColumn = { MediaStore.Images.Media.DATA };

		            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		            cursor.moveToFirst();

		            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		            String picturePath = cursor.getString(columnIndex);
		            cursor.close();
		            // With no file path nothing is added and the user sees a toast.
		            if (picturePath == null) {
		            	Toast.makeText(mContext, "Could not load the selected image", Toast.LENGTH_LONG).show();
		            	return;
		            }

		            // A final copy is needed so the dialog listeners below can capture the path.
		            final String tempPicturePath = picturePath;
		            Bitmap bitmap = decodeSampledBitmapFromFile(picturePath, 150, 150);

					View view = LayoutInflater.from(mContext).inflate(R.layout.patient_history_list_item, null);

					final TextView tvPatientHistoryThumbnailTitle = (TextView) view.findViewById(R.id.tvPatientHistoryThumbnailTitle);
					TextView tvPatientHistoryThumbnailDate = (TextView) view.findViewById(R.id.tvPatientHistoryThumbnailDate);
					ImageView ivPatientHistoryThumbnail = (ImageView) view.findViewById(R.id.ivPatientHistoryThumbnail);
					
					// Only gallery thumbnails get rounded corners, with a radius of 10. Camera
					// thumbnails are shown square.
					bitmap = PatientHistoryActivity.getRoundedCornerBitmap(bitmap, 10);
					ivPatientHistoryThumbnail.setImageBitmap(bitmap);
					tvPatientHistoryThumbnailDate.setText("Date added: " + PatientHistoryActivity.dateFormat.format(new Date()));
					
					final View summaryView = view;

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Document type?")
					.setMessage("Select the type of document you just added")
					.setPositiveButton("Lab report",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							tvPatientHistoryThumbnailTitle.setText(getResources().getString(R.string.lab_report));
							dialog.cancel();
							llScannedDocumentList.addView(summaryView);
							scannedDocuments.add(new ScannedDocument(tempPicturePath, ScannedDocument.Type.LAB_REPORT));
						}
					})
					.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.setNegativeButton("Prescription",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
							tvPatientHistoryThumbnailTitle.setText(getResources().getString(R.string.prescription));
							llScannedDocumentList.addView(summaryView);
							scannedDocuments.add(new ScannedDocument(tempPicturePath, ScannedDocument.Type.PRESCRIPTION));
						}
					})
					.setIcon(0).show();
		        }
		}
	}
	
	/**
	 * Shows a dialog listing the doctors that Appointment.getDoctorsByLocation returns for the
	 * given city, headed by the city name. The close label dismisses it.
	 */
	private void showPhysicianSelectionDialog(String city) {
		final List<Doctor> doctorList = Appointment.getDoctorsByLocation(city);
		final Dialog physicianSelectionDialog = new Dialog(mContext, R.style.newWeekDialogStyle);
		View view = LayoutInflater.from(mContext).inflate(R.layout.physician_selection_dialog_layout, null);
		
		final TextView tvPhysicianSelectionCity = (TextView) view.findViewById(R.id.tvPhysicianSelectionCity);
		TextView tvPhysicianSelectionClose = (TextView) view.findViewById(R.id.tvPhysicianSelectionClose);
		final ListView lvPhysicianSelectionList = (ListView) view.findViewById(R.id.lvPhysicianSelectionList);
		
		lvPhysicianSelectionList.setAdapter(new PhysicianListAdapter(mContext, 0, doctorList));
		
		tvPhysicianSelectionCity.setText("City: " + city);
		
		physicianSelectionDialog.setContentView(view);
		tvPhysicianSelectionClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				physicianSelectionDialog.dismiss();
			}
		});
		physicianSelectionDialog.show();
	}
	
	
	/**
	 * Returns the largest power of two that still leaves both decoded sides above the requested
	 * size, or 1 if the image already fits. For a 4000x3000 image and 150x150: the halves are
	 * 2000x1500, and the loop doubles to 2, 4, 8 and 16, then stops at 1500/16 = 93. The result,
	 * 16, decodes to 250x187.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            
            while (((halfHeight / inSampleSize) > reqHeight)
                    && ((halfWidth / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
         }
         return inSampleSize;
	}
	
	/**
	 * Decodes in two passes. The first pass has inJustDecodeBounds set, so it reads only outWidth
	 * and outHeight without loading pixels. The second pass decodes with the computed
	 * inSampleSize.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        
        // Calculate in sample size
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        
        // Decode bitmap with in sample size set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
	}
	
	/**
	 * 
	 * Asyncronous class to create and mail an appointment
	 *
	 */
	class CreateAndEmailAppointment extends AsyncTask<String, String, String> {
		/**
		 * Runs off the UI thread, reads the form widgets' current values and hands the assembled
		 * Appointment to submitAppointment. The return value is always null.
		 */
		@Override
        protected String doInBackground(String... args) {
			// create the appointment and mail it
			String mohansId = rbAppointmentReviewPatient.isChecked() && etAppointmentMohansId.getText() != null ? etAppointmentMohansId.getText().toString().trim() : "";
			Boolean isReviewPatient = rbAppointmentReviewPatient.isChecked();
			// A new patient is either one with the new-patient button checked or one with neither
			// button checked. For example, with only review checked this is false.
			Boolean isNewPatient = rbAppointmentNewPatient.isChecked() ? true : !isReviewPatient;
			Appointment app = new Appointment(spPickLocation.getText().toString().trim(), "", appointmentDate.getTime(), 
					etAppointmentComments.getText().toString().trim(), scannedDocuments, isNewPatient, mohansId);
			app.submitAppointment(mContext);
			return null;
        }
		
		@Override
        protected void onPostExecute(final String success) {
            // Closes the progress dialog if it is still up, then shows the confirmation and ends
            // the activity whatever the submission did.
            if (mProgressDialog.isShowing()) {
            	mProgressDialog.dismiss();
            }
            Toast.makeText(mContext, "Appointment received.\nWe will get back to you soon.", Toast.LENGTH_LONG).show();
            finish();
        }
	}
}
