/*
 * Shows a local notification when a broadcast arrives, using the intent's "content" extra as the
 * text, unless the app is currently in the foreground. On Android O and later it first registers a
 * high-importance channel. It then builds a notification whose tap opens GameActivity and posts it
 * under a fixed id.
 */
package com.zentetia.game;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.zentetia.ohana.R;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "FlowersTag Notification";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "onReceive");
        // Null when the extra is absent; it is passed on as the notification text unchanged.
        String content = intent.getStringExtra("content");

        // Returning here means no notification appears while the player has the app open.
        if(isTopActivity(context)){
            Log.d(TAG, "onReceive isTopActivity true");
            return;
        }


        shownotification(context, content);
    }

    public void shownotification(Context mContext, String content) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        //如果Build Model为O 以上， 需要创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "general_01";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Registering the same channel id on every notification is allowed; the system keeps a
            // single channel for that id.
            NotificationChannel mChannel = new NotificationChannel(id, "Ohana Island", importance);

            mChannel.setDescription("Ohana Island");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            // Alternating wait and vibrate durations in milliseconds, starting with a 100 ms wait.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            manager.createNotificationChannel(mChannel);
            builder = new Notification.Builder(mContext, id);

        } else {
            builder = new Notification.Builder(mContext);
        }

        Resources res = mContext.getResources();
        builder.setContentText(content)
                .setSmallIcon(R.mipmap.tuisong_icon)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.icon))
                .setAutoCancel(true)
                .setContentTitle("Ohana Island");

        // From Android 12 on, a PendingIntent must state its mutability, so the immutable flag is
        // used there; older versions update the extras of any matching existing intent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent in = new Intent(mContext, GameActivity.class);
            PendingIntent pin = PendingIntent.getActivity(mContext, 0, in, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pin);
        } else {
            Intent in = new Intent(mContext, GameActivity.class);
            PendingIntent pin = PendingIntent.getActivity(mContext, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pin);
        }

        // Reusing id 0 makes each new notification replace the previous one instead of stacking
        // up.
        manager.notify(0, builder.build());
    }

    /**
     * 是否在前台
     */
    protected static boolean isTopActivity(Context context) {
        // Checks only the first process in the running list: it counts as foreground when its name
        // equals the package name and its importance is IMPORTANCE_FOREGROUND. An empty list gives
        // false.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        int runningAppProcessesCounts = activityManager.getRunningAppProcesses().size();
        if (runningAppProcessesCounts > 0) {
            ActivityManager.RunningAppProcessInfo topActivity = activityManager.getRunningAppProcesses().get(0);
            if (packageName.equals(topActivity.processName) && topActivity.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


}
