package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.adapter.EaseChatInputExtendMenuAdapter;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.CxyCommonKey;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat with one user (argument "userId"): the conversation's messages, a text input and the
 * extend menu ("+"). Sending adds the message to the conversation and shows it. Arguments:
 * userId, chatType, toNickName, toHeadUrl, myName, myHeadUrl, expInfo.
 */
public abstract class EaseChatFragment extends Fragment implements View.OnClickListener {

    /** A row shows its time when it is the first or comes this long after the previous one. */
    private static final long TIME_GAP = 5 * 60 * 1000L;
    private static final int MENU_PAGE_SIZE = 8;

    /** The shop's IM extend params, handed on to the pages the chat opens. */
    public String mExpInfo;
    protected String toChatUsername;
    protected int chatType;

    private ListView listView;
    private EditText inputView;
    private ViewPager extendMenu;
    private MessageAdapter adapter;

    /** A click on an extend menu item (a map given to setExtendMenuItems). */
    protected abstract void onExtendMenuItemClick(Map<String, Object> item);

    /** A click on a row of one of the app's card messages (red packet, violations). */
    protected abstract void onMessageCardClick(String type, Map<String, Object> content);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        toChatUsername = args.getString("userId");
        chatType = args.getInt("chatType", EaseCommonUtils.CHATTYPE_SINGLE);
        mExpInfo = args.getString("expInfo");
        saveUser(toChatUsername, args.getString("toNickName"), args.getString("toHeadUrl"));
        saveUser(args.getString("myName"), null, args.getString("myHeadUrl"));
    }

    private void saveUser(String username, String nickname, String avatar) {
        if (username != null) {
            EaseUser user = new EaseUser(username);
            user.setNickname(nickname);
            user.setAvatar(avatar);
            EaseUserUtils.saveUserInfo(user);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EaseUserUtils.setUserNick(toChatUsername, (TextView) view.findViewById(R.id.title));
        listView = (ListView) view.findViewById(R.id.list);
        inputView = (EditText) view.findViewById(R.id.et_sendmessage);
        extendMenu = (ViewPager) view.findViewById(R.id.extend_menu);
        view.findViewById(R.id.left_layout).setOnClickListener(this);
        view.findViewById(R.id.btn_send).setOnClickListener(this);
        view.findViewById(R.id.btn_more).setOnClickListener(this);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            String text = inputView.getText().toString();
            if (!TextUtils.isEmpty(text.trim())) {
                Map<String, Object> content = new HashMap<>();
                content.put(CxyCommonKey.CommKey.TXT, text);
                sendCxyMessage(CxyCommonKey.ChatType.TXT, content);
                inputView.setText("");
            }
        } else if (id == R.id.btn_more) {
            extendMenu.setVisibility(extendMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.left_layout) {
            onBackPressed();
        }
    }

    /** Closes the extend menu if it is open, else leaves the chat. */
    public void onBackPressed() {
        if (extendMenu != null && extendMenu.getVisibility() == View.VISIBLE) {
            extendMenu.setVisibility(View.GONE);
            return;
        }
        if (getActivity() instanceof EaseBaseActivity) {
            ((EaseBaseActivity) getActivity()).hideSoftKeyboard();
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** Shows the conversation's messages, the newest at the bottom, and marks them read. */
    public void refresh() {
        if (getView() == null) {
            return;
        }
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
        conversation.markAllMessagesAsRead();
        adapter.messages = conversation.getAllMessages();
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
    }

    /** Sends come from the web pages' JS bridge thread too; the rows are redrawn on the UI thread. */
    protected void sendMessage(final EMMessage message) {
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortRes(activity, R.string.ease_send_fail);
                        refresh();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    protected void sendImageMessage(String path) {
        sendMessage(EMMessage.createImageSendMessage(path, false, toChatUsername));
    }

    /** Sends a text message of one of the app's chat types (CxyCommonKey.ChatType). */
    protected void sendCxyMessage(String type, Map<String, Object> content) {
        sendMessage(EMMessage.createTxtSendMessage(EaseCommonUtils.buildCxyMessageBody(type, content), toChatUsername));
    }

    public void sendPayRedPacket(Map<String, Object> redPacket) {
        sendCxyMessage(CxyCommonKey.ChatType.PAY_RED_PACKET, redPacket);
    }

    public void sendShareViolations(Map<String, Object> violation) {
        sendCxyMessage(CxyCommonKey.ChatType.SHARE_VIOLATIONS, violation);
    }

    public void sendConfirmRedPacket(Map<String, Object> extMap) {
        sendCxyMessage(CxyCommonKey.ChatType.CONFIRM_RED_PACKET, extMap);
    }

    /** Pages of items (maps with "title" and "iconUrl" or "iconRes"), 8 to a page. */
    protected void setExtendMenuItems(List<Map<String, Object>> items) {
        List<View> pages = new ArrayList<>();
        for (int start = 0; start < items.size(); start += MENU_PAGE_SIZE) {
            final List<Map<String, Object>> pageItems = items.subList(start, Math.min(start + MENU_PAGE_SIZE, items.size()));
            SimpleAdapter pageAdapter = new SimpleAdapter(getActivity(), pageItems, R.layout.ease_chat_menu_item,
                    new String[]{"title", "iconUrl", "iconRes"}, new int[]{R.id.text, R.id.image, R.id.image});
            pageAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String text) {
                    if (!(view instanceof ImageView)) {
                        return false;
                    }
                    if (data instanceof Integer) {
                        ((ImageView) view).setImageResource((Integer) data);
                    } else if (data != null) {
                        Glide.with(getActivity()).load(text).placeholder(R.drawable.ease_default_image).into((ImageView) view);
                    }
                    return true;
                }
            });
            GridView grid = new GridView(getActivity());
            grid.setNumColumns(MENU_PAGE_SIZE / 2);
            grid.setAdapter(pageAdapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onExtendMenuItemClick(pageItems.get(position));
                }
            });
            pages.add(grid);
        }
        extendMenu.setAdapter(new EaseChatInputExtendMenuAdapter(pages));
    }

    /** The text a row shows: the text, or a card line for the app's other message types. */
    protected String getMessageText(String type, Map<String, Object> content) {
        String redPacket = "[" + getString(R.string.ease_common_red_packet) + "]";
        if (CxyCommonKey.ChatType.TXT.equals(type)) {
            return FormatUtils.toSafeString(content.get(CxyCommonKey.CommKey.TXT));
        } else if (CxyCommonKey.ChatType.PAY_RED_PACKET.equals(type)) {
            return redPacket + FormatUtils.toSafeString(content.get("title"));
        } else if (CxyCommonKey.ChatType.CONFIRM_RED_PACKET.equals(type)) {
            return redPacket + FormatUtils.toSafeString(content.get("getGetRedEnvelopeMsg"));
        } else if (CxyCommonKey.ChatType.RECEVICE_RED_PACKET.equals(type)) {
            return redPacket + FormatUtils.toSafeString(content.get(CxyCommonKey.CommKey.TXT));
        } else if (CxyCommonKey.ChatType.SHARE_VIOLATIONS.equals(type)) {
            return "[" + getString(R.string.ease_common_violation) + "]" + getString(R.string.ease_violation_summary,
                    FormatUtils.toSafeString(content.get(CxyCommonKey.CommKey.CAR_NUMBER)),
                    FormatUtils.toSafeString(content.get(CxyCommonKey.CommKey.COUNTS)),
                    FormatUtils.toSafeString(content.get(CxyCommonKey.CommKey.FINE)),
                    FormatUtils.toSafeString(content.get(CxyCommonKey.CommKey.SCORES)));
        }
        return "[" + getString(R.string.ease_common_message_unsupport) + "]";
    }

    private class MessageAdapter extends BaseAdapter {
        List<EMMessage> messages = new ArrayList<>();

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return messages.get(position).direct() == EMMessage.Direct.SEND ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = messages.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(getItemViewType(position) == 0
                        ? R.layout.ease_row_sent_message : R.layout.ease_row_received_message, parent, false);
            }
            TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
            long time = message.getMsgTime();
            if (position == 0 || time - messages.get(position - 1).getMsgTime() > TIME_GAP) {
                timestamp.setText(DateUtils.formatDate(new Date(time), DateUtils.SHORT_DATE_TIME_FORMAT));
                timestamp.setVisibility(View.VISIBLE);
            } else {
                timestamp.setVisibility(View.GONE);
            }
            EaseUserUtils.setUserAvatar(getActivity(), message.getFrom(), (ImageView) convertView.findViewById(R.id.iv_userhead));
            TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            if (message.getType() == EMMessage.Type.IMAGE) {
                content.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                File file = new File(((EMImageMessageBody) message.getBody()).getLocalUrl());
                Glide.with(getActivity()).load(file).asBitmap().placeholder(R.drawable.ease_default_image).into(image);
                return convertView;
            }
            image.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            StringBuilder typeBuilder = new StringBuilder();
            final Map<String, Object> body = EaseCommonUtils.parseCxyMessageBody(getActivity(), message, typeBuilder);
            final String type = typeBuilder.toString();
            content.setText(getMessageText(type, body));
            content.setOnClickListener(CxyCommonKey.ChatType.TXT.equals(type) ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMessageCardClick(type, body);
                }
            });
            return convertView;
        }
    }
}
