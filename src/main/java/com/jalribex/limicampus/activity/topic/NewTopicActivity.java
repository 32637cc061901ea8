/*
 * Collects a topic title and abstract from two text fields and submits them as a new topic. The OK
 * control sends the request. The left title control closes the screen without setting a result. If
 * the server reports success, the screen shows the server's message, sets RESULT_OK and closes
 * with an up-down animation.
 */
package com.jalribex.limicampus.activity.topic;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;

public class NewTopicActivity extends BaseActivity implements View.OnClickListener {
    TextView tvAbstract;
    TextView tvTitle;
    TextView btnCancle;
    TextView btnOk;

    @Override
    protected void initView() {
        tvAbstract = (TextView) findViewById(R.id.tv_topic_abstract);
        tvTitle = (TextView) findViewById(R.id.tv_topic_title);
        btnCancle = (TextView) findViewById(R.id.title_left_tv);
        btnCancle.setOnClickListener(this);
        btnOk = (TextView) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_new_topic;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.UP_DOWN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                createNewTopic();
                break;
            case R.id.title_left_tv:
                exitActivity();
                break;
        }
    }

    /**
     * The title is checked before the abstract, so only the first empty field is reported. The
     * check is an exact match against the empty string, so text made only of spaces passes and is
     * sent.
     */
    private void createNewTopic() {
        String title = tvTitle.getText().toString();
        if ("".equals(title)) {
            DialogUtils.showShortToast("请填写话题名称");
        } else {
            String content = tvAbstract.getText().toString();
            if ("".equals(content)) {
                DialogUtils.showShortToast("请填写话题简介");
            } else {
                DataProviderCenter.getInstance().newTopic(title, content, new HttpDataCallBack() {
                    @Override
                    public void onError(int errorCode) {
                    }

                    @Override
                    public void onComplete(Object content) {
                        // On an unsuccessful reply nothing is shown, and the screen stays open
                        // with its fields still filled.
                        if (JsonUtils.isSuccess(content.toString())) {
                            DialogUtils.showShortToast(JsonUtils.getValue(content.toString(), "msg"));
                            setResult(RESULT_OK);
                            exitActivity();
                        }
                    }
                });
            }
        }
    }
}
