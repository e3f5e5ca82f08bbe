/*
 * Lets the user replace a rejected ID photo. btn_photo opens PhotoDialog, and its camera or
 * gallery result arrives in onActivityResult. There the image is decoded, scaled with
 * Configure.IMG_SIZE, shown in ivPhoto and posted as Base64 with picType "2". A successful upload
 * triggers the identification query, and that reply goes to AuthActivity.openStep. The two replies
 * share handSuccess and are told apart by their request tag.
 */
package com.fenradex.jinrizuji.app.activity.certificate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.dialog.PhotoDialog;
import com.fenradex.jinrizuji.app.util.BitmapUtils;
import com.fenradex.jinrizuji.app.util.BmFiToBase64;
import com.fenradex.jinrizuji.app.util.Configure;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.app.util.JsonUtils;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;
import com.fenradex.jinrizuji.framework.util.T;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第2步 重新验证身份：自动验证未通过，用户通过PhotoDialog拍摄或选择手持身份证照片，显示并上传
 * (uploadPic picType "2")，成功后重新查询认证步骤进入下一步。
 */
public class CertificateIdErrorActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_id_error);
        ((TextView) findViewById(R.id.tv_title)).setText("重新验证身份");
        ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.btn_photo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_photo) {
            new PhotoDialog().show(getSupportFragmentManager(), "photo");
        } else {
            finish();
        }
    }

    /**
     * PhotoDialog从本页启动拍照(1，缩略图在extra "data")和相册(2，图片uri)。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent ends here silently, with no toast.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        // Any request code other than 1 or 2 leaves bitmap null and falls through to the failure
        // toast.
        if (requestCode == 1) {
            bitmap = data.getParcelableExtra("data");
        } else if (requestCode == 2 && data.getData() != null) {
            // try-with-resources closes the stream even when decoding fails. decodeStream returns
            // null for data it cannot decode, which also ends in the toast below.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            T.showShort(this, "获取照片失败，请重试");
            return;
        }
        // The scaled bitmap is used for both the preview and the upload, so the user sees exactly
        // the image that is sent.
        bitmap = BitmapUtils.getZoomImage(bitmap, Configure.IMG_SIZE);
        ivPhoto.setImageBitmap(bitmap);
        Map<String, Object> map = JsonUtils.getMap();
        map.put("imgIo", BmFiToBase64.bitmapToBase64(bitmap));
        map.put("picType", "2");
        HttpSend.postRequest(Configure.CMD.UP_IDCARD, map, this);
    }

    @Override
    protected void handSuccess(JSONObject json, Object tag) {
        try {
            if (Configure.CMD.UP_IDCARD.equals(tag)) {
                //与IdCardConfirmActivity相同，resultNote为"Success"才算上传成功
                if ("Success".equals(json.getString("resultNote"))) {
                    // Any other resultNote is ignored silently, and the step is not queried again.
                    T.showShort(this, "照片上传成功");
                    HttpSend.postRequest(Configure.CMD.QUERY_USER_IDENTIFICATION, this);
                }
            } else {
                // If the server still reports step 2, openStep sees this same class and the user
                // stays on this page.
                AuthActivity.openStep(this, json.getJSONObject("detail").getString("whichStep"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
