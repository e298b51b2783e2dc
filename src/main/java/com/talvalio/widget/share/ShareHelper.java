package com.talvalio.widget.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 通过系统分享面板分享网页：标题作为主题，正文后接链接
 */
public class ShareHelper {
    private final Activity activity;
    private String title;
    private String text;
    private String url;

    private ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public static ShareHelper with(Activity activity) {
        return new ShareHelper(activity);
    }

    public ShareHelper setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareHelper setText(String text) {
        this.text = text;
        return this;
    }

    public ShareHelper setUrl(String url) {
        this.url = url;
        return this;
    }

    public void share() {
        StringBuilder content = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            content.append(text);
        }
        if (!TextUtils.isEmpty(url)) {
            content.append(content.length() > 0 ? " " : "").append(url);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content.toString());
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * 分享结果的接收者
     */
    public interface ShareListener {
    }
}
