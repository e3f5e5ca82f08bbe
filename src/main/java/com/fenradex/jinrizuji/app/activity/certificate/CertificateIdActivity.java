/*
 * Drives the ID-card step of identity verification: the user scans the front and back of a card
 * with the OCR capture screen, each scan goes to IdCardConfirmActivity for review and upload, and
 * the server's stored record decides which sides count as uploaded. Request codes 1 (front) and 2
 * (back) run through the whole loop: they start the capture, start the confirm screen, and come
 * back as result 4 or 8 after a successful upload. Because onResume re-queries the server after
 * every return, the upload flags are set only from the server's stored image URLs. The next button
 * proceeds only once both flags hold.
 */
package com.fenradex.jinrizuji.app.activity.certificate;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.idcard.CardInfo;
import com.idcard.TFieldID;
import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;
import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.bean.UserIdCardBean;
import com.fenradex.jinrizuji.app.util.BitmapUtils;
import com.fenradex.jinrizuji.app.util.BmFiToBase64;
import com.fenradex.jinrizuji.app.util.Configure;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.app.util.JsonUtils;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;
import com.fenradex.jinrizuji.framework.util.L;
import com.fenradex.jinrizuji.framework.util.LoadImageUtils;
import com.fenradex.jinrizuji.framework.util.T;
import com.fenradex.jinrizuji.framework.widget.NetDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.turui.bank.ocr.CaptureActivity;

