/*
 * Shows one message's detail, taken either from a serialized Message under the "message" extra or
 * fetched by LoadMessageDetailTask with the "msgId" extra and the logged-in account id. onCreate
 * binds views before reading the extras, because reading them may render the message at once.
 * Fetch results pass through handleDetailResult, which sends expired tokens to login, shows the
 * message or shows a tap-to-retry error view. Tapping the content or the next button records an
 * event and hands the current message to MessageDispatcher, which also decides whether the next
 * button appears.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.manager.MessageDispatcher;
import com.talvalio.common.task.LoadMessageDetailTask;
import com.talvalio.model.entity.Message;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.MiscUtils;

public class MessageDetailPageActivity extends BaseActivity implements View.OnClickListener {

    private TextView contentText;
    private TextView timeText;
    private TextView messageTitleText;
    private TextView nextButton;

    private TextView toolbarTitle;
    private View emptyView;
    private View loadingView;

    private View contentLayout;

    /**
     * Set only when no "message" extra is present; it stays null otherwise, which keeps
     * onActivityResult from reloading.
     */
    private String msgId;
    /**
     * Holds the message from the extras or the last fetch result, including a failed fetch's;
     * onClick dispatches whatever it holds.
     */
    private Message message; // 消息对象

    private boolean isLoading = false;

    /**
     * Assigned at the start of readIntentArgs; showLoadError and onClick read it, so they depend
     * on readIntentArgs having run.
     */
    private MessageDetailPageActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail_page);
        // Views are bound first since readIntentArgs may call showMessage, which writes to them.
        bindViews();
        readIntentArgs();
    }


    private void showLoadError() {
        // When offline, a toast is shown as well. The tap-to-retry error view always appears.
        boolean isConnected = MiscUtils.NetworkUtils.isNetworkConnected(activity);
        if (!isConnected) {// 无网络
            String netWork = MainApplication.loadString(R.string.network_ungelivable);
            ToastUtils.showShort(activity,netWork);
        }
        //点击空白页面或者重试的时候重新获取数据
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        TextView emptyTitle = (TextView)findViewById(R.id.tv_emptyText1);
        TextView emptyDetail = (TextView)findViewById(R.id.tv_emptyText2);
        ImageView emptyImage = (ImageView)findViewById(R.id.iv_emptyIcon);
        emptyTitle.setText(MainApplication.loadString(R.string.net_error));
        emptyImage.setImageResource(R.drawable.img_iv_vg_common_empty_view_net_work_error);
        emptyTitle.setVisibility(View.VISIBLE);
        emptyDetail.setVisibility(View.GONE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });
    }

    private void handleDetailResult(Message message, Boolean isResultOk, Boolean tokenTimedOut) {
        // The loading view is hidden before branching, so it goes away for every outcome.
        loadingView.setVisibility(View.GONE);
        // An expired token takes precedence over the result flag.
        if (tokenTimedOut) {
                UserManager.goToLoginActivityByTokenTimeOut(this);
        } else {
            if (isResultOk) {
                showMessage(message);
            } else {
                showLoadError();
            }
        }
    }

    private void readIntentArgs() {
        activity = this;
        Bundle bundle = getIntent().getExtras();
        // A passed message is shown directly with no request; with no "message" extra and an empty
        // msgId, nothing is requested.
        if (bundle != null && bundle.containsKey("message")) {
            this.message = (Message) bundle.getSerializable("message");
            showMessage(this.message);
        } else {
            this.msgId = getIntent().getStringExtra("msgId");
            if (!TextUtils.isEmpty(this.msgId)) {
                loadDetail();
            }
        }
    }

    private void loadDetail() {
        // Only the loading view stays visible while the request runs; handleDetailResult hides it.
        loadingView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // The task receives the logged-in account id and msgId, in that order.
        new LoadMessageDetailTask(this,new LoadMessageDetailTask.MessageDetailCallback() {
            @Override
            public void onDetailLoaded(Message msg, Boolean isResultOk, Boolean tokenTimedOut) {
                // The field is overwritten before handling, so a later dispatch uses the fetched
                // message.
                message = msg;
                handleDetailResult(msg, isResultOk, tokenTimedOut);
            }
        }).execute(UserManager.getUser().getAccountId(), msgId);
    }

    private void bindViews() {
        View titleLayout = findViewById(R.id.in_title);
        toolbarTitle = (TextView) titleLayout.findViewById(R.id.tv_title);
        this.contentText = (TextView) findViewById(R.id.tv_message_content);
        this.contentLayout = findViewById(R.id.ll_message);
        this.timeText = (TextView) findViewById(R.id.tv_message_dete);
        this.messageTitleText = (TextView) findViewById(R.id.tv_message_title);
        this.nextButton = (TextView) findViewById(R.id.tv_message_next);
        this.emptyView = findViewById(R.id.view_empty);
        this.loadingView = findViewById(R.id.view_loading);
        findViewById(R.id.tv_message_next).setOnClickListener(this);
        this.contentLayout.setOnClickListener(this);
    }

    public void showMessage(Message message) {
        // A null message closes the page instead of rendering.
        if (message == null) {
            finish();
            return;
        }
        toolbarTitle.setText("消息通知详情");
        this.contentText.setText(message.getMsgContent());
        this.messageTitleText.setText(message.getSubBizTypeName());
        this.nextButton.setText(message.getMsgDetailTip());
        contentLayout.setVisibility(View.VISIBLE);
        this.timeText.setText(message.getMsgTime());
        // The next button is shown only when MessageDispatcher reports the message as routable.
        if(MessageDispatcher.isRoutableMessage(message)){
            this.nextButton.setVisibility(View.VISIBLE);
        }else{
            this.nextButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result closes the page if the user is not logged in. When logged in, only
        // result 1002 reloads the detail, and only when it was fetched by msgId.
        if (!UserManager.isLogined()) {
            this.finish();
        } else {
            if (resultCode == 1002 && !TextUtils.isEmpty(msgId)) {
                loadDetail();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The next button and the content area both dispatch the current message after
            // recording the same event.
            case R.id.tv_message_next:
            case R.id.ll_message:
                this.recordEvent(MainApplication.loadString(R.string.umeng_event_me_message_center_detail));
                MessageDispatcher.dispatchMessage(activity, message);
                break;
            case R.id.ll_toolbar_left:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public String getTitleText() {
        return MainApplication.loadString(R.string.event_cxyapp_p_msg_msgDtl);
    }

}
