package com.talvalio.ui.activity.usergrant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.TaskActivity;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.LoadMessageTypeTask;
import com.talvalio.http.network.MessageApi;
import com.talvalio.model.MsgCenterItemBean;
import com.talvalio.model.entity.MessageCategory;
import com.talvalio.model.manager.MessageManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.adapter.MessageCenterListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageCenterActivity extends TaskActivity {
    private static final int    LOAD_LIST                   = 10;
    private static final int    LOAD_CATEGORIES             = LOAD_LIST + 1;
    private static final int    REFRESH_CATEGORIES          = LOAD_LIST + 2;
    private MessageCenterListAdapter        adapter;
    private RecyclerView                    recyclerView;
    private MessageHandler handler5;

    public static void start(Activity activity){
        Intent intent = new Intent(activity, MessageCenterActivity.class);
        activity.startActivityForResult(intent, 109);
    }

    private int footerType = 7;
    private List<MsgCenterItemBean>         items                       = new ArrayList<>();
    private List<MessageCategory>           categories                  = new ArrayList<>();
    private int                     page = 1;
    private boolean loading = false;
    private LoadMessageTypeTask.MessageTypeCallback categoryCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        showProgress = false;
        initViews();
        setupList();
    }

    @Override
    public String getTitleText() {
        return MainApplication.loadString(R.string.event_cxyapp_p_msg_msgCenter);
    }

    private void setupList(){
        handler5 = new MessageHandler(this);
        EventUtils.register(this);
        MsgCenterItemBean bean = new MsgCenterItemBean();
        bean.setViewType(1);
        items.add(bean);
        adapter = new MessageCenterListAdapter(this, items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                boolean didNotScroll = dx == 0 && dy == 0;
                if (didNotScroll) {
                    return;
                }
                if (MessageCenterListAdapter.isScrollToBottomArea(recyclerView)
                        && !loading
                        && footerType != 9
                        && footerType != 8) {
                    MessageCenterActivity.this.recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            page ++;
                            requestPage();
                        }
                    });
                }
            }
        });

        categoryCallback = new LoadMessageTypeTask.MessageTypeCallback() {
            @Override
            public void onMessageTypesLoaded(List<MessageCategory> messageCategorys, boolean success, boolean tokenTimeOut) {
                onCategoriesLoaded(messageCategorys, success, tokenTimeOut);
            }
        };
        new LoadMessageTypeTask(categoryCallback).execute();
    }

    private void onCategoriesLoaded(List<MessageCategory> messageCategorys, boolean success, Boolean tokenTimeOut){
        if (!active) {
            return;
        }
        if (tokenTimeOut) {
            UserManager.goToLoginActivityByTokenTimeOut(this);
            return;
        }
        if (success) {
            if (messageCategorys.size() > 0) {
                categories.clear();
                categories.addAll(messageCategorys);
            }
            requestPage();
        } else {
            executeTask(LOAD_CATEGORIES);
            ToastUtils.makeShortToastRes(R.string.net_error);
            showFooter(8, false);
        }
    }

    /** The "load more" footer: fetches the next page. */
    public void loadMore() {
        page++;
        requestPage();
    }

    public void requestPage(){
        executeTask(LOAD_LIST);
        showFooter(7, false);
        loading = true;
    }

    private void initViews(){
        TextView titleTv = (TextView) findViewById(R.id.in_title).findViewById(R.id.tv_title);
        titleTv.setText(R.string.text_message_center);
        recyclerView = (RecyclerView) findViewById(R.id.rv_message);
        AppUtils.setStatusBarColorForceWithView(this, ContextCompat.getColor(this, android.R.color.transparent), findViewById(R.id.in_title));
    }

    private void syncUnreadCounts() {
        MessageManager.resetMessageCategory(categories);
        int importantCount = 0, normalCount = 0;
        for (int i=0; i<categories.size(); i++) {
            if ("1".equals(categories.get(i).getCategoryLevel())) {
                importantCount += categories.get(i).getCategoryUnReadNumber();
                SPManager.setImportantUnreadCount(importantCount);
            }
            if ("2".equals(categories.get(i).getCategoryLevel())) {
                normalCount += categories.get(i).getCategoryUnReadNumber();
                SPManager.setNormalUnreadCount(normalCount);
            }
        }
        Event event = new Event();
        event.setEventId("App_MessageChanged");
        EventUtils.postEvent(event, false);
    }

    @Override
    protected Object doTaskInBackground(int taskCode, Object... parameters) throws NormalException {
        Object result;
        switch (taskCode) {
            case LOAD_LIST: {
               Map<String,Object> map = MessageApi.queryNoticeList(page);
                if (map != null && map.size() > 0) {
                    if ("1".equals(FormatUtils.toSafeString(map.get("isEnd")))) {
                        showFooter(9, true);
                    }
                }
                result = MessageApi.parseBulkMessages(page, map);
            } break;
            case LOAD_CATEGORIES:{
                List<MessageCategory> items = MessageManager.getMessageCategory();
                if (items.size() > 0) {
                    categories.addAll(items);
                }
                result = MessageManager.getBulkMsgs();
            }break;
            case REFRESH_CATEGORIES:{
                result = MessageManager.getMessageCategory();
            }break;
            default:return super.doTaskInBackground(taskCode, parameters);
        }
        return result ;
    }

    @Override
    protected void onTaskResult(int taskCode, Object[] parameters, Object result) throws NormalException {
        super.onTaskResult(taskCode, parameters, result);
        switch (taskCode) {
            case LOAD_LIST:
            case LOAD_CATEGORIES:{
                loading = false;
                int oldCount = items.size();
                List msgs = (List) result;
                if (page == 1) {
                    int clearSize = items.size() ;
                    if ( clearSize> 0) {
                        items.clear();
                        adapter.notifyItemRangeRemoved(0, clearSize);
                        oldCount = 0;
                    }
                    items.addAll(MessageCenterListAdapter.genItemBeen(categories));
                } else {
                    removeFooterItems();
                }
                if (msgs != null && msgs.size() > 0) {
                    if (page == 1) {
                        MsgCenterItemBean beanBulk = new MsgCenterItemBean();
                        beanBulk.setViewType(5);
                        items.add(beanBulk);
                    }
                    items.addAll(MessageCenterListAdapter.genBulkItemBeen(msgs));
                    MsgCenterItemBean bean = new MsgCenterItemBean();
                    bean.setViewType(this.footerType);
                    items.add(bean);
                } else if (items.size() == 0){
                    MsgCenterItemBean bean = new MsgCenterItemBean();
                    bean.setViewType((taskCode == LOAD_CATEGORIES ? 3 : 2));
                    items.add(bean);
                }
                if (oldCount>=0 && oldCount<=items.size()-1) {
                    adapter.notifyItemRangeInserted(oldCount, items.size());
                }
            }break;
            case REFRESH_CATEGORIES:{
                List<MessageCategory> messageCategorys = (List<MessageCategory>) result;
                if (messageCategorys == null || messageCategorys.size() != categories.size()) {
                    return;
                }
                List<MsgCenterItemBean> newItems = MessageCenterListAdapter.genItemBeen(messageCategorys);
                for (int i = 0; i<newItems.size(); i++) {
                    categories.set(i, messageCategorys.get(i));
                    items.set(i, newItems.get(i));
                }
                adapter.notifyItemRangeChanged(0, newItems.size());
            }break;
        }
    }

    @Override
    protected void onTaskError(int taskCode, Object[] parameters, Exception exception) {
        super.onTaskError(taskCode, parameters, exception);
        switch (taskCode) {
            case LOAD_LIST:{
                if (page > 1) {
                    page -- ;
                }
                if (footerType != 9) {
                    showFooter(8, false);
                }
                if (exception instanceof NormalException && "4001".equals(((NormalException) exception).getErrCode())) {
                    UserManager.goToLoginActivityByTokenTimeOut(this);
                    return;
                }
                ToastUtils.makeShortToast(exception.getMessage());
            }break;
        }
    }

    public void showFooter(final int viewType, boolean async) {
        if (recyclerView == null || adapter == null) {
            return;
        }
        if (async) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    showFooter(viewType, false);
                }
            });
        } else {
            footerType = viewType;
            removeFooterItems();

            MsgCenterItemBean bean = new MsgCenterItemBean();
            bean.setViewType(viewType);
            items.add(bean);
            adapter.notifyItemInserted(items.size()-1);
        }
    }

    private void removeFooterItems() {
        List<MsgCenterItemBean> temp = new ArrayList<>();
        temp.addAll(items);
        for (int i = 0; i < temp.size(); i++) {
            MsgCenterItemBean itemBean = temp.get(i);
            if (itemBean.getViewType() == 9
                    || itemBean.getViewType() == 7
                    || itemBean.getViewType() == 8) {
                items.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!UserManager.isLogined()) {
            finish();
            return;
        }
        if (resultCode == 1014) {
            finish();
            return;
        }

        if (requestCode == 111) {
            if (resultCode == RESULT_CANCELED) {
                finish();
                return;
            }
        }

        if (resultCode == 1007) {
            executeTask(REFRESH_CATEGORIES);
            return;
        }

        if (resultCode == 1002) {
            if (data.getBooleanExtra("isChangedUser", false)) {
                if (!data.getBooleanExtra("isLoginTipConsumed", false)) {
                    ToastUtils.makeShortToastRes(R.string.common_account_changed_tip);
                    data.putExtra("isLoginTipConsumed", true);
                }
                setResult(resultCode, data);
                finish();
            } else {
                new LoadMessageTypeTask(categoryCallback).execute();
            }
            return;
        }

        if (requestCode == 130) {
            MessageManager.syncIMMsgUnreadCount(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            syncUnreadCounts();
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_toolbar_left: {
                syncUnreadCounts();
                finish();
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventUtils.unregister(this);
    }
    static class MessageHandler extends Handler{
        WeakReference<MessageCenterActivity> activityRef;

        public MessageHandler(MessageCenterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MessageCenterActivity messageCenterActivity = activityRef.get();
            if (null == messageCenterActivity || messageCenterActivity.isFinishing()) {
                return;
            }
            String eventId;
            if (msg.obj == null) {
                Event event = new Event();
                eventId = event.getEventId();
            }else{
                eventId = ((Event)msg.obj).getEventId();
            }
            if ("App_MessageChanged".equals(eventId)){
                int unreadCount = SPManager.getIntValue("message_im_unread", 0);
                messageCenterActivity.adapter.updateImUnreadCount(unreadCount);
            }
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(Event event) {
        Message message = handler5.obtainMessage();
        message.obj = event;
        handler5.sendMessage(message);
    }

}
