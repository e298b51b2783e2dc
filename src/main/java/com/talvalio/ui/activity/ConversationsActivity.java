/*
 * Lists chat conversations loaded in the background by ConversationLoadTask and sorted newest
 * first, with a swipe menu that deletes a conversation on the server through
 * DeleteConversationTask. When the page is opened from a push that carries toChatUser, the load
 * result is used to open that chat first with request code 129, and the list is shown afterwards.
 * Event bus events reach the main thread through ActivityHandler, which calls refreshConversations
 * to refill and re-sort the rows already in the adapter. The show methods switch the loading,
 * empty/error and list views so that one of them is visible at a time. onCreate must build the
 * views and adapter before checkPushIntent sets chatUserId, which the load callback reads.
 */
package com.talvalio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.LoadingDialog;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.easeChat.ConversationLoadTask;
import com.talvalio.common.easeChat.EaseChatUtil;
import com.talvalio.common.easeChat.EaseUserCallback;
import com.talvalio.http.network.ImNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Conversation;
import com.talvalio.model.entity.EaseShop;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.adapter.ConversationsAdapter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationsActivity extends BaseActivity implements View.OnClickListener
{
	private SwipeMenuRecyclerView recyclerView;

	private View emptyView;

	private LinearLayout loadingView;

	private ConversationsAdapter adapter;

	private Context context;

	private ActivityHandler activityHandler;

	/**
	 * Stays empty unless a push intent supplies toChatUser; the load callback branches on it to
	 * open that chat instead of only showing the list.
	 */
	private String chatUserId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String title = getResources().getString(R.string.activity_converstions);
		this.setPageInfo(this, title);

		setContentView(R.layout.activity_conversations);

		((TextView)findViewById(R.id.tv_title)).setText(title);

		this.context = this;

		// 初始化视图控件
		initViews();

		// Needs the views found by initViews, and creates the adapter that every later show method
		// writes to.
		initRecyclerView();

		// Must run before loadConversations because it sets chatUserId; finish() here does not
		// stop the rest of onCreate.
		checkPushIntent();

		showContent();

		// 获取会话列表并展示
		loadConversations();

		// Forces the Chinese locale when the device language is not Chinese; the layout and title
		// are already set, so only text resolved after this follows the new configuration.
		Locale loc = Locale.getDefault();
		if (!loc.getLanguage().startsWith("zh"))
		{
			setAppLocale(Locale.CHINA);
		}
	}

	//检查推送
	private void checkPushIntent()
	{
		// 判断是否为推送跳转
		Intent intent = getIntent();
		if (intent.hasExtra("isPush") && intent.getBooleanExtra("isPush",
				false))
		{
			if (intent.hasExtra("toChatUser"))
			{
				chatUserId = intent.getStringExtra("toChatUser");

			}
			if (TextUtils.isEmpty(chatUserId))
			{
				ToastUtils.showLongRes(context, R.string.activity_loading_push_message_no_conversations);
				finish();
			}
		}

		// Registration happens on every path, including after finish() above, and is paired with
		// the unregister in onDestroy.
		EventUtils.register(this);
	}

	@Override
	protected void onDestroy()
	{
		// The delayed runnable in openChatWithUser checks active, so clearing it here keeps that
		// runnable from touching the list after destruction.
		active = false;
		adapter.mActivity.active = false;

		EventUtils.unregister(this);

		super.onDestroy();
	}

	private void loadConversations()
	{
		EaseUserCallback userCallback = new EaseUserCallback()
		{
			@Override
			public void onSuccess(Object... data)
			{

			}

			@Override
			public void onListLoaded(List datas)
			{
				// The raw list is copied into a typed list, and a null or empty result becomes an
				// empty list, so the methods called next never receive null.
				List<Conversation> conversations = new ArrayList<>();
				if (datas != null && datas.size() > 0)
				{
					conversations.addAll(datas);
				}

				if (!TextUtils.isEmpty(chatUserId))
				{
					openChatWithUser(conversations);
				}
				else
				{
					showConversations(conversations);
				}
			}

			@Override
			public void onUserNotFound()
			{
				// A load with no user sends the page to login through the token-timeout path.
				UserManager.goToLoginActivityByTokenTimeOut(
						ConversationsActivity.this);
			}

			@Override
			public void onError(String msg)
			{
				// Shows the retry view; tapping it starts the load again.
				showNetworkError();
			}
		};

		//显示列表或者推送跳转
		ConversationLoadTask conversationLoadTask = new ConversationLoadTask(userCallback);
		conversationLoadTask.execute();
	}

	@Override
	public void onActivityReenter(int resultCode, Intent data)
	{
		super.onActivityReenter(resultCode, data);
	}

	/**
	 * Opens the chat whose shop IM id matches chatUserId, ignoring case, and shows the list once
	 * the chat call reports back. An empty list or no match shows the no-conversation toast and
	 * finishes. The first match wins: with ids "AB12" then "ab12" and chatUserId "ab12", only the
	 * earlier one is used.
	 */
	private void openChatWithUser(final List<Conversation> conversations)
	{
		//已加载会话信息
		//本地会话是否有
		if (conversations == null || conversations.size() == 0)
		{
			//无会话，提示并退出
			ToastUtils.showLongRes(context, R.string.activity_loading_push_message_no_conversations);

			finish();
			return;
		}

		Conversation pushConversation = null;
		for (Conversation conversation : conversations)
		{
			if (conversation.getShopIMId()
							.equalsIgnoreCase(chatUserId))
			{
				pushConversation = conversation;
				break;
			}
		}

		if (pushConversation != null)
		{
			EaseShop easeShop = new EaseShop(pushConversation);

			EaseChatUtil.ChatCallback callback = new EaseChatUtil.ChatCallback()
			{
				@Override
				public void success()
				{
					// On success the list is filled after 1000 ms on the main looper, and only
					// while active is still true, so a destroyed activity is not updated.
					new Handler(getMainLooper()).postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (active)
							{
								// 展示会话列表
								showConversations(conversations);
							}
						}
					}, 1000);

				}

				@Override
				public void fail(final String msg)
				{
					// On failure the list is shown after 100 ms, with the error text as a short
					// toast.
					recyclerView.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							// 展示会话列表 + toast消息
							showConversations(conversations);

							ToastUtils.makeShortToast(msg);

						}
					}, 100);
				}
			};

			EaseChatUtil easeChatUtil = new EaseChatUtil();

			// Request code 129 brings the chat page's result back to the 129 case of
			// onActivityResult.
			easeChatUtil.startChat(this, easeShop, false, callback,
					129);
		}
		else
		{
			//未找到对应会话，提示并退出
			ToastUtils.showLongRes(context, R.string.activity_loading_push_message_no_conversations);

			finish();
		}
	}

	// 展示会话列表
	private void showConversations(List<Conversation> conversations)
	{
		// A non-empty list is filled by fillConversationInfo and then sorted before the list view
		// is shown. The adapter is reset with the same list in both branches, so an empty load
		// also clears old rows.
		if (conversations != null && conversations.size() > 0)
		{
			EaseChatUtil.fillConversationInfo(conversations);

			sortConversations(conversations);

			showList();
		}
		else
		{
			//无数据

			showEmpty();
		}

		adapter.resetDatas(conversations);
		adapter.notifyDataSetChanged();
	}

	private void sortConversations(List<Conversation> conversations)
	{
		// Lists of zero or one element are already in order, so the sort is skipped.
		if (1 < conversations.size())
		{
			Collections.sort(conversations, new ConversationComparator());
		}
	}

	// 显示加载中
	private void showContent()
	{
		// Loading state, with only the spinner layout visible; it is used at startup, on retry and
		// after a user change.
		recyclerView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	private void showEmpty()
	{
		recyclerView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);

		// The empty view's children are looked up on each call; the icon is not set here, so it
		// keeps any image that an earlier network error set.
		ImageView mIvEmptyIcon = (ImageView)findViewById(R.id.iv_emptyIcon);
		TextView mTvEmptyText1 = (TextView)findViewById(R.id.tv_emptyText1);
		TextView mTvEmptyText2 = (TextView)findViewById(R.id.tv_emptyText2);
		View mTvEmptyAction = findViewById(R.id.tv_emptyAction);

		// Hides the action button and second line so that only the empty-list message shows.
		mTvEmptyAction.setVisibility(View.GONE);
		mTvEmptyText1.setVisibility(View.VISIBLE);
		mTvEmptyText2.setVisibility(View.GONE);

		mTvEmptyText1.setText(R.string.activity_converstions_empty);
	}

	// 显示无网络
	private void showNetworkError()
	{
		recyclerView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);

		ImageView mIvEmptyIcon = (ImageView)findViewById(R.id.iv_emptyIcon);
		TextView mTvEmptyText1 = (TextView)findViewById(R.id.tv_emptyText1);
		TextView mTvEmptyText2 = (TextView)findViewById(R.id.tv_emptyText2);

		mTvEmptyText2.setVisibility(View.GONE);
		mTvEmptyText1.setVisibility(View.VISIBLE);

		mIvEmptyIcon.setImageResource(R.drawable.img_iv_vg_common_empty_view_net_work_error);
		mTvEmptyText1.setText(R.string.network_unavailable);

		// The listener stays on emptyView afterwards; each tap restarts the load and returns to
		// the loading state.
		emptyView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 获取会话列表并展示
				loadConversations();

				showContent();
			}
		});
	}

	// 显示列表
	private void showList()
	{
		recyclerView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}

	private void initViews()
	{
		recyclerView = (SwipeMenuRecyclerView)findViewById(R.id.rcv_conversation);

		emptyView = findViewById(R.id.view_empty);

		loadingView = (LinearLayout)findViewById(R.id.ll_loading);
	}

	private void initRecyclerView()
	{
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		recyclerView.setHasFixedSize(true);

		recyclerView.setItemAnimator(new DefaultItemAnimator());

		adapter = new ConversationsAdapter(this);

		recyclerView.setAdapter(adapter);

		// Each row gets one right-side menu item: a delete button 75 dp wide on a red selector
		// background.
		recyclerView.setSwipeMenuCreator(new com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator()
		{
			@Override
			public void onCreateMenu(com.yanzhenjie.recyclerview.swipe.SwipeMenu left, com.yanzhenjie.recyclerview.swipe.SwipeMenu right, int viewType)
			{
				right.addMenuItem(new com.yanzhenjie.recyclerview.swipe.SwipeMenuItem(ConversationsActivity.this)
						.setBackgroundDrawable(R.drawable.btn_selector_common_red).setText(R.string.activity_converstions_delete_message)
						.setTextColor(ContextCompat.getColor(ConversationsActivity.this, R.color.text_white))
						.setWidth(com.drarinor.applib.utils.DisplayUtils.dpToPx(ConversationsActivity.this, 75.0F)));
			}
		});

		recyclerView.setSwipeMenuItemClickListener(
				new com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener()
				{
					@Override
					public void onItemClick(com.yanzhenjie.recyclerview.swipe.Closeable bridge,
								  int adapterPosition,
								  int menuPosition,
								  int direction)
					{
						// The menu closes before the delete starts, and the row is taken by
						// adapter position from the adapter's current data.
						bridge.smoothCloseMenu();

						deleteConversation(
								(Conversation)adapter.getDatas()
									   .get(adapterPosition));
					}
				});

		// Colours the status bar transparent, tied to the title bar view.
		AppUtils.setStatusBarColorForceWithView(this,
				ContextCompat.getColor(this,
						android.R.color.transparent
				),
				findViewById(R.id.in_title));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		// Only the left toolbar button is handled, and it just closes the page.
		switch (v.getId())
		{
			case R.id.ll_toolbar_left:
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode,
									int resultCode,
									Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Handles results from the two child pages, request codes 111 and 129. For 111, code 1002
		// goes to handleChangedUser, and every other code is passed on to this page's caller
		// before finishing.
		switch (requestCode)
		{
			case 111:
				if (resultCode == 1002)
				{
					handleChangedUser(requestCode, resultCode, data);
				}
				else if (resultCode == 1014)
				{
					// With isChangedUser set, the account-changed toast is shown here and
					// isLoginTipConsumed is added to the forwarded intent; otherwise the intent is
					// forwarded unchanged. Both paths finish.
					if (data == null
							|| !data.getBooleanExtra("isChangedUser", false))
					{
						setResult(resultCode, data);

						finish();
					}
					else
					{
						ToastUtils.makeShortToastRes(R.string.common_account_changed_tip);

						data.putExtra("isLoginTipConsumed", true);

						setResult(resultCode, data);

						finish();
					}
				}
				else
				{
					setResult(resultCode, data);

					finish();
				}
				break;
			case 129:
				// 从聊天页回来
				if (resultCode == RESULT_OK)
				{
					List<Conversation> conversations = adapter.getDatas();
					if (conversations != null && conversations.size() > 0)
					{
						if (EaseChatUtil.fillConversationInfo(conversations))
						{
							List<Conversation> newConversations = new ArrayList<>();
							newConversations.addAll(conversations);
							sortConversations(newConversations);
							adapter.resetDatas(newConversations);
							adapter.notifyDataSetChanged();
						}
					}
				}
				else if (resultCode == 1002)
				{
					handleChangedUser(requestCode, resultCode, data);
				}
				else if (resultCode == 1014)
				{
					if (data == null
							|| !data.getBooleanExtra("isChangedUser", false))
					{
						setResult(resultCode, data);

						finish();
					}
					else
					{
						ToastUtils.makeShortToastRes(R.string.common_account_changed_tip);

						data.putExtra("isLoginTipConsumed", true);

						setResult(resultCode, data);

						finish();
					}
				}
				else if (resultCode == 1006)
				{
					setResult(resultCode, data);

					finish();
				}
				break;
			default:
				break;
		}
	}

	// 处理用户修改
	private void handleChangedUser(int requestCode,
								   int resultCode,
								   Intent intent)
	{
		// 如果获取到用户修改信息  则关闭该页面
		// 否则为该页面请求所以刷新数据即可
		boolean needsOut = false;
		// With isChangedUser set, the result is forwarded and the page finishes. Without it, for
		// example with a null intent, the list reloads and the loading view returns.
		if (intent != null
				&& intent.getBooleanExtra("isChangedUser", false))
		{
			needsOut = true;
			intent.putExtra("isLoginTipConsumed", true);
			ToastUtils.makeShortToastRes(R.string.common_account_changed_tip);
			intent.putExtra("isLoginTipConsumed", true);
			setResult(resultCode, intent);
			finish();
		}
		if (!needsOut)
		{
			loadConversations();
			showContent();
		}
	}

	@Override
	public String getTitleText()
	{
		return MainApplication.loadString(R.string.event_cxyapp_p_im_sessionList);
	}

	private void deleteConversation(Conversation conversation)
	{
		DeleteConversationTask deleteConversationTask = new DeleteConversationTask(
				conversation);

		deleteConversationTask.execute();
	}

	//对应异步任务 删除会话
	public class DeleteConversationTask extends AsyncTask<Void, Void, BaseResponse>
	{
		/**
		 * The conversation to delete: its shop id is sent in the request, and the same object is
		 * removed from the adapter on success.
		 */
		Conversation conversation;

		LoadingDialog progressDialog;

		boolean isActionSuccess = false;

		public DeleteConversationTask(Conversation conversation)
		{
			this.conversation = conversation;
		}

		@Override
		protected void onPreExecute()
		{
			String txt = context.getString(R.string.activity_converstions_delete_message);
			// The dialog is shown in onPreExecute on the main thread and is dismissed in
			// onDeleteResult.
			progressDialog = DialogUtils.showLoading(context, txt,
					false);
		}

		@Override
		protected BaseResponse doInBackground(Void... params)
		{
			// doInBackground runs on a worker thread, so the network request in requestDelete
			// stays off the main thread.
			return requestDelete(params);
		}

		@Override
		protected void onPostExecute(BaseResponse baseResponse)
		{
			onDeleteResult(baseResponse);
		}

		protected BaseResponse requestDelete(Void... params)
		{
			BaseResponse response = ImNetManager.deleteImSession(
					conversation.getShopId());

			return response;
		}

		protected void onDeleteResult(BaseResponse response)
		{
			super.onPostExecute(response);

			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}

			// 如果删除结果返回成功 则更新  这里增加列表长度的判断
			if ("1000".equals(response.getCode()))
			{
				// 如果删除结果返回成功 则从视图中删除
				adapter.getDatas()
					   .remove(conversation);

				// For code 1000, the conversation is removed from the adapter's list by equality,
				// and the remaining size picks the view: deleting the only row leaves 0 and shows
				// the empty view.
				List<Conversation> datas = adapter.getDatas();

				adapter.notifyDataSetChanged();

				if (datas != null
						&& datas.size() > 0)
				{
					showList();
				}
				else
				{
					showEmpty();
				}
			}
			else if ("4001".equals(response.getCode()))
			{
				// Code 4001 goes to login through the token-timeout path; any other code shows the
				// server's message.
				UserManager.goToLoginActivityByTokenTimeOut(ConversationsActivity.this);
			}
			else
			{
				ToastUtils.showLong(context, response.getMsg());
			}
		}
	}

	/**
	 * 按最后聊天时间倒序排列；无last_chat_time的排在后面
	 */
	private class ConversationComparator implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			return compareByLastChat((Conversation)o1,
					(Conversation)o2);
		}

		public int compareByLastChat(Conversation conversation1,
									 Conversation conversation2)
		{
			// For example, times 500 and 300 give Long.compare(300, 500) = -1, so 500 sorts first.
			// Times 0 and 300 give 1, so the zero one sorts after. Two zeros compare equal and
			// keep their order, because Collections.sort is stable.
			long t1 = conversation1.getLastChatTimeLong();
			long t2 = conversation2.getLastChatTimeLong();

			if ((t1 == 0))
			{
				if ((t2 > 0))
				{
					return 1;
				}
			}
			else if ((t2 == 0))
			{
				if ((t1 > 0))
				{
					return -1;
				}
			}

			return Long.compare(t2, t1);
		}
	}

	/**
	 * Sets both the JVM default locale and the resources configuration; any exception is only
	 * logged.
	 */
	public void setAppLocale(@NonNull Locale locale)
	{
		try
		{
			Configuration appConfiguration = getResources().getConfiguration();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			Locale.setDefault(locale);
			appConfiguration.locale = locale;
			getResources().updateConfiguration(appConfiguration, dm);
		}
		catch (Exception e)
		{
			LogUtils.e(e.getMessage());
		}
	}

	/**
	 * ASYNC mode delivers events on a background thread, so the handler is created lazily under a
	 * lock and each event is passed to the main looper as a message.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onMessageEvent(Event event)
	{
		synchronized (this)
		{
			if (null == activityHandler)
			{
				activityHandler = new ActivityHandler(
						this);
			}
		}

		Message hMsg = activityHandler.obtainMessage();
		hMsg.obj = event;
		activityHandler.sendMessage(hMsg);
	}

	/**
	 * 响应Event信息
	 */
	static class ActivityHandler extends Handler
	{
		/**
		 * Held weakly so that a queued message does not keep a finished activity alive;
		 * handleMessage drops messages once the activity is gone or finishing.
		 */
		WeakReference<ConversationsActivity> activityRef;

		public ActivityHandler(ConversationsActivity activity)
		{
			super(Looper.getMainLooper());
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			ConversationsActivity activity = activityRef.get();

			if (activity == null || activity.isFinishing())
			{
				return;
			}

			Event event = null;

			// A message without an object is treated as an empty Event.
			if (msg.obj == null)
			{
				event = new Event();
			}
			else
			{
				event = (Event)msg.obj;
			}

			// Only App_MessageChangedFromIM is acted on; every other event id is ignored.
			if ("App_MessageChangedFromIM".equals(event.getEventId()))
			{
				boolean isFinishEvent = false;

				// PageFinishEvent set to true suppresses the refresh. A missing key, or a value
				// that fails the boolean cast, leaves isFinishEvent false, so the list refreshes.
				try
				{
					Map<String, Object> data = event.getData();
					if (data != null)
					{
						// 据此判断是否需要重新刷新 会话列表
						if (data != null
								&& data.containsKey(
								"PageFinishEvent"))
						{
							isFinishEvent = (boolean)data.get(
									"PageFinishEvent");
						}
					}
				}
				catch (Exception e)
				{
					LogUtils.e(e.getMessage());
				}

				if (!isFinishEvent)
				{
					activity.refreshConversations();
				}
			}
			else
			{
				return;
			}
		}
	}

	protected void refreshConversations()
	{
		// After 100 ms, refills the adapter's current rows, then re-sorts a copy and resets the
		// adapter only when fillConversationInfo returns true; an empty list is left as it is.
		recyclerView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				List<Conversation> conversations = adapter.getDatas();
				if (conversations != null && conversations.size() > 0)
				{
					if (EaseChatUtil.fillConversationInfo(conversations))
					{
						List<Conversation> newConversations = new ArrayList<>();
						newConversations.addAll(conversations);
						sortConversations(newConversations);
						adapter.resetDatas(newConversations);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}, 100);
	}
}
