/*
 * Posts a reminder notification when a broadcast arrives: onReceive picks a set of string
 * resources by the "type" extra, showNotification shows one of them at random on channel "0" with
 * a tap that opens HomeActivity, and onReceive then records in RecoverPrefs that this kind of
 * reminder has been shown. The notificationIntent field is rebuilt on every call and carries
 * nothing between broadcasts.
 */
package com.welverel.funnyfakechat.fakevideocall.ads;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.RecoverPrefs;
import com.welverel.funnyfakechat.fakevideocall.home.HomeActivity;

public class AlarmRelaxReceiver extends BroadcastReceiver {

    Intent notificationIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        int count = intent.getIntExtra("count", 1);
        String type = intent.getStringExtra("type");
        // The array length comes from the "count" extra while the branches fill fixed slots, so
        // senders must pass 4 for the sub texts and 3 for the first texts, because the random pick
        // later draws from every slot of the array.
        int[] notiId = new int[count];

        // notiSuccess and notiSub share one set of texts and the same notifySubKey flag, and the
        // type comparison ignores case.
        if (type.equalsIgnoreCase("notiSuccess") || type.equalsIgnoreCase("notiSub")) {
            notiId[0] = R.string.notiSub1;
            notiId[1] = R.string.notiSub2;
            notiId[2] = R.string.notiSub3;
            notiId[3] = R.string.notiSub4;

            showNotification(context, notiId, type);
            RecoverPrefs.putBoolean(RecoverPrefs.notifySubKey, true, context);
        }

        if(type.equalsIgnoreCase("notiFirst")){
            notiId[0] = R.string.notiFirst1;
            notiId[1] = R.string.notiFirst2;
            notiId[2] = R.string.notiFirst3;

            showNotification(context, notiId, type);
            RecoverPrefs.putBoolean(RecoverPrefs.notifyFirstKey, true, context);
        }
    }

    private void showNotification(Context context, int[] notiId, String type) {

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            assert mNotificationManager != null;
            // The channel is created only when it is missing, so its name, importance and
            // vibration are fixed by the first call, and later builders just refer to it by the id
            // "0".
            if (mNotificationManager.getNotificationChannel("0") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("0", "Scan", NotificationManager.IMPORTANCE_HIGH);

                // Configure the notification channel.
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "0");
        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Picks a slot from 1 to length, so any text in the array can be shown.
        int pos = (int)(Math.random() * notiId.length) + 1;
        // Example: with four texts and Math.random() returning 0.6, pos is (int)2.4 + 1 = 3, so
        // notiId[2], the third text, is shown.
        builder.setContentText(context.getResources().getString(notiId[pos - 1])).setSound(defaultRingtoneUri);


        notificationIntent = new Intent(context, HomeActivity.class);
        // HomeActivity receives the reminder type under the key "Scan".
        notificationIntent.putExtra("Scan", type);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every reminder shares request code 0, so FLAG_UPDATE_CURRENT gives the shared
        // PendingIntent this reminder's extras.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        builder
                .setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(R.drawable.logo)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true).setShowWhen(
                true).setSound(defaultRingtoneUri)
                .setTicker("Video").setVibrate(
                new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
        // The fixed id 8 means a new reminder replaces any earlier one still showing instead of
        // stacking beside it.
        mNotificationManager.notify(8, builder.build());
    }

}
