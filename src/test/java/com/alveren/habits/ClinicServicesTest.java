/*
 * Exercises the clinic screens reached from the main drawer: store and cart checkout, the
 * e-consultation mail and its history, the questionnaire shared to a messaging app, and
 * appointment booking with an attached gallery image. Each test signs a user in with the fixed
 * code used by clinicHome, builds MainActivity into the shared home controller, and opens a screen
 * with open. open taps the drawer entry and waits until the fragment tagged with the item's name
 * is resumed. Sent requests are found in the backend's outbox through mail, and activities
 * launched from a screen are taken in order from the shadow's started-intent queue by started.
 * MediaStand answers media queries with one file path, so a picked image resolves to a real file.
 */
package com.alveren.habits;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.google.gson.JsonObject;
import com.paytm.pgsdk.PaytmPGService;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The device's media store as the gallery app leaves it: the picked image's file. */
class MediaStand extends android.content.ContentProvider {
    /**
     * The file path returned for every query.
     */
    private final String path;

    MediaStand(String path) {
        this.path = path;
    }

    /**
     * URI, projection, selection and order are all ignored: every query yields one row whose DATA
     * column holds path, so any URI under the media authority resolves to that file.
     */
    @Override
    public android.database.Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
        android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[] {path});
        return cursor;
    }

    /**
     * The remaining provider methods only return null, zero or success.
     */
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
}

/** The clinic's screens in the drawer: store and cart, e-consultation, questionnaire, appointments. */
@Config(shadows = ShadowSyncStatusResolver.class)
public class ClinicServicesTest extends AppTestBase {
    /**
     * Controller of the MainActivity built by clinicHome. Tests read started intents from its
     * activity, and the consultation test pauses and resumes it.
     */
    private ActivityController<MainActivity> home;

    /** A user of the clinic's cohort, signed in, on the home screen. */
    private MainActivity clinicHome(String email) {
        signIn(email, "DRMOHAN01");
        home = Robolectric.buildActivity(MainActivity.class).setup();
        return home.get();
    }

