/*
 * Stand-in for the JPush push service client (its Android SDK is not served by any registry here): only the
 * members the app calls. A local notification is scheduled with AlarmManager at its broadcast time and
 * removed by its id; LocalNotificationReceiver posts it when it fires. Push messages reach the app as the
 * broadcast ACTION_MESSAGE_RECEIVED with the payload in EXTRA_MESSAGE, as the service delivers them.
 */
package cn.jpush.android.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    private static final String TAG = "JPush";
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        if (debug) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    public static void addLocalNotification(Context context, JPushLocalNotification notification) {
        Intent intent = reminder(context, notification.getNotificationId())
                .putExtra(LocalNotificationReceiver.EXTRA_TITLE, notification.getTitle())
                .putExtra(LocalNotificationReceiver.EXTRA_CONTENT, notification.getContent());
        alarms(context).set(AlarmManager.RTC_WAKEUP, notification.getBroadcastTime(), pending(context, notification.getNotificationId(), intent));
    }

    public static void removeLocalNotification(Context context, long notificationId) {
        alarms(context).cancel(pending(context, notificationId, reminder(context, notificationId)));
    }

    private static Intent reminder(Context context, long notificationId) {
        return new Intent(context, LocalNotificationReceiver.class)
                .putExtra(LocalNotificationReceiver.EXTRA_ID, notificationId);
    }

    private static PendingIntent pending(Context context, long notificationId, Intent intent) {
        return PendingIntent.getBroadcast(context, (int) notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager alarms(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
