/*
 * Drives the identity steps in Robolectric: each test logs in a sample phone, reaches the screen
 * for that customer's step, and feeds camera, scanner, gallery and permission results back into
 * the activities with receiveResult. A request-finished listener added before each test records
 * the tag of every answered Volley request, so a test can wait until a given command's reply has
 * been delivered before touching the fields it fills. Server-side state carries from one screen to
 * the next within a test: what one screen uploads is read back with post() or shown by a later
 * screen. PHONES and SCREENS are read together by index, so entry i of one belongs to entry i of
 * the other.
 */
package com.fenradex.jinrizuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenradex.jinrizuji.app.activity.MainActivity;
import com.fenradex.jinrizuji.app.activity.ProductActivity;
import com.fenradex.jinrizuji.app.activity.certificate.AuthActivity;
import com.fenradex.jinrizuji.app.activity.certificate.CertificateEndActivity;
import com.fenradex.jinrizuji.app.activity.certificate.CertificateIdActivity;
import com.fenradex.jinrizuji.app.activity.certificate.CertificateIdErrorActivity;
import com.fenradex.jinrizuji.app.activity.certificate.ContactsActivity;
import com.fenradex.jinrizuji.app.activity.certificate.IdCardConfirmActivity;
import com.fenradex.jinrizuji.app.activity.my.PublicWebViewActivity;
import com.fenradex.jinrizuji.app.dialog.SelectInfoDialog;
import com.fenradex.jinrizuji.app.util.Configure;
import com.fenradex.jinrizuji.framework.SApplication;
import com.fenradex.jinrizuji.framework.widget.NetDialog;
import com.turui.bank.ocr.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 18-20: identity steps, from the mine tab or the renting dialog, through the scanner stand-in to the end screen. */
public class IdentityTest extends AppHarness {
    /**
     * First entry of PHONES, so it pairs with CertificateIdActivity at index 0; it is also the
     * customer idScreen opens for the ID-card tests.
     */
    private static final String NEW_PHONE = "13912345678";
    /** A new phone and the sample customers at identity steps 2-4, and the screen of each one's step. */
    private static final String[] PHONES = {NEW_PHONE, "13800000002", "13800000003", "13800000004"};
    /**
     * Must match PHONES in length and order, since the routing tests index both arrays with the
     * same i from 0 to 3.
     */
    private static final Class<?>[] SCREENS = {CertificateIdActivity.class, CertificateIdErrorActivity.class, AuthActivity.class, ContactsActivity.class};

    /** Tags (commands) of the requests whose answers the app has taken: Volley finishes a request after delivering it. */
    private final List<Object> answered = new CopyOnWriteArrayList<>();

