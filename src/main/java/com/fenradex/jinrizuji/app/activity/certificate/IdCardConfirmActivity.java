/*
 * Lets the user review one scanned side of an ID card and upload it. The side comes from the "tag"
 * extra (1 front, 2 back), the image from app global data under JUST or ANTI, and for the front
 * the OCR name and number from extras, which the user can unlock and edit. Upload posts the Base64
 * image with picType 0 or 1, and a success reply finishes with result tag << 2, so
 * CertificateIdActivity sees 4 or 8. A rescan replaces both the shown image and the stored Base64
 * before upload.
 */
package com.fenradex.jinrizuji.app.activity.certificate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.idcard.CardInfo;
import com.idcard.TFieldID;
import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;
import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.util.BitmapUtils;
import com.fenradex.jinrizuji.app.util.BmFiToBase64;
import com.fenradex.jinrizuji.app.util.Configure;
import com.fenradex.jinrizuji.app.util.DialogUtil;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.app.util.JsonUtils;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;
import com.fenradex.jinrizuji.framework.util.L;
import com.fenradex.jinrizuji.framework.util.T;
import com.turui.bank.ocr.CaptureActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardConfirmActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_img;
    /**
     * Side code from the caller, 1 for front and 2 for back; it also serves as the request code
     * for rescans and as the source of the result code.
     */
    private int tag;
    private TRECAPIImpl engineDemo = new TRECAPIImpl();
    private boolean isInitOcr = false;
    private EditText et_name;
    private EditText et_id;
    /**
     * Base64 image that upImg sends; replaced by each successful rescan.
     */
    private String base64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_crad_confirm);
        initView();
    }

    private void initView() {
        // A missing extra gives 0, which loads the ANTI image, shows no name fields and matches no
        // picType case in upImg.
        tag = getIntent().getIntExtra("tag", 0);
        boolean isFront = tag == 1;
        base64 = app.getGlobalData(isFront ? "JUST" : "ANTI", "");
        Bitmap bitmap = BmFiToBase64.base64ToBitmap(base64);
        // Corner radius 40 applies only to the preview; the Base64 sent on upload is the unrounded
        // image.
        bitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, 40);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        iv_img.setImageBitmap(bitmap);
        L.i("TAg:" + tag);
        RelativeLayout rl_info = (RelativeLayout) findViewById(R.id.rl_info);
        rl_info.setVisibility(isFront ? View.VISIBLE : View.GONE);
        // Name and ID fields are bound only for the front, so et_name and et_id stay null for the
        // back, and every use of them is reached only with tag or request code 1.
        if (isFront) {
            String name = getIntent().getStringExtra("name");
            String id = getIntent().getStringExtra("num");
            L.i(name + "\n" + id);
            et_name = (EditText) findViewById(R.id.et_name);
            et_id = (EditText) findViewById(R.id.et_id);
            et_name.setText(name);
            et_id.setText(id);
            findViewById(R.id.tv_change_name).setOnClickListener(this);
            findViewById(R.id.tv_change_id).setOnClickListener(this);
        }
        findViewById(R.id.btn_up).setOnClickListener(this);
        findViewById(R.id.tv_anew).setOnClickListener(this);
        setTitleStr(tag == 1 ? "身份证正面" : "身份证反面");
    }

    private void setTitleStr(String str) {
        ((TextView) findViewById(R.id.tv_title)).setText(str);
        findViewById(R.id.iv_left).setVisibility(View.GONE);
        View view = findViewById(R.id.iv_left);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_up:
                // Back uploads skip field checks; front uploads need a non-empty name and ID
                // number.
                if (tag == 1) {
                    if (TextUtils.isEmpty(et_name.getText().toString())) {
                        T.showShort(this, "姓名不能为空");
                        break;
                    } else if (TextUtils.isEmpty(et_id.getText().toString())) {
                        T.showShort(this, "身份证号码不能为空");
                        break;
                    }
                }
                // The button stays disabled until handSuccess or handError re-enables it, so a
                // second tap cannot start another upload while one is pending.
                findViewById(R.id.btn_up).setEnabled(false);
                DialogUtil.showLoadingDialog(this);
                upImg();
                break;
            case R.id.tv_anew:
                if (!isInitOcr) {
                    initOCR();
                }
                startOCR();
                break;
            case R.id.tv_change_name:
                // Unlocks the field for editing, keeping the OCR value set in initView as the
                // starting text.
                et_name.setEnabled(true);
                et_name.setFocusableInTouchMode(true);
                et_name.requestFocus();
                break;
            case R.id.tv_change_id:
                et_id.setEnabled(true);
                et_id.setFocusableInTouchMode(true);
                et_id.requestFocus();
                break;
        }
    }

    @Override
    protected void handError(JSONObject result, Object tag) {
        findViewById(R.id.btn_up).setEnabled(true);
    }

    @Override
    protected void handSuccess(JSONObject result, Object tagStr) {
        findViewById(R.id.btn_up).setEnabled(true);
        try {
            // Only result 0 with resultNote "Success" closes the screen; any other reply leaves it
            // open with the button enabled again.
            int resultCode = result.getInt("result");
            String resultNote = result.getString("resultNote");
            if (resultCode == 0 && "Success".equals(resultNote)) {
                // Example: front tag 1 gives 1<<2 = 4 and back tag 2 gives 8, the codes
                // CertificateIdActivity checks for.
                setResult(this.tag << 2);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void upImg() {
        Map<String, Object> map = JsonUtils.getMap();
        map.put("imgIo", base64);
        // picType "0" marks the front and carries the edited name and number; "1" marks the back
        // and sends the image alone.
        switch (tag) {
            case 1:
                map.put("picType", "0");
                map.put("customName", et_name.getText().toString());
                map.put("idCard", et_id.getText().toString());
                break;
            case 2:
                map.put("picType", "1");
                break;
        }

        HttpSend.postRequest("uploadPic", map, this);
    }

    private void initOCR() {
        TStatus status = engineDemo.TR_StartUP();
        if (status == TStatus.TR_TIME_OUT) {
            Toast.makeText(getBaseContext(), "引擎过期", Toast.LENGTH_SHORT).show();
        } else if (status == TStatus.TR_FAIL) {
            Toast.makeText(getBaseContext(), "引擎初始化失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses tag as the request code, so onActivityResult's case 1 or 2 matches the side being
     * shown.
     */
    private void startOCR() {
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
        // A scan missing the required fields returns early, leaving the previous image and Base64
        // untouched.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    CardInfo ci1 = (CardInfo) data.getSerializableExtra("cardinfo");
                    String num = ci1.getFieldString(TFieldID.NUM);
                    String name = ci1.getFieldString(TFieldID.NAME);
                    if (TextUtils.isEmpty(num) || TextUtils.isEmpty(name)) {
                        T.showShort(this, "身份证正面扫描失败，请重试");
                        return;
                    } else {
                        et_name.setText(name);
                        et_id.setText(num);
                    }
                    break;
                case 2:
                    CardInfo ci2 = (CardInfo) data.getSerializableExtra("cardinfo");
                    String period = ci2.getFieldString(TFieldID.PERIOD);
                    String issue = ci2.getFieldString(TFieldID.ISSUE);
                    if (TextUtils.isEmpty(period) || TextUtils.isEmpty(issue)) {
                        T.showShort(this, "身份证反面扫描失败，请重试");
                        return;
                    }
                    break;
            }
            Bitmap takeimg = CaptureActivity.TakeBitmap;
            takeimg = BitmapUtils.getZoomImage(takeimg, Configure.IMG_SIZE);
            // Updates both the field upImg sends and the global data entry the caller wrote, so
            // the new scan replaces the old one in both places.
            base64 = BmFiToBase64.bitmapToBase64(takeimg);
            String key = requestCode == 1 ? "JUST" : "ANTI";
            app.setGlobalData(key, base64);
            iv_img.setImageBitmap(takeimg);
        }
    }
}
