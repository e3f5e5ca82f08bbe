/*
 * Shows a "消息" screen whose list holds eight sample messages built in code, with a back arrow that
 * finishes the activity.
 */
package com.fenradex.jinrizuji.app.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.adapter.MessageAdapter;
import com.fenradex.jinrizuji.app.bean.MessageBean;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rv_message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
    }

    private void initView() {
        rv_message = (RecyclerView) findViewById(R.id.rv_message);
        setTitle();
        setMessageData();
    }

    private void setMessageData() {
        List<MessageBean> list = new ArrayList<>();
        // Builds eight identical entries except for state and type, which alternate through i % 2:
        // rows 0, 2, 4 and 6 get 0, rows 1, 3, 5 and 7 get 1.
        for (int i = 0; i < 8; i++) {
            MessageBean bean = new MessageBean();
            bean.setTitle("关于下单");
            bean.setDes("今时租机信用为良好的用户提供租机服务：用完善的风控..付意外保障服务费）..");
            bean.setDate("18:34 2017/12/29");
            bean.setState(i % 2);
            bean.setType(i % 2);
            list.add(bean);
        }
        MessageAdapter adapter = new MessageAdapter(list, this);
        // A RecyclerView shows no rows until it has a layout manager, so it is set together with
        // the adapter here.
        rv_message.setLayoutManager(new LinearLayoutManager(this));
        rv_message.setAdapter(adapter);

    }

    private void setTitle() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("消息");
        View iv_left = findViewById(R.id.iv_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }
}
