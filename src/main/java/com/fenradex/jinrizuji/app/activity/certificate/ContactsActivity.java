/*
 * Collects one emergency contact. onCreate requests the saved customer info, whose reply pre-fills
 * the three fields. The relation is picked in SelectInfoDialog and written back through clickItem,
 * and save checks the input before posting it. handSuccess tells the replies apart only by whether
 * the tag is the info request; any other successful reply is treated as a completed save and opens
 * CertificateEndActivity.
 */
package com.fenradex.jinrizuji.app.activity.certificate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.dialog.SelectInfoDialog;
import com.fenradex.jinrizuji.app.util.Configure;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.app.util.JsonUtils;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;
import com.fenradex.jinrizuji.framework.util.T;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第4步 紧急联系人：载入已保存的联系人(queryCustomerInfo)，填写姓名、手机号，在SelectInfoDialog中选择关系，
 * 检查后提交(informationAuthentication)，成功后打开审核完成页。
 */
public class ContactsActivity extends BaseActivity implements View.OnClickListener, SelectInfoDialog.OnClickItemListener {
    private EditText etName;
    private EditText etPhone;
    private TextView tvRelation;
    //与联系人关系
    private final List<String> relations = Arrays.asList("父母", "配偶", "子女", "兄弟姐妹", "朋友", "同事");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        ((TextView) findViewById(R.id.tv_title)).setText("紧急联系人");
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        tvRelation = (TextView) findViewById(R.id.tv_relation);
        findViewById(R.id.iv_left).setOnClickListener(this);
        tvRelation.setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        // Sent with an empty parameter map. If the reply arrives after the user has started
        // typing, it overwrites the fields with the saved values.
        HttpSend.postRequest(Configure.CMD.QUERY_USER_INFO, JsonUtils.getMap(), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_relation:
                // The relations list order is the order shown in the dialog, and the chosen text,
                // not an index, is what gets sent. Tag 0 comes back to clickItem, which ignores it
                // because this is the only picker here.
                new SelectInfoDialog(0, relations, this).show(getSupportFragmentManager(), "relation");
                break;
            case R.id.btn_save:
                save();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    public void clickItem(int tag, String currentText) {
        tvRelation.setText(currentText);
    }

    private void save() {
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        // Not trimmed, since the text only comes from the picker or from the saved value.
        String relation = tvRelation.getText().toString();
        // Checks run in order, so only the first failing field's message is shown.
        if (TextUtils.isEmpty(name)) {
            T.showShort(this, "请输入联系人姓名");
        } else if (!phone.matches("\\d{11}")) {
            // The phone number must be exactly eleven digits and nothing else. For example,
            // "1380013800" with ten digits, or a number with spaces or dashes, fails here.
            T.showShort(this, "请输入正确的手机号码");
        } else if (TextUtils.isEmpty(relation)) {
            T.showShort(this, "请选择与联系人关系");
        } else {
            Map<String, Object> map = JsonUtils.getMap();
            map.put("contactName", name);
            map.put("contactPhone", phone);
            map.put("relation", relation);
            HttpSend.postRequest(Configure.CMD.SAVE_USER_LINKMAN, map, this);
        }
    }

    @Override
    protected void handSuccess(JSONObject json, Object tag) {
        try {
            if (Configure.CMD.QUERY_USER_INFO.equals(tag)) {
                //已保存的联系人，没有时为""
                JSONObject detail = json.getJSONObject("detail");
                // optString returns "" for an absent key, so a first visit shows empty fields. A
                // missing detail object throws and is only logged.
                etName.setText(detail.optString("contactName"));
                etPhone.setText(detail.optString("contactPhone"));
                tvRelation.setText(detail.optString("relation"));
            } else {
                Intent intent = new Intent(this, CertificateEndActivity.class);
                intent.putExtra("isSuccess", "1");
                startActivity(intent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