    @Before
    public void watchAnswers() {
        // A copy-on-write list lets the listener add tags while waitFor polls contains without a
        // ConcurrentModificationException.
        SApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> answered.add(r.getTag()));
    }

    /** The mine tab's 身份信息 row: asks the step and opens its screen (or toasts). */
    private static void identityRow(MainActivity main) {
        // R.id.linearLayout2 of the mine tab is the row; clicking it makes the app ask the server
        // for the customer's step.
        mine(main, R.id.linearLayout2).performClick();
    }

    /** Whether the activity started last is {@code type}. */
    private static boolean lastIs(Activity from, Class<?> type) {
        // Peek leaves the intent queued, and gives null when nothing was started, which the null
        // check below turns into false.
        Intent last = shadowOf(from).peekNextStartedActivity();
        // The component holds only the class name, so it is compared as a string.
        return last != null && last.getComponent() != null && type.getName().equals(last.getComponent().getClassName());
    }

    /** Whether the image the server stores has replaced the placeholder. */
    private static boolean loaded(ImageView v) {
        // Any drawable not built from icon_load_error counts as loaded, so this only tells that
        // the error placeholder is gone.
        return shadowOf(v.getDrawable()).getCreatedFromResId() != R.mipmap.icon_load_error;
    }

    /** Plays the scanner for the scan {@code from} asked for, with the card in src/test/resources/ocr. */
    private static void scan(Activity from, String card) throws Exception {
        // Taking the request consumes it, so the next call sees the next request; the assert fails
        // if the screen asked for anything other than the scanner.
        IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), r.intent.getComponent().getClassName());
        // The card's properties file path is set before the capture screen is built on the next
        // line; a null card sets an empty string.
        System.setProperty("ocr.card", card == null ? "" : res("ocr/" + card + ".properties").getPath());
        // Only onCreate runs; the result code and intent are read straight after it.
        CaptureActivity cap = Robolectric.buildActivity(CaptureActivity.class, r.intent).create().get();
        // The result goes back under the original request intent, so the asking screen receives it
        // with its own request code.
        shadowOf(from).receiveResult(r.intent, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
    }

    private static File res(String name) throws Exception {
        // getResource gives null for a missing file, which makes this throw a NullPointerException
        // rather than return a File.
        return new File(IdentityTest.class.getClassLoader().getResource(name).toURI());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the tip showing last. */
    private static String tip() {
        // Reads the R.id.content text of the NetDialog that shown() returns.
        return text(shown(NetDialog.class, null), R.id.content);
    }

    /** Opens PhotoDialog on the re-verification screen and taps one of its buttons. */
    private static IntentForResult photo(CertificateIdErrorActivity err, int button) {
        // The dialog opened by btn_photo is the fragment tagged "photo"; its button then starts a
        // camera, gallery or permission request, which is consumed and returned.
        click(err, R.id.btn_photo);
        click(dialogOf(err, "photo"), button);
        return shadowOf(err).getNextStartedActivityForResult();
    }

    private CertificateIdActivity idScreen(String phone) {
        launchToMain();
        login(phone);
        // Opens the ID screen with an explicit intent after login, skipping the mine-tab routing.
        return start(CertificateIdActivity.class, new Intent(app, CertificateIdActivity.class));
    }

    // ---- job 18: step routing ----

    @Test
    public void identityRowOpensTheScreenOfTheCustomersStep() {
        MainActivity main = launchToMain();
        // Logs each customer in on the same home screen, one after another; the assertion message
        // is the phone, so a failure names the customer.
        for (int i = 0; i < 4; i++) {
            login(PHONES[i]);
            identityRow(main);
            assertEquals(PHONES[i], SCREENS[i].getName(), started(main).getComponent().getClassName());
        }
        login(SAMPLE_PHONE);
        identityRow(main);
        toast("身份已经认证，无需再认证");
        // The fully verified customer only gets the toast; no screen start is queued.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rentingCertificationDialogOpensTheSameScreen() {
        MainActivity main = launchToMain();
        for (int i = 0; i < 4; i++) {
            login(PHONES[i]);
            ProductActivity product = openProduct(main);
            // The spec dialog's accomplish button brings up the certificate dialog, whose button
            // goes through the same routing.
            click(openSpec(product), R.id.btn_accomplish);
            click(dialogOf(product, "certificate"), R.id.btn_certificate);
            assertEquals(PHONES[i], SCREENS[i].getName(), started(product).getComponent().getClassName());
        }
    }

    // ---- job 19: ID card ----

    @Test
    public void idCardSidesScannedConfirmedUploadedThenNext() throws Exception {
        MainActivity main = launchToMain();
        login(NEW_PHONE);
        // Camera is granted before the screen opens, so tapping a card side goes straight to the
        // scanner with no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        identityRow(main);
        ActivityController<CertificateIdActivity> ctl = follow(main, CertificateIdActivity.class);
        CertificateIdActivity id = ctl.get();
        assertEquals("引擎过期", toast());
        // Next before any upload is refused with the front-side toast.
        click(id, R.id.btn_next);
        assertEquals("请上传身份证正面", toast());

        click(id, R.id.iv_just);
        scan(id, "front");
        // After a good scan the ID screen starts the confirm screen for a result; the intent is
        // kept so the confirm screen's result can be returned under it.
        Intent toConfirm = shadowOf(id).getNextStartedActivityForResult().intent;
        IdCardConfirmActivity front = start(IdCardConfirmActivity.class, toConfirm);
        EditText name = front.findViewById(R.id.et_name);
        assertEquals("身份证正面", text(front, R.id.tv_title));
        assertTrue(((ImageView) front.findViewById(R.id.iv_img)).getDrawable() instanceof BitmapDrawable);
        assertEquals("110101199001011234", text(front, R.id.et_id));
        assertEquals("张三", name.getText().toString());
        // The name is locked until tv_change_name is tapped, then edited so the upload carries the
        // changed value.
        assertFalse(name.isEnabled());
        click(front, R.id.tv_change_name);
        assertTrue(name.isEnabled());
        name.setText("张三丰");
        click(front, R.id.btn_up);
        waitFor(front::isFinishing);
        // Only the result code goes back; no data intent.
        shadowOf(id).receiveResult(toConfirm, shadowOf(front).getResultCode(), null);
        assertEquals("身份证正面上传成功", toast());
        // The server holds the edited name, not the one read from the card.
        assertEquals("张三丰", post("queryCustomerPicNameId", "{}").getString("userName"));
        // Cycling pause and resume precedes the check that the stored front image has replaced the
        // placeholder; the back still shows it.
        ctl.pause().resume();
        waitFor(() -> loaded(id.findViewById(R.id.iv_just)));
        assertFalse(loaded(id.findViewById(R.id.iv_anti)));
        click(id, R.id.btn_next);
        assertEquals("请上传身份证反面", toast());

        click(id, R.id.iv_anti);
        scan(id, "back");
        toConfirm = shadowOf(id).getNextStartedActivityForResult().intent;
        IdCardConfirmActivity back = start(IdCardConfirmActivity.class, toConfirm);
        assertEquals("身份证反面", text(back, R.id.tv_title));
        // For the back side the rl_info block is hidden, so only the image is confirmed.
        assertEquals(View.GONE, back.findViewById(R.id.rl_info).getVisibility());
        click(back, R.id.btn_up);
        waitFor(back::isFinishing);
        shadowOf(id).receiveResult(toConfirm, shadowOf(back).getResultCode(), null);
        assertEquals("身份证反面上传成功", toast());
        ctl.pause().resume();
        waitFor(() -> loaded(id.findViewById(R.id.iv_anti)));
        // With both sides stored, the next button's background is the bg_signout resource.
        assertEquals(R.mipmap.bg_signout, shadowOf(id.findViewById(R.id.btn_next).getBackground()).getCreatedFromResId());
        click(id, R.id.btn_next);
        follow(id, ContactsActivity.class);
        // Moving on to contacts also finishes the ID screen.
        assertTrue(id.isFinishing());
    }

    @Test
    public void cameraRefusedShowsTheSettingsDialog() {
        CertificateIdActivity id = idScreen(NEW_PHONE);
        // Camera is denied after the screen is open, so tapping a side starts a runtime permission
        // request instead of the scanner.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        click(id, R.id.iv_just);
        IntentForResult ask = shadowOf(id).getNextStartedActivityForResult();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.intent.getAction());
        // Answering with no data leaves the permission denied, which brings up the settings tip.
        shadowOf(id).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals("请在-应用设置-权限，允许今时租机使用拍照权限来扫描证件。", tip());
        Dialog d = ShadowDialog.getLatestDialog();
        // The tip's button opens this app's details page in system settings, started for a result.
        d.findViewById(R.id.btn_OkUp).performClick();
        IntentForResult settings = shadowOf(id).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
    }

    @Test
    public void failedOrCancelledScansOpenNoConfirmScreen() throws Exception {
        CertificateIdActivity id = idScreen(NEW_PHONE);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(id, R.id.iv_just);
        // The blank card makes the scan fail: a toast names the side, and the last start stays the
        // scanner, so no confirm screen was requested.
        scan(id, "blank");
        assertEquals("身份证正面扫描失败，请重试", toast());
        assertTrue(lastIs(id, CaptureActivity.class));
        click(id, R.id.iv_anti);
        scan(id, "blank");
        assertEquals("身份证反面扫描失败，请重试", toast());
        assertTrue(lastIs(id, CaptureActivity.class));
        click(id, R.id.iv_just);
        // A null card returns from the scanner without a read card; again no confirm screen
        // follows.
        scan(id, null);
        assertTrue(lastIs(id, CaptureActivity.class));
    }

    @Test
    public void confirmScreenRescansAndChecksBeforeUpload() throws Exception {
        CertificateIdActivity id = idScreen(NEW_PHONE);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(id, R.id.iv_just);
        scan(id, "front");
        IdCardConfirmActivity front = start(IdCardConfirmActivity.class, shadowOf(id).getNextStartedActivityForResult().intent);
        EditText name = front.findViewById(R.id.et_name), num = front.findViewById(R.id.et_id);
        // An empty name is refused locally with a toast before any upload.
        name.setText("");
        click(front, R.id.btn_up);
        assertEquals("姓名不能为空", toast());
        // tv_anew rescans from the confirm screen itself, so the scan request is taken from front,
        // not from the ID screen.
        click(front, R.id.tv_anew);
        assertEquals("引擎过期", toast());
        scan(front, "blank");
        assertEquals("身份证正面扫描失败，请重试", toast());
        // A failed rescan leaves the fields as they were, here the emptied name.
        assertEquals("", name.getText().toString());
        click(front, R.id.tv_anew);
        scan(front, "front");
        assertEquals("张三", name.getText().toString());
        assertFalse(num.isEnabled());
        click(front, R.id.tv_change_id);
        assertTrue(num.isEnabled());
        num.setText("");
        click(front, R.id.btn_up);
        assertEquals("身份证号码不能为空", toast());
        // A ten-digit number gets no toast: the upload goes out with btn_up disabled until the
        // reply, the format error comes back as a tip, and the screen stays open.
        num.setText("1101011990");
        click(front, R.id.btn_up);
        assertFalse(front.findViewById(R.id.btn_up).isEnabled());
        waitFor(() -> front.findViewById(R.id.btn_up).isEnabled());
        assertEquals("身份证号码格式错误", tip());
        assertFalse(front.isFinishing());
    }

    @Test
    public void idScreenPassesOnWhenLiveCheckDoneOrFailedThrice() {
        // A step-2 customer opening the ID screen directly is sent on to re-verification and the
        // ID screen finishes; the step-3 customer below goes to the auth screen the same way.
        CertificateIdActivity id = idScreen("13800000002");
        follow(id, CertificateIdErrorActivity.class);
        assertTrue(id.isFinishing());
        login("13800000003");
        CertificateIdActivity id3 = start(CertificateIdActivity.class, new Intent(app, CertificateIdActivity.class));
        follow(id3, AuthActivity.class);
        assertTrue(id3.isFinishing());
    }

    // ---- job 20: re-verification, Zhima, emergency contact ----

    @Test
    public void stepsTwoToFourEndOnTheEndScreen() {
        MainActivity main = launchToMain();
        login("13800000002");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        identityRow(main);
        CertificateIdErrorActivity err = follow(main, CertificateIdErrorActivity.class).get();
        // The camera button starts ACTION_IMAGE_CAPTURE with request code 1.
        IntentForResult cam = photo(err, R.id.btn_tack);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        assertEquals(1, cam.requestCode);
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // The photo comes back as a Bitmap in the "data" extra, as a capture without an output URI
        // returns it.
        shadowOf(err).receiveResult(cam.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitFor(err::isFinishing);
        assertEquals("照片上传成功", toast());

        // After the upload toast, the re-verification screen has finished and started the auth
        // screen.
        ActivityController<AuthActivity> authCtl = follow(err, AuthActivity.class);
        AuthActivity auth = authCtl.get();
        click(auth, R.id.btn_auth);
        PublicWebViewActivity page = follow(auth, PublicWebViewActivity.class).get();
        assertEquals("芝麻认证", text(page, R.id.tv_title));
        // The Zhima page is the server's pages/zhima.html, loaded under the configured base URL.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl().startsWith(server.baseUrl() + "pages/zhima.html"));
        click(page, R.id.iv_left);
        assertTrue(page.isFinishing());
        // Resuming the auth screen after the web page closes is what moves it on to contacts,
        // finishing it.
        authCtl.pause().resume();
        ContactsActivity contacts = follow(auth, ContactsActivity.class).get();
        assertTrue(auth.isFinishing());
        // Waits for the user-info reply before filling the form, so loaded values cannot land on
        // top of what is typed.
        waitFor(() -> answered.contains(Configure.CMD.QUERY_USER_INFO));

        click(contacts, R.id.tv_relation);
        // Confirming the relation dialog without scrolling picks its first item, 父母.
        click(dialogOf(contacts, "relation"), R.id.btn_dialog_sure);
        assertEquals("父母", text(contacts, R.id.tv_relation));
        type(contacts, R.id.et_name, "李四");
        type(contacts, R.id.et_phone, "13911112222");
        click(contacts, R.id.btn_save);
        CertificateEndActivity end = follow(contacts, CertificateEndActivity.class).get();
        // The end screen gets isSuccess "1" and shows the icon_succeed drawable above the
        // description text.
        assertEquals("1", end.getIntent().getStringExtra("isSuccess"));
        assertEquals(R.mipmap.icon_succeed, shadowOf(((TextView) end.findViewById(R.id.tv_des)).getCompoundDrawables()[1]).getCreatedFromResId());
        click(end, R.id.btn_complete);
        assertTrue(end.isFinishing());
        identityRow(main);
        // After the end screen, the identity row reports the customer as verified.
        toast("身份已经认证，无需再认证");
    }

    @Test
    public void handHeldPhotoFromGalleryOrNone() throws Exception {
        launchToMain();
        login("13800000002");
        CertificateIdErrorActivity err = start(CertificateIdErrorActivity.class, new Intent(app, CertificateIdErrorActivity.class));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        IntentForResult cam = photo(err, R.id.btn_tack);
        int toasts = ShadowToast.shownToastCount();
        shadowOf(err).receiveResult(cam.intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture shows no toast: the toast count is unchanged.
        assertEquals(toasts, ShadowToast.shownToastCount());
        cam = photo(err, R.id.btn_tack);
        // RESULT_OK with no "data" extra fails with the retry toast.
        shadowOf(err).receiveResult(cam.intent, Activity.RESULT_OK, new Intent());
        assertEquals("获取照片失败，请重试", toast());

        // Denying storage makes the gallery button start a permission request, answered here
        // without a grant.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntentForResult ask = photo(err, R.id.btn_get);
        shadowOf(err).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals("请在-应用设置-权限，允许今时租机使用拍照权限和存储权限。", tip());
        Dialog d = ShadowDialog.getLatestDialog();
        // Waits until the photo dialog is gone, to show that the tip outlives it.
        waitFor(() -> err.getSupportFragmentManager().findFragmentByTag("photo") == null);
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_OkUp).performClick();
        assertFalse(d.isShowing());
        // Unlike the camera tip, this settings page is started without a result request.
        Intent settings = shadowOf(err).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntentForResult pick = photo(err, R.id.btn_get);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The gallery button starts ACTION_GET_CONTENT with request code 2.
        assertEquals(2, pick.requestCode);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves card.png for this URI, so the screen can read the picked
        // image.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(res("ocr/card.png")));
        shadowOf(err).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        follow(err, AuthActivity.class);
        // After the gallery upload the server holds a non-empty fileUrl2.
        assertTrue(post("queryCustomerPicNameId", "{}").getString("fileUrl2").length() > 0);
    }

    @Test
    public void contactsCheckedInOrderAndSavedValuesLoad() {
        launchToMain();
        login("13800000004");
        ContactsActivity c = start(ContactsActivity.class, new Intent(app, ContactsActivity.class));
        // Saving is checked in order: name, then phone (ten digits here fails), then relation,
        // each with its own toast.
        waitFor(() -> answered.contains(Configure.CMD.QUERY_USER_INFO));
        click(c, R.id.btn_save);
        assertEquals("请输入联系人姓名", toast());
        type(c, R.id.et_name, "王五");
        type(c, R.id.et_phone, "1391111222");
        click(c, R.id.btn_save);
        assertEquals("请输入正确的手机号码", toast());
        type(c, R.id.et_phone, "13800000004");
        click(c, R.id.btn_save);
        assertEquals("请选择与联系人关系", toast());
        click(c, R.id.tv_relation);
        Dialog relation = dialogOf(c, "relation");
        ((SelectInfoDialog) c.getSupportFragmentManager().findFragmentByTag("relation")).setCurrentItem(4);
        click(relation, R.id.btn_dialog_sure);
        click(c, R.id.btn_save);
        // A contact phone equal to the logged-in phone passes the local checks and is refused by a
        // tip; the screen stays open.
        assertEquals("联系人手机号不能是本人手机号", tip());
        assertFalse(c.isFinishing());
        type(c, R.id.et_phone, "13911113333");
        click(c, R.id.btn_save);
        follow(c, CertificateEndActivity.class);

        ContactsActivity again = start(ContactsActivity.class, new Intent(app, ContactsActivity.class));
        // Waits until the relation text appears, as the sign that the saved values have loaded
        // into the reopened screen.
        waitFor(() -> ((TextView) again.findViewById(R.id.tv_relation)).length() > 0);
        assertEquals("王五", text(again, R.id.et_name));
        assertEquals("13911113333", text(again, R.id.et_phone));
        assertEquals("朋友", text(again, R.id.tv_relation));
    }
}
