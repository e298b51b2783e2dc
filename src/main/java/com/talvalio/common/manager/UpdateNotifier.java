/*
 * Posts and cancels the app's update-related notifications and starts the download service. Most
 * work is done by static methods that fetch NotificationManager from the passed context on each
 * call; an instance from createNotifier keeps its own context and manager. Each notification kind
 * has a fixed id, so posting again replaces the earlier one.
 */
package com.talvalio.common.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.util.update.DownloadService;

public class UpdateNotifier
{
	protected static final String TAG = "UpdateNotifier";

	/**
	 * Distinct ids keep the update notifications from replacing each other;
	 * cancelUpdateNotification removes only the one posted with NOTIFY_ID_UPDATE.
	 */
	private static final int NOTIFY_ID_UPDATE = 600728;
	private static final int NOTIFY_ID_NEW_VERSION = 600729;
    private static final int NOTIFY_ID_DOWNLOAD = 600730;
    private static final int NOTIFY_ID_PROGRESS = 600731;
	private NotificationManager notificationManager = null;
	private Context context;

	private static NotificationManager sNotificationManager;
	private static NotificationCompat.Builder sBuilder;

	private UpdateNotifier(Context context)
	{
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static UpdateNotifier createNotifier(Context context)
	{
		return new UpdateNotifier(context);
	}

	public static void cancelUpdateNotification(Context context)
	{
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID_UPDATE);
	}

    public static void cancelAllNotifications(Context context){
        NotificationManager nm = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, not only those shown by this class.
        nm.cancelAll();
    }

	public static void showNewVersionNotification(Context context, String url)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Tapping opens url with ACTION_VIEW; FLAG_UPDATE_CURRENT updates the extras of a matching
		// existing PendingIntent instead of creating a new one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Auto-cancel removes the notification once tapped; the title joins the app display name
		// and the software-update string.
		Notification notification = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL_ID).setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).setWhen(System.currentTimeMillis()).setTicker(context.getString(R.string.new_version)).setContentIntent(contentIntent).setContentTitle(context.getString(R.string.app_display_name) + context.getString(R.string.software_update)).setContentText(context.getString(R.string.new_version)).build();
		notificationManager.notify(NOTIFY_ID_NEW_VERSION, notification);
	}

    /**
     * Posts no notification itself: it logs the URL and starts DownloadService with it in the
     * appUpdate extra, leaving the download to that service.
     */
    public static void showDownloadProgress(Activity context, String downloadUrl){
        LogUtils.logDebugTagged("-->", "progressNotification downloadUrl:\n" + downloadUrl);
        Intent ishostcar = new Intent(context.getApplicationContext(), DownloadService.class);
        ishostcar.putExtra("appUpdate", downloadUrl);
        context.startService(ishostcar);
    }


}