    /** Taps a drawer entry and lets the drawer close, as a user does; returns the screen it shows. */
    private static Fragment open(MainActivity main, Constants.DrawerMenuItem item) {
        DrawerLayout drawer = main.findViewById(R.id.sampleDrawerLayout);
        ListView menu = main.findViewById(R.id.lvDrawerMenuList);
        // Opened and closed without animation, so the drawer state changes at once.
        drawer.openDrawer(GravityCompat.START, false);
        int position = 0;
        while (menu.getAdapter().getItem(position) != item) position++;
        // The row view comes from the adapter, and the position is also passed as the id, so the
        // list's item-click listener fires as it would for a tap.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        drawer.closeDrawer(GravityCompat.START, false);
        // The fragment switch is not immediate, so the lookup by the item's name is polled until
        // the fragment exists and is resumed. The null check comes first so a missing fragment is
        // never dereferenced.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(item.name()) != null
                && main.getSupportFragmentManager().findFragmentByTag(item.name()).isResumed());
        return main.getSupportFragmentManager().findFragmentByTag(item.name());
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // Takes the oldest unconsumed started intent, so calls must follow the order in which
        // activities were started, and each call consumes one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static JsonObject mail(String subjectStart) {
        // Returns the first outbox message whose subject starts with the prefix, or null when none
        // does. The unpaid-checkout check relies on that null.
        for (JsonObject m : backend.outbox()) if (m.get("subject").getAsString().startsWith(subjectStart)) return m;
        return null;
    }

    @Test
    public void storeItemGoesToTheCartAndIsOrderedByMailOncePaid() {
        MainActivity main = clinicHome("store@example.com");
        buySocks(main);
        main.findViewById(R.id.delete).performClick(); // back to home, where the hamburger opens the drawer again
        // Leaving the cart brings up the tracking screen, which must exist before the drawer's
        // lock mode is read.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(Constants.DrawerMenuItem.TRACKING.name()) != null);
        DrawerLayout drawer = main.findViewById(R.id.sampleDrawerLayout);
        // The drawer must be unlocked again after the cart, or the second purchase could not open
        // it.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));

        // A second purchase checks that the flow repeats. The cart then shows the price and the
        // medium size chosen in buySocks.
        buySocks(main);
        assertEquals("Rs. 450 (size: M)", text(main.getWindow().getDecorView(), R.id.product_value));
        assertEquals("Pay Rs 450/-", text(main.getWindow().getDecorView(), R.id.checkout_btn));

        main.findViewById(R.id.checkout_btn).performClick(); // the payment stand-in answers unpaid
        // Draining the main looper lets the unpaid answer be handled, after which no order mail
        // exists and the screen stays open.
        shadowOf(getMainLooper()).idle();
        assertTrue(mail("[ORDER]") == null && !main.isFinishing());

        // paid is a static flag, so finally resets it and a failure here cannot carry a paid state
        // into later tests.
        PaytmPGService.paid = true;
        try {
            main.findViewById(R.id.checkout_btn).performClick();
            waitFor(main::isFinishing);
        } finally {
            PaytmPGService.paid = false;
        }
        JsonObject order = mail("[ORDER] Ordered - Diabetic socks on ");
        assertEquals("orders@clinic.example", order.getAsJsonArray("to").get(0).getAsString());
        // The body must hold the price line directly followed by the size line, separated by one
        // newline.
        assertTrue(order.get("text").getAsString().contains("Product Price: Rs. 450\nProduct Size: M"));
    }

    private static void buySocks(MainActivity main) {
        View store = open(main, Constants.DrawerMenuItem.STORE).getView();
        RecyclerView products = store.findViewById(R.id.store_list_view);
        // The product list fills asynchronously, so the first row's holder is polled for.
        waitFor(() -> products.findViewHolderForAdapterPosition(0) != null);
        View socks = products.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Diabetic socks", text(socks, R.id.title));
        ((Spinner) socks.findViewById(R.id.spSize)).setSelection(1);
        // Idling after choosing the second size delivers the spinner's selection callback before
        // Buy is tapped.
        shadowOf(getMainLooper()).idle();
        socks.findViewById(R.id.buy_view).performClick();
        // The checkout button exists only once the cart screen is shown.
        waitFor(() -> main.findViewById(R.id.checkout_btn) != null);
    }

    @Test
    public void consultationNeedsASubjectIsSentWithTheWeightAndListedInTheHistory() {
        String email = "consult@example.com";
        View screen = open(clinicHome(email), Constants.DrawerMenuItem.E_CONSULTATION).getView();
        screen.findViewById(R.id.btnConnect).performClick();
        // The connect button's launch is read from the home activity's started intents.
        EConsultationMail compose = started(home.get(), EConsultationMail.class);
        ((EditText) compose.findViewById(R.id.etMessage)).setText("My readings are high after dinner.");
        // Saving with a message but no subject is refused with a toast.
        compose.findViewById(R.id.tvTrackingSave).performClick();
        assertEquals(compose.getString(R.string.error_empty_subject), ShadowToast.getTextOfLatestToast());

        ((EditText) compose.findViewById(R.id.etSubject)).setText("High sugar");
        compose.findViewById(R.id.tvTrackingSave).performClick();
        // Polls until the latest dialog has a content view and that text contains the expected
        // marker, since the dialog can exist before its content is set.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvContent) != null
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvContent).contains("EC"));
        // The stored body starts with the message, a newline and the current-weight label. The
        // absence of "kg kg" checks that the unit is not written twice.
        String body = backend.records(email, "econsultation-log").get(0).get("body").getAsString();
        assertTrue(body.startsWith("My readings are high after dinner.\n" + compose.getString(R.string.prasanna_current_weight)));
        assertFalse(body.contains("kg kg"));

        home.pause().resume(); // back on the e-consultation screen, which fetches the history again
        CompoundButton history = screen.findViewById(R.id.toggleButton);
        RecyclerView rows = screen.findViewById(R.id.rvConsultancyHistory);
        // Each poll flips the history switch off and on again, reapplying the checked state until
        // the adapter holds exactly one row.
        waitFor(() -> {
            history.setChecked(false);
            history.setChecked(true);
            return rows.getAdapter().getItemCount() == 1;
        });
        // A holder exists only once the list has laid out that row, so it is polled for before the
        // subject is read.
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("High sugar", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tvSubjectPreview));
    }

    @Test
    public void questionnaireIsSharedToWhatsAppWhenInstalled() {
        MainActivity main = clinicHome("questions@example.com");
        View form = open(main, Constants.DrawerMenuItem.CONSULTATION).getView();
        // Answers diabetic "yes", a duration of 3 to 5 years, and the second entry of the issues
        // list. Unanswered questions appear as "- -" in the shared text.
        form.findViewById(R.id.rbConsultationIsDiabeticYes).performClick();
        form.findViewById(R.id.rbConsultationDiabeticDuration3).performClick();
        ((ListView) form.findViewById(R.id.lvConsultationIssuesList)).getChildAt(1).performClick();
        ((EditText) form.findViewById(R.id.etConsultationComplaints)).setText(" Tired ");
        // Without the messaging app's package installed, saving only shows a toast.
        form.findViewById(R.id.btnConsultationSave).performClick();
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());

        // A package with that name is enough for saving to go on to sharing.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app().getPackageManager()).installPackage(whatsApp);
        form.findViewById(R.id.btnConsultationSave).performClick();
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does, so the
        // inner intent is checked.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        // Sections are joined by blank lines, and the complaint " Tired " is trimmed to "Tired".
        assertEquals("Known Diabetic : Yes\n\nDuration of Diabetes : 3 - 5 years\n\nother issues : Heart issues\n\n"
                + "Surgeries or admission to hospital in the past : - -\n\nSmoker : - -\n\nMedication - Oral tablets : - -\n\n"
                + "Medication - Insulin : - -\n\nComplaints: Tired", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void appointmentRequestWithAScannedReportIsMailedAndServicesOpen() throws Exception {
        MainActivity main = clinicHome("appointment@example.com");
        View screen = open(main, Constants.DrawerMenuItem.APPOINTMENTS).getView();
        screen.findViewById(R.id.btnShowServices).performClick();
        DrMohanServicesActivity services = started(main, DrMohanServicesActivity.class);
        // The services screen lists five entries.
        assertEquals(5, ((ListView) services.findViewById(R.id.lvServicesList)).getAdapter().getCount());

        screen.findViewById(R.id.btnAddAppointment).performClick();
        NewAppointmentActivity booking = started(main, NewAppointmentActivity.class);
        // Next with no location, date or patient type is rejected with a toast.
        booking.findViewById(R.id.tvAppointmentNext).performClick();
        assertEquals("Invalid data", ShadowToast.getTextOfLatestToast());

        ((TextView) booking.findViewById(R.id.spPickLocation)).setText("Adyar(Chennai)");
        // Tapping the date field shows a date picker, and a date three days from today is set and
        // confirmed.
        booking.findViewById(R.id.tvAppointmentDate).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the picker's date callback before the patient type is chosen.
        shadowOf(getMainLooper()).idle();
        booking.findViewById(R.id.rbAppointmentNewPatient).performClick();
        booking.findViewById(R.id.tvAppointmentNext).performClick();
        // The page change runs after a delay, so the clock is advanced two seconds before the
        // flipper is expected on child index 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, ((ViewFlipper) booking.findViewById(R.id.vfNewAppointment)).getDisplayedChild());

        booking.findViewById(R.id.llNewAppointmentScanDocument).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // gallery
        shadowOf(getMainLooper()).idle();
        // The gallery choice starts an ACTION_PICK activity for result. Its intent is later handed
        // back through receiveResult.
        ShadowActivity.IntentForResult gallery = shadowOf(booking).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A real 40 by 40 JPEG is written to a temporary file, so the picked path points at a
        // decodable image.
        File photo = File.createTempFile("report", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Registering MediaStand under the media authority makes the picked URI resolve to that
        // temporary file.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStand(photo.getPath()));
        // Any URI under the media authority would do, since MediaStand ignores the URI.
        shadowOf(booking).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // lab report
        shadowOf(getMainLooper()).idle();
        // Choosing the document type adds exactly one row to the scanned-document list.
        assertEquals(1, ((android.view.ViewGroup) booking.findViewById(R.id.llScannedDocumentList)).getChildCount());
        ((EditText) booking.findViewById(R.id.etAppointmentComments)).setText("Morning please");
        booking.findViewById(R.id.tvAppointmentNext).performClick();
        waitFor(booking::isFinishing);

        JsonObject request = mail("[APPOINTMENT] Centre - Adyar(Chennai) on ");
        assertEquals("desk@clinic.example", request.getAsJsonArray("to").get(0).getAsString());
        // The mailed image name matches the lab-report choice made in the second dialog.
        assertEquals("LAB_REPORT.jpg", request.getAsJsonArray("images").get(0).getAsString());
        assertTrue(request.get("text").getAsString().contains("Patient Type \nNew Patient\n"));
    }
}