import io.reactivex.functions.Consumer;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificateIdActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_just;
    private ImageView iv_anti;
    private Button btn_next;
    private NetDialog manualDialog;
    /**
     * OCR engine started in onCreate, passed to each capture screen and released in onDestroy; one
     * instance serves both card sides.
     */
    private TRECAPIImpl engineDemo = new TRECAPIImpl();
    /**
     * Request codes for the capture and confirm screens; the confirm screen returns the code
     * shifted left by two, so the front comes back as 4 and the back as 8.
     */
    public static final int RESULT_GET_JUST = 1;
    public static final int RESULT_GET_ANTI = 2;
    private RxPermissions rxPermissions;
    private UserIdCardBean bean;
    /**
     * Sent with each status query and reset to empty right after, so any value lasts for at most
     * one query.
     */
    private String type = "";
    /**
     * Set only when the server reports a stored image for that side; nothing in this class clears
     * them, so once true they stay true for the activity's life.
     */
    private boolean isUpJust = false;
    private boolean isUpAnti = false;
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_id_card);
        rxPermissions = new RxPermissions(this);
        // The engine is started before any scan can be launched; a timeout or failure only shows a
        // toast, and later scans still launch with the engine as it is.
        initOCR();
        initView();
        setTitleStr("身份认证");
    }

    /**
     * Sets the header text and shows the back arrow, whose click finishes the activity through
     * onClick.
     */
    private void setTitleStr(String str) {
        ((TextView) findViewById(R.id.tv_title)).setText(str);
        findViewById(R.id.iv_left).setVisibility(View.GONE);
        View view = findViewById(R.id.iv_left);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(this);
    }

    private void initOCR() {
        TStatus status = engineDemo.TR_StartUP();
        if (status == TStatus.TR_TIME_OUT) {
            Toast.makeText(getBaseContext(), "引擎过期", Toast.LENGTH_SHORT).show();
        } else if (status == TStatus.TR_FAIL) {
            Toast.makeText(getBaseContext(), "引擎初始化失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        iv_just = (ImageView) findViewById(R.id.iv_just);
        iv_anti = (ImageView) findViewById(R.id.iv_anti);
        btn_next = (Button) findViewById(R.id.btn_next);
        iv_just.setOnClickListener(this);
        iv_anti.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_just:
            case R.id.iv_anti:
                // Camera permission is requested on every tap; requestEach emits once per
                // requested permission, so with the single camera entry the consumer runs once per
                // tap.
                rxPermissions.requestEach(permissions).subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // The tapped view picks the request code, so a front tap reaches
                            // onActivityResult as 1 and a back tap as 2.
                            startOCR(v.getId() == R.id.iv_just ? RESULT_GET_JUST : RESULT_GET_ANTI);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // A denial with rationale and a denial without one both lead to the
                            // same settings prompt.
                            showDialogTipUserGoToAppSettting();
                        } else {
                            showDialogTipUserGoToAppSettting();
                        }
                    }
                });
                break;
            case R.id.btn_next:
                // Both flags come from the server query, not from local scans, so a fresh scan
                // counts only after the confirm screen uploads it and onResume re-queries.
                if (!isUpJust) {
                    T.showShort(this, "请上传身份证正面");
                } else if (!isUpAnti) {
                    T.showShort(this, "请上传身份证反面");
                } else {
                    postHTUrl();
                }
                break;
            case R.id.iv_left:
                finish();
                break;

        }
    }

    private void postHTUrl() {
        // Only the success reply matters here: a response tagged getHuotiUrl moves the user on to
        // ContactsActivity without reading the body.
        HttpSend.postRequest("getHuotiUrl", this);
    }

    @Override
    protected void onResume() {
        postUserIdCard();
        super.onResume();
    }

    private void postUserIdCard() {
        Map<String, Object> map = JsonUtils.getMap();
        map.put("type", type);
        HttpSend.postRequest("queryCustomerPicNameId", map, this);
        type = "";
    }

    @Override
    protected void handSuccess(JSONObject result, Object tag) {
        try {
            switch ((String) tag) {
                case "queryCustomerPicNameId":
                    JSONObject detail = result.getJSONObject("detail");
                    bean = JsonUtils.fromBean(detail.toString(), UserIdCardBean.class);
                    if (bean.getLiveVerify().equals("1")) {
                        startActivity(new Intent(this, AuthActivity.class));
                        finish();
                    } else {
                        // Example: liveVerifyNum "2" stays on this screen while "3" leaves for the
                        // error screen; a non-numeric value throws NumberFormatException out of
                        // this method, since only JSONException is caught.
                        if (Integer.parseInt(bean.getLiveVerifyNum()) >= 3) {
                            startActivity(new Intent(this, CertificateIdErrorActivity.class));
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(bean.getFileUrl0())) {
                                LoadImageUtils.downImage(bean.getFileUrl0(), iv_just, R.mipmap.icon_load_error);
                                isUpJust = true;
                            }
                            if (!TextUtils.isEmpty(bean.getFileUrl1())) {
                                LoadImageUtils.downImage(bean.getFileUrl1(), iv_anti, R.mipmap.icon_load_error);
                                isUpAnti = true;
                            }
                            // Grey background until both sides are on the server; the button still
                            // takes clicks either way, and onClick makes the actual check.
                            btn_next.setBackground(getResources().getDrawable(isUpJust && isUpAnti ? R.mipmap.bg_signout : R.mipmap.bg_btn_grey));
                        }
                    }
                    break;
                case "getHuotiUrl":
                    Intent intent = new Intent(this, ContactsActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startOCR(int tag) {
        // Sets the engine parameter and the static engine ID and caption on CaptureActivity before
        // launching; those statics belong to the class, not this launch, so they are set again on
        // every call.
        engineDemo.TR_SetParam(com.idcard.TParam.T_SET_HEADIMG, 1);
        CaptureActivity.tengineID = TengineID.TIDCARD2;
        CaptureActivity.ShowCopyRightTxt = getResources().getString(
                R.string.app_name);
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("engine", engineDemo);
        startActivityForResult(intent, tag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 4 and 8 come from the confirm screen's successful upload (1<<2 and 2<<2); only a
        // toast is shown here, and the re-query in onResume then marks the side as uploaded.
        if (requestCode == RESULT_GET_JUST && resultCode == 4) {
            T.showShort(this, "身份证正面上传成功");
        } else if (requestCode == RESULT_GET_ANTI && resultCode == 8) {
            T.showShort(this, "身份证反面上传成功");
        } else if (data != null) {
            Intent intent = new Intent(this, IdCardConfirmActivity.class);
            switch (requestCode) {
                case RESULT_GET_JUST:
                    CardInfo ci1 = (CardInfo) data.getSerializableExtra("cardinfo");
                    String num = ci1.getFieldString(TFieldID.NUM);
                    String name = ci1.getFieldString(TFieldID.NAME);
                    // A front scan must yield both number and name, and a back scan both validity
                    // period and issuer; otherwise the user is asked to rescan and the confirm
                    // screen is not opened.
                    if (TextUtils.isEmpty(num) || TextUtils.isEmpty(name)) {
                        T.showShort(this, "身份证正面扫描失败，请重试");
                        return;
                    } else {
                        intent.putExtra("num", ci1.getFieldString(TFieldID.NUM));
                        intent.putExtra("name", ci1.getFieldString(TFieldID.NAME));
                    }
                    break;
                case RESULT_GET_ANTI:
                    CardInfo ci2 = (CardInfo) data.getSerializableExtra("cardinfo");
                    String period = ci2.getFieldString(TFieldID.PERIOD);
                    String issue = ci2.getFieldString(TFieldID.ISSUE);
                    if (TextUtils.isEmpty(period) || TextUtils.isEmpty(issue)) {
                        T.showShort(this, "身份证反面扫描失败，请重试");
                        return;
                    }
                    break;
            }
            // The captured picture is read from a static field of CaptureActivity, scaled by
            // Configure.IMG_SIZE and Base64-encoded; the string travels through app global data
            // under JUST or ANTI rather than the intent, and the confirm screen reads it back by
            // the same key.
            Bitmap takeimg = CaptureActivity.TakeBitmap;
            takeimg = BitmapUtils.getZoomImage(takeimg, Configure.IMG_SIZE);
            intent.putExtra("tag", requestCode);
            String base64 = BmFiToBase64.bitmapToBase64(takeimg);
            L.longStr("base64长度:" + base64);
            String key = requestCode == RESULT_GET_JUST ? "JUST" : "ANTI";
            app.setGlobalData(key, base64);
            // Reuses the request code so that the confirm screen's result 4 or 8 lands in the
            // branches above.
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onDestroy() {
        rxPermissions = null;
        // Releases the engine started in onCreate.
        engineDemo.TR_ClearUP();
        super.onDestroy();
    }

    /**
     * Opens the given URL through the alipays scheme when some app handles it; otherwise shows a
     * toast and a dialog offering to open a download page in the browser.
     */
    private void doVerify(String url) {
        if (hasApplication()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("alipays://platformapi/startapp?appId=20000067&url="
                    + URLEncoder.encode(url));
            intent.setData(uri);
            startActivity(intent);
        } else {
            T.showShort(this, "请确认手机上是否安装支付宝");
            new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setMessage("是否下载并安装支付宝完成认证?")
                    .setPositiveButton("好的",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW);
                                    intent.setData(Uri
                                            .parse("https://m.alipay.com"));
                                    startActivity(intent);
                                }
                            })
                    .setNegativeButton("算了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * 检测用户的手机上是否有支付宝应用
     */
    private boolean hasApplication() {
        PackageManager manager = getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.setData(Uri.parse("alipays://"));
        List<ResolveInfo> list = manager.queryIntentActivities(action,
                PackageManager.GET_RESOLVED_FILTER);
        return list != null && list.size() > 0;
    }

    private void showDialogTipUserGoToAppSettting() {
        // The dialog is built once and reused, so repeated denials show the same instance.
        if (manualDialog == null) {
            manualDialog = new NetDialog(this);
            manualDialog.isTouchDismiss(false);
            manualDialog.addTitle("通讯录权限无法获取");
            manualDialog.addContent("请在-应用设置-权限，允许今时租机使用拍照权限来扫描证件。");
            manualDialog.addConfirmButton("立即开启");
            manualDialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manualDialog.dismiss();
                    goToAppSetting();
                }
            });
            manualDialog.addCancelButton("取消");
            manualDialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manualDialog.dismiss();
                }
            });
            manualDialog.setCancelable(false);
        }
        manualDialog.show();
    }

    /**
     * 跳转到当前应用的设置界面
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Opens this app's details page in system settings; a permission granted there is picked
        // up on the next tap, which requests it again.
        startActivityForResult(intent, 23);
    }
}
