package com.hyphenate.cxychatui.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.hyphenate.cxychatui.EaseChatHelper;
import com.hyphenate.cxychatui.R;
import com.hyphenate.cxychatui.helper.ChatUtil;
import com.hyphenate.cxychatui.helper.CommonKey;
import com.hyphenate.cxychatui.runtimepermissions.PermissionsManager;
import com.hyphenate.cxychatui.runtimepermissions.PermissionsResultAction;
import com.hyphenate.easeui.model.GoodsShortcutViolation;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.CxyCommonKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat with a shop: the extend menu holds "picture" and the shop menu entries (argument
 * "menuConfigs"), the violation shortcut (argument "goodsShortcut") can be shared as a violations card, and
 * ChatUtil's red packet and violation sends arrive here. Logs in again as "myName"/"password"
 * when that IM login is no longer held.
 */
public class ChatFragment extends EaseChatFragment {

    private static final int REQUEST_CODE_PICK_PICTURE = 1;
    private static final int REQUEST_CODE_WEB = 2;

    private Map<String, Object> pictureItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatUtil.setChatFragmentInstance(this);
        String myName = getArguments().getString(CommonKey.MY_NAME);
        if (myName != null && !myName.equals(EaseChatHelper.getCurrentUserName())) {
            ChatUtil.forceLogin(myName, getArguments().getString("password"), new ChatUtil.EaseLoginStatus() {
                @Override
                public void fail(String error) {
                    if (getActivity() != null) {
                        ToastUtils.showShort(getActivity(), error);
                    }
                }

                @Override
                public void success() {
                    refresh();
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<Map<String, Object>> items = new ArrayList<>();
        pictureItem = new HashMap<>();
        pictureItem.put("title", getString(R.string.ease_common_picture));
        pictureItem.put("iconRes", R.drawable.ease_chat_image);
        items.add(pictureItem);
        List<Map<String, Object>> menuConfigs = (List<Map<String, Object>>) getArguments().getSerializable("menuConfigs");
        if (menuConfigs != null) {
            items.addAll(menuConfigs);
        }
        setExtendMenuItems(items);

        final GoodsShortcutViolation shortcut =
                (GoodsShortcutViolation) getArguments().getSerializable(CxyCommonKey.CommKey.GOODS_SHORTCUT);
        final View shortcutBar = view.findViewById(R.id.ll_goods_shortcut);
        if (shortcut == null) {
            shortcutBar.setVisibility(View.GONE);
            return;
        }
        shortcutBar.setVisibility(View.VISIBLE);
        TextView shortcutText = (TextView) view.findViewById(R.id.tv_goods_shortcut);
        shortcutText.setText(getString(R.string.ease_violation_summary, shortcut.getCarNumber(),
                shortcut.getViolationCount(), shortcut.getFine(), shortcut.getDeductPoints()));
        shortcutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(shortcut.getActionUrl(), false);
            }
        });
        view.findViewById(R.id.btn_goods_shortcut_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendShareViolations(shortcut.getMapInfo());
                shortcutBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onExtendMenuItemClick(Map<String, Object> item) {
        if (item != pictureItem) {
            openUrl(FormatUtils.toSafeString(item.get("rspUrl")), false);
            return;
        }
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(getActivity(),
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        ChatUtil.startPickPicture(getActivity(), REQUEST_CODE_PICK_PICTURE);
                    }

                    @Override
                    public void onDenied(String permission) {
                        ToastUtils.showShortRes(getActivity(), R.string.ease_permission_denied);
                    }
                });
    }

    /** Opens the card's shared page ("shareMsgJumpUrl") or else its "url". */
    @Override
    protected void onMessageCardClick(String type, Map<String, Object> content) {
        String url = FormatUtils.toSafeString(content.get("shareMsgJumpUrl"));
        openUrl(TextUtils.isEmpty(url) ? FormatUtils.toSafeString(content.get(CxyCommonKey.CommKey.URL)) : url, true);
    }

    private void openUrl(String url, boolean noTitle) {
        if (TextUtils.isEmpty(url) || getActivity() == null) {
            return;
        }
        if (noTitle) {
            ChatUtil.startWebViewWithNoTitle(getActivity(), REQUEST_CODE_WEB, url, mExpInfo);
        } else {
            ChatUtil.startWebView(getActivity(), REQUEST_CODE_WEB, url, mExpInfo);
        }
    }

    /** Sends the pictures GetPicActivity picked (extra "picPaths"). */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_PICTURE && data != null) {
            List<String> paths = data.getStringArrayListExtra("picPaths");
            if (paths != null) {
                for (String path : paths) {
                    sendImageMessage(path);
                }
            }
        }
    }
}
