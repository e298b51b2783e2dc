/*
 * Shows the message list for one sub-business type, named by the msgBizType and msgBizTypeName
 * extras, and marks its messages read on exit. onCreate reads the extras, builds the views, then
 * loads. Online it runs LoadMessageTask with pageSize; offline it shows MessageManager's cached
 * messages of the same type. Every network result goes through handleLoadResult, whether from the
 * first load, a pull-up at the list end, an empty-view retry or a reload after result 1002.
 * Leaving through back or the toolbar calls saveReadStatus before finish.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.task.LoadMessageTask;
import com.talvalio.common.task.MarkMessagesReadTask;
import com.talvalio.model.entity.Message;
import com.talvalio.model.manager.MessageManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.adapter.MessageListAdapter;
import com.talvalio.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements
		View.OnClickListener {

	private PullToRefreshListView refreshListView;
	private MessageListAdapter adapter;
	private BaseActivity context;
	/**
	 * Shared by the first load and the offline empty view's retry, so both hide the loading view
	 * before handling the result; it is assigned in loadMessages before either can run.
	 */
	private LoadMessageTask.MessageCallback loadCallback;

	private View loadingView;
	private View emptyView;

	private String bizType;
	private String bizTypeName;
	/**
	 * Number of messages requested per load. It starts at 10 and grows by 10 after each successful
	 * load, and each load replaces the adapter list, so every later request asks for the whole
	 * list at the larger size (10, 20, 30...).
	 */
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageInfo(this, getResources().getString(R.string.fragment_message));
		setContentView(R.layout.activity_message);
		context = this;
		// Extras are read before initViews because initViews puts bizTypeName into the title, and
		// the views must exist before loadMessages toggles them.
		readIntentExtras();
		initViews();
		loadMessages();
	}

	/**
	 * 监听返回操作
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press saves read status, so a held key does not repeat
		// the mark-read work.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			saveReadStatus();
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_toolbar_left) {
			saveReadStatus();
			this.finish();
		}
	}

	/**
	 * Collects every adapter message whose isMsgNeedUpdate flag is set and trims the local cache.
	 * When any message was unread, it marks those messages read in the background and passes their
	 * count for bizType to MessageManager.updateMessageCategory. Result code 1007 is set in every
	 * case. It reads the adapter, so initViews must have run.
	 */
	private void saveReadStatus() {
		int unReadNum = 0;
		List<Message> unReadMsg = new ArrayList<Message>();
		List<Message> messageList =adapter.getMessageList();
		for (Message message : messageList) {
			if(message.isMsgNeedUpdate()){
				unReadMsg.add(message);
				unReadNum++;
			}
		}
		// The cache is reset from the adapter's list before the read task starts, whether or not
		// anything was unread.
		keepLatestMessages(messageList);
		if(unReadMsg.size() > 0){
			new MarkMessagesReadTask(null).execute(unReadMsg);
			MessageManager.updateMessageCategory(bizType,unReadNum);
		}
		setResult(1007);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 重置本地消息，只保留前10条
	 *
	 */
	private void keepLatestMessages(List<Message> messageList) {
		// Copies at most the first ten entries in list order and hands them to
		// MessageManager.resetMessages. For example, 25 messages keep indices 0 to 9 and the loop
		// stops at i = 10, while 4 messages are all kept.
		List<Message> latestMessages = new ArrayList<Message>();
		for (int i = 0; i < messageList.size(); i++) {
			Message message = messageList.get(i);
			if (i < 10) {
				latestMessages.add(message);
			} else {
				break;
			}
		}
		MessageManager.resetMessages(latestMessages);
	}

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(MainApplication.loadString(R.string.activity_message));
		emptyView = findViewById(R.id.view_empty);
		loadingView = findViewById(R.id.view_loading);
		// Replaces the resource title set above with the sub-type name from the intent, so the
		// extra is what shows.
		title.setText(bizTypeName);
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_message);
		// The adapter starts empty; data arrives through setListMessage in showMessages or
		// showCachedMessages.
		adapter = new MessageListAdapter(context);
		refreshListView.setAdapter(adapter);


		// 修改沉浸栏颜色
		AppUtils.setStatusBarColorForceWithView(this, ContextCompat.getColor(this, android.R.color.transparent), findViewById(R.id.in_title));
	}

	private void readIntentExtras() {
		bizType = this.getIntent().getStringExtra("msgBizType");// 子业务类型
		bizTypeName = this.getIntent().getStringExtra("msgBizTypeName");// 子业务类型名称
		// An empty type name closes the page, and onCreate still goes on with initViews and
		// loadMessages after this returns.
		if(TextUtils.isEmpty(bizTypeName)){
			finish();
		}
	}

	private void loadMessages() {
		// Only the end of the list acts as a pull target, so pulling up past the last message
		// starts a reload.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		setupRefreshLabels();
		loadCallback = new LoadMessageTask.MessageCallback() {
			@Override
			public void onMessagesLoaded(List<Message> messages, boolean isResultOk, boolean tokenExpired) {
				loadingView.setVisibility(View.GONE);
				handleLoadResult(messages, isResultOk, tokenExpired);
			}
		};
		// 无网络时显示本地消息列表
		if (!MiscUtils.NetworkUtils.isNetworkConnected(context)) {
			showCachedMessages();
		} else {
			// The list and empty view are hidden while the first request runs; loadCallback hides
			// the loading view again.
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			refreshListView.setVisibility(View.GONE);
			new LoadMessageTask(loadCallback,bizType).execute(pageSize);
		}
	}

	/**
	 * 设置刷新翻页标签
	 */
	private void setupRefreshLabels() {
		// Labels are set on the end loading layout, the one PULL_FROM_END uses; the later calls
		// overwrite the labels set just above.
		refreshListView.getLoadingLayoutProxy(true, false);
		ILoadingLayout proxy = refreshListView.getLoadingLayoutProxy(false, true);
		proxy.setPullLabel("上拉刷新...");
		proxy.setRefreshingLabel("正在载入...");
		proxy.setReleaseLabel("放开刷新...");
		refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
		refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
		refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up uses its own callback, which ends the refresh animation instead of
				// touching the loading view, then shares handleLoadResult.
				LoadMessageTask.MessageCallback callback = new LoadMessageTask.MessageCallback() {
					@Override
					public void onMessagesLoaded(List<Message> messages, boolean isResultOk, boolean tokenExpired) {
						refreshListView.onRefreshComplete();
						handleLoadResult(messages, isResultOk, tokenExpired);
					}
				};
				// Each pull-up asks for the current pageSize, which has grown by 10 for each
				// earlier success.
				new LoadMessageTask(callback,bizType).execute(pageSize);
			}
		});
	}

	/**
	 * Used offline and after a failed load. It takes MessageManager's cached messages for bizType,
	 * keeps those whose getSubBizType equals bizType, and puts them in the adapter. If none match,
	 * a network-error empty view appears and retries the load when tapped; otherwise a network
	 * toast shows over the cached list.
	 */
	private void showCachedMessages() {
		String toastText = MainApplication.loadString(R.string.network_ungelivable);
		List<Message> messages;
		List<Message> newMessages = new ArrayList<>();
		messages = MessageManager.getBizTypeMessages(bizType);
		if(messages ==null){
			messages = new ArrayList<>();
		}else{
			for (int i = 0; i < messages.size(); i++) {
				if(messages.get(i).getSubBizType().equals(bizType)){
					newMessages.add(messages.get(i));
				}
			}
		}

		refreshListView.setVisibility(View.VISIBLE);
		adapter.setListMessage(newMessages);
		adapter.notifyDataSetChanged();
			// The empty view is hidden first and shown again below only when nothing matched.
			emptyView.setVisibility(View.GONE);
		if (newMessages.size() == 0) {
			refreshListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			TextView emptyTitle = (TextView) findViewById(R.id.tv_emptyText1);
			TextView emptyDetail = (TextView) findViewById(R.id.tv_emptyText2);
			ImageView emptyImage = (ImageView) findViewById(R.id.iv_emptyIcon);
			emptyTitle.setText(MainApplication.loadString(R.string.net_error));
			emptyImage.setImageResource(R.drawable.img_iv_vg_common_empty_view_net_work_error);
			emptyTitle.setVisibility(View.VISIBLE);
			emptyDetail.setVisibility(View.GONE);
			// Tapping retries with the shared loadCallback and the current pageSize.
			emptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadingView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					refreshListView.setVisibility(View.GONE);
					new LoadMessageTask(loadCallback, bizType).execute(pageSize);
				}
			});
		} else {
			ToastUtils.showShort(context, toastText);
		}
	}

	/**
	 * Replaces the adapter contents with the loaded page; an empty page instead shows the
	 * no-messages empty view with its action button hidden.
	 */
	private void showMessages(List<Message> messages) {
		if (messages.size() == 0) {
			refreshListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			TextView emptyTitle = (TextView) findViewById(R.id.tv_emptyText1);
			TextView emptyDetail = (TextView) findViewById(R.id.tv_emptyText2);
			findViewById(R.id.tv_emptyAction).setVisibility(View.GONE);
			ImageView emptyImage = (ImageView) findViewById(R.id.iv_emptyIcon);
			emptyTitle.setText(MainApplication.loadString(R.string.activity_message_nothing));
			emptyImage.setImageResource(R.drawable.img_iv_activity_message_nothing);
			emptyTitle.setVisibility(View.VISIBLE);
			emptyDetail.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			refreshListView.setVisibility(View.VISIBLE);
			adapter.setListMessage(messages);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * tokenExpired takes precedence over isResultOk, and a failure falls back to the cache.
	 * pageSize grows only after a success: the first load asks for 10, success sets 20, and the
	 * next pull-up asks for 20.
	 */
	private void handleLoadResult(List<Message> messages, boolean isResultOk, boolean tokenExpired) {
		if (tokenExpired) {
			UserManager.goToLoginActivityByTokenTimeOut(this);
		} else {
			if (!isResultOk) {
				showCachedMessages();
			} else {
				showMessages(messages);
				pageSize += 10;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 111 with result 1002 reloads the list at the current pageSize through a callback
		// that behaves like loadCallback; any other result for request 111 closes the page.
		if (requestCode == 111) {
			if (resultCode == 1002) {
				LoadMessageTask.MessageCallback callback = new LoadMessageTask.MessageCallback() {
					@Override
					public void onMessagesLoaded(List<Message> messages, boolean isResultOk, boolean tokenExpired) {
						loadingView.setVisibility(View.GONE);
						handleLoadResult(messages, isResultOk, tokenExpired);
					}
				};
				loadingView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				refreshListView.setVisibility(View.GONE);
				new LoadMessageTask(callback,bizType)
						.execute(pageSize);
			} else {
				// 登陆失败
				finish();
			}
		}
	}

	@Override
	public String getTitleText() {
		return MainApplication.loadString(R.string.event_cxyapp_p_msg_msgList);
	}
}
