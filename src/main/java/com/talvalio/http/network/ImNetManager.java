/*
 * IM session calls: fetch the user's session list, parse it into Conversation objects, and delete
 * one session. The fetch and delete methods post a command keyed by the current user's account id
 * and return the parsed response unchecked. The caller then passes the response data to
 * parseSessionList, which fills a caller-owned list. Each entry gets the shared IM user id and
 * password from the top level of the response.
 */
package com.talvalio.http.network;

import android.text.TextUtils;

import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.easeChat.EaseChatUtil;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Conversation;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.HttpUtil.ProtocolUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImNetManager extends BaseApi {
	public static final String TAG = "ImNetManager";

	/**
	 * Returns the raw parsed response. The caller checks the code and hands the data map to
	 * parseSessionList.
	 */
	public static BaseResponse getImSessionList() {
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Object> command = new HashMap<String, Object>();

		command.put("cxyUserId", UserManager.getUser().getAccountId());

		params = addCommonParams(params);
		params.put("command", "appgw.service.IMservice.getIMSessionList");
		params.put("params", command);

		String response = ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(params));
		return ProtocolUtil.parseBaseResponse(response);
	}

	/**
	 * Appends parsed sessions to conversationList and returns true once the whole list is read. A
	 * null response, or any exception such as a missing "sessionList" causing a
	 * NullPointerException in the loop, gives false.
	 */
	public static boolean parseSessionList(Map<String, Object> response, List<Conversation> conversationList) {
		boolean success = false;

		try {
			if (response != null) {
				String accountId = "";
				String passWord = "";

				if (response.containsKey("imUserId"))
					accountId = FormatUtils.toSafeString(response.get("imUserId"));
				if (response.containsKey("password"))
					passWord = FormatUtils.toSafeString(response.get("password"));

				List<Map<String, Object>> list = (List<Map<String, Object>>) response.get("sessionList");

				// Entries whose parse returns false are dropped. For example, three sessions where
				// one lacks toUserId add two conversations, and the method still succeeds.
				for (Map<String, Object> data : list) {
					Conversation conversation = new Conversation();

					if(parseConversation(data, conversation, accountId, passWord))
						conversationList.add(conversation);
				}
				success = true;
			}
		} catch (Exception ex) {
			LogUtils.logErrorThrowable(TAG, ex);
		}

		// On failure the whole list is cleared. That removes entries added before the exception
		// and any the caller already had in it.
		if (!success) {
			conversationList.clear();
		}

		return success;
	}

	/**
	 * Copies the display fields into the given conversation and returns whether it is usable. The
	 * conversation is filled even when the result is false.
	 */
	private static boolean parseConversation(Map<String, Object> data, Conversation conversation, String imUserId, String password) {
		String fromUserName = FormatUtils.toSafeString(data.get("fromUserName"));
		String fromUserHeadUrl = FormatUtils.toSafeString(data.get("fromUserHeadUrl"));
		String toUserId = FormatUtils.toSafeString(data.get("toUserId"));
		String toUserName = FormatUtils.toSafeString(data.get("toUserName"));
		String toUserHeadUrl = FormatUtils.toSafeString(data.get("toUserHeadUrl"));
		String toUserThumbnailUrl = FormatUtils.toSafeString(data.get("thumbnailUrl"));
		String toCxyUserId = FormatUtils.toSafeString(data.get("toCxyUserId"));
		String lastContent = FormatUtils.toSafeString(data.get("lastContent"));
		String lastTime = FormatUtils.toSafeString(data.get("lastTime"));
		String topicId = FormatUtils.toSafeString(data.get("topic"));

		conversation.setMyName(fromUserName);
		conversation.setMyHeadUrl(fromUserHeadUrl);
		conversation.setShopIMId(toUserId);
		conversation.setShopName(toUserName);
		conversation.setShopIconUrl(toUserHeadUrl);
		conversation.setShopThumbnailUrl(toUserThumbnailUrl);
		conversation.setShopId(toCxyUserId);
		conversation.setMyImId(imUserId);
		conversation.setLastChatContent(lastContent);
		conversation.setLastChatTime(lastTime);
		conversation.setPassword(password);
		conversation.setTopic(EaseChatUtil.ChatTopic.parse(topicId));

		try {
			if(data.containsKey("imExtendParams")){
				Object im_extend_params = data.get("imExtendParams");

				// imExtendParams may arrive as a map or as a JSON string. A string is parsed into
				// a HashMap. A parse failure is only logged and does not change the return value.
				if(im_extend_params instanceof Map)
					conversation.setImExtendParams((Map)im_extend_params);
				else{
					Map<String,Object> extendParams = new HashMap<>();
					extendParams = JsonUtil.fromJson(FormatUtils.toSafeString(im_extend_params), extendParams.getClass());
					conversation.setImExtendParams(extendParams);
				}
			}
		}catch (Exception ex){
			LogUtils.logErrorThrowable(TAG, ex);
		}

		// toUserId is the shop's IM id, so without it the conversation has no counterpart and is
		// rejected.
		return !TextUtils.isEmpty(toUserId);
	}

	public static BaseResponse deleteImSession(String cxyBusinessId) {
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Object> command = new HashMap<String, Object>();

		command.put("cxyUserId", UserManager.getUser().getAccountId());
		command.put("cxyBusinessId", cxyBusinessId);

		params = addCommonParams(params);
		params.put("command", "appgw.service.IMservice.deleteIMSessionItem");
		params.put("params", command);

		String response = ProtocolUtil.requestPlain(getServerUrl(), JsonUtil.toJson(params));
		return ProtocolUtil.parseBaseResponse(response);
	}
}
