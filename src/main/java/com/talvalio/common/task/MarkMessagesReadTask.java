/*
 * Marks a list of messages read on the server in the background and keeps MessageManager's local
 * list for that business type in step. On the success code, matching local messages are flagged
 * read and saved, and an App_MessageChanged event is posted; on any failure the given messages are
 * merged into the local list instead. The boolean outcome goes to the optional callback on the UI
 * thread.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.http.network.MessageApi;
import com.talvalio.model.entity.Message;
import com.talvalio.model.manager.MessageManager;

import java.util.ArrayList;
import java.util.List;

public class MarkMessagesReadTask extends AsyncTask<List<Message>, Boolean, Boolean> {

	public interface MessagesReadCallback {
		void onMessagesMarked(boolean success);
	}

	private MessagesReadCallback callback;

	public MarkMessagesReadTask(MessagesReadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(List<Message>... params) {
		return markMessagesRead(params);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		onResult(success);
	}

	protected Boolean markMessagesRead(List<Message>... params) {
		boolean result = false;
		// Only the first list passed to execute is used.
		List<Message> messages = params[0];
		// An empty list succeeds at once without any request.
		if (messages.size() == 0) {
			return true;
		}
		// The business type of the first message selects the local list for the whole batch, so
		// all messages are expected to share it.
		String bizType = messages.get(0).getSubBizType();
		try {

			// "1000" is the response code treated as success.
			if ("1000".equals(MessageApi.markMessagesReaded(messages).getCode())) {
				List<Message> localData = MessageManager.getBizTypeMessages(bizType);
				for (Message outer : messages) {
					for (int i = 0; i < localData.size(); i++) {
						Message inner = localData.get(i);
						if (outer.getMsgId().equals(inner.getMsgId())) {
							// Matching is by message id; "2" and a cleared update flag are what
							// this code writes for a read message.
							localData.get(i).setMsgIsRead("2");
							localData.get(i).setMsgNeedUpdate(false);
						}
					}
				}
				MessageManager.resetMessages(localData);

				Event event = new Event();
				event.setEventId("App_MessageChanged");
				EventUtils.postEvent(event, false);
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			LogUtils.logError(e.getMessage());
			result = false;
		}

		// Reached on a non-success code or any exception. Example: local ids a and b with given
		// ids b and c saves a, b and c, and b keeps its local copy.
		if (!result) {
			List<Message> localData = MessageManager.getBizTypeMessages(bizType);
			List<Message> tempMessages = new ArrayList<Message>();
			tempMessages.addAll(localData);
			for (Message outer : messages) {
				boolean isExist = false;
				for (Message inner : localData) {
					if (inner.getMsgId().equals(outer.getMsgId())) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					tempMessages.add(outer);
				}
			}
			MessageManager.resetMessages(tempMessages);
		}

		return result;
	}

	protected void onResult(Boolean result) {
		super.onPostExecute(result);
		// The callback is optional, so a null one only skips the report.
		if (null != callback) {
			callback.onMessagesMarked(result);
		}
	}
}
