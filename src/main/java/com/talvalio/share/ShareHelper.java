package com.talvalio.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.drarinor.applib.utils.AppUtils;
import com.talvalio.R;
import com.talvalio.util.AppActionUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shares a web page, picture link or text through the system share sheet, or straight into the
 * app of the requested platform when it is installed.
 */
public class ShareHelper {

    public enum Type {
        WEB, IMG, TEXT
    }

    private final Activity activity;
    private Type type = Type.WEB;
    private String title = "";
    private String content = "";
    private String url = "";
    private String iconUrl = "";
    private String imageUrl = "";
    private String shareChannel = "";
    private ShareManager.ShareCallback callback;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public ShareHelper setShareType(Type type) {
        this.type = type;
        return this;
    }

    public ShareHelper setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareHelper setContent(String content) {
        this.content = content;
        return this;
    }

    public ShareHelper setUrl(String url) {
        this.url = url;
        return this;
    }

    public ShareHelper setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    /**
     * icon: thumbnail; image: the picture itself (shared for Type.IMG, the icon when empty).
     */
    public ShareHelper setImageUrls(String iconUrl, String imageUrl) {
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        return this;
    }

    public ShareHelper setShareChannel(String shareChannel) {
        this.shareChannel = shareChannel;
        return this;
    }

    public ShareHelper setCallback(ShareManager.ShareCallback callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        StringBuilder text = new StringBuilder();
        String link = type == Type.IMG ? (TextUtils.isEmpty(imageUrl) ? iconUrl : imageUrl) : (type == Type.WEB ? url : "");
        for (String part : new String[]{title, content, link}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        if (text.length() == 0) {
            text.append(AppUtils.getAppName(activity));
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        SHARE_MEDIA media = TextUtils.isEmpty(shareChannel) ? null : ShareManager.parseChannel(shareChannel);
        String pkg = ShareManager.packageOf(media);
        if (pkg != null && AppActionUtils.isPackageInstalled(activity, pkg)) {
            send.setPackage(pkg);
        } else {
            send = Intent.createChooser(send, title);
        }
        try {
            activity.startActivity(send);
            notify(0, activity.getString(R.string.share_started), media);
        } catch (Exception e) {
            notify(1, activity.getString(R.string.share_failed), media);
        }
    }

    private void notify(int status, String message, SHARE_MEDIA media) {
        if (callback != null) {
            callback.callback(status, message, media);
        }
    }
}
