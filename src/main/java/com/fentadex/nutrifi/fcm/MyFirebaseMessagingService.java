/*
 * Turns incoming Firebase messages that carry a notification part into a system notification.
 * onMessageReceived filters messages and hands off to showNotification, which builds the channel,
 * styles and tap target. getActivityIntent picks the screen to open from the data payload, and
 * downloadImageAndShow fetches an optional picture and reposts the same notification. Every post
 * uses id 123, so each message replaces the one before it, and token refreshes are only logged.
 */
package com.fentadex.nutrifi.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.fentadex.nutrifi.MainActivity;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.util.Constants;
import com.fentadex.pnataraj.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The FCM flag is set for every message, including ones that are not shown.
        AppUtil.setFromFCMValue(getApplicationContext(), true);
        Log.e(TAG, "RemoteMessage==>" + remoteMessage.toString());

        Log.e(TAG, "DATA==>" + remoteMessage.getData());
        Log.e(TAG, "DATA_PAYLOAD==>" + remoteMessage.getData().toString());
        // Only messages with a notification part are shown; an empty data map still passes,
        // because its text form is "{}".
        if (!TextUtils.isEmpty(remoteMessage.getData().toString()) && remoteMessage.getNotification()!=null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            Map<String, String> dataPayload = remoteMessage.getData();
            Log.d("notification", "" + notification.getTitle());
            Log.d("dataPayload", dataPayload.toString());

            showNotification(notification, dataPayload);
        }
    }

    private void showNotification(RemoteMessage.Notification notification, final Map<String, String> dataPayload) {
        NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notification != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), Constants.CHANNEL_ID);
            // Channels exist from Android 8.0 on. Creating one that already exists keeps the
            // user's settings for it, so this runs on each message; older versions ignore the
            // channel id given to the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(Constants.CHANNEL_ID, Constants.name, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setShowBadge(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notifManager.createNotificationChannel(notificationChannel);
            }

            Log.e(TAG, "DATA_PAYLOAD_SIZE==>"+dataPayload.size());
            // Built before the image request, so the tap target is fixed from the payload at this
            // point.
            final Intent activityIntent = getActivityIntent(dataPayload);
            // The download only starts when online, and the notification below is posted without
            // waiting for it.
            if (!TextUtils.isEmpty(dataPayload.get("imageUrl")) && AppUtil.isOnline(getApplicationContext())) {
                downloadImageAndShow(dataPayload, builder);
            }
            // Long text gets an expandable style; if an image arrives later, its picture style
            // replaces this one.
            if (!TextUtils.isEmpty(dataPayload.get("textLong"))) {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(dataPayload.get("title"));
                bigTextStyle.setSummaryText(dataPayload.get("textShort"));
                bigTextStyle.bigText(dataPayload.get("textLong"));
                bigTextStyle.setBuilder(builder);
                builder.setStyle(bigTextStyle);
            }
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(activityIntent);
            // Request code 123 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // intent, so a tap opens the latest message's target. Android 12 and later require a
            // mutability flag, hence FLAG_IMMUTABLE.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(123, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.setContentTitle(notification.getTitle());
            builder.setContentText(notification.getBody());
            // goTo is checked for emptiness first, so a missing key falls through to the launcher
            // icon.
            if (!TextUtils.isEmpty(dataPayload.get("goTo")) && dataPayload.get("goTo").equals(getString(R.string.nt_event_type_challenges))) {
                builder.setSmallIcon(R.drawable.challenge_notification); // required
            } else {
                builder.setSmallIcon(R.mipmap.launcher_icon); // required
            }
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.launcher_icon));
            builder.setGroup("com.fentadex.nutrifi");
            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
            builder.setAutoCancel(false);
            // request sound by default
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            builder.setContentIntent(resultPendingIntent);
            // This later call is the one that takes effect, so a tap dismisses the notification.
            builder.setAutoCancel(true);
            // A fixed id: each new message replaces the previous notification, and the image
            // callback reposts under the same id.
            int notificationId = 123;
            notifManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Chooses the tap target. MainActivity is the default and is used when the payload or goTo is
     * empty. An onClickUrl wins over any goTo value and opens a view intent for that URI. The five
     * known event strings open MainActivity with goTo as an extra, and any other goTo is tried as
     * a class name.
     */
    private Intent getActivityIntent(Map<String, String> dataPayload) {
        Intent goToHomeIntents = new Intent(this, MainActivity.class);
        if (dataPayload.size() > 0) {
            final String goTo = dataPayload.get("goTo");
            Log.e("goTo==>",""+goTo);
            if (!TextUtils.isEmpty(goTo)) {
                if (!TextUtils.isEmpty(dataPayload.get("onClickUrl"))) {
                    goToHomeIntents = new Intent(Intent.ACTION_VIEW, Uri.parse(dataPayload.get("onClickUrl")));
                } else if (TextUtils.equals(goTo, getString(R.string.nt_event_type_appointment))) {
                    goToHomeIntents = new Intent(this, MainActivity.class);
                    goToHomeIntents.putExtra("goTo", goTo);
                } else if (TextUtils.equals(goTo, getString(R.string.nt_event_type_QA))) {
                    goToHomeIntents = new Intent(this, MainActivity.class);
                    goToHomeIntents.putExtra("goTo", goTo);
                } else if (TextUtils.equals(goTo, getString(R.string.nt_event_record_comment))) {
                    goToHomeIntents = new Intent(this, MainActivity.class);
                    goToHomeIntents.putExtra("goTo", goTo);
                } else if (goTo.equals(getString(R.string.nt_event_doctor_chat))) {
                    goToHomeIntents = new Intent(this, MainActivity.class);
                    goToHomeIntents.putExtra("goTo", goTo);
                } else if (TextUtils.equals(goTo, getString(R.string.nt_event_e_prescription))) {
                    goToHomeIntents = new Intent(this, MainActivity.class);
                    goToHomeIntents.putExtra("goTo", goTo);
                } else {
                    Log.d("goTo", goTo);
                    Class goToClass = null;
                    try {
                        // A goTo naming a class that cannot be found falls back to MainActivity,
                        // with no goTo extra.
                        goToClass = Class.forName(goTo);
                    } catch (ClassNotFoundException e) {
                        goToClass = MainActivity.class;
                    }
                    goToHomeIntents = new Intent(this, goToClass);

                }
            }
        }
        return goToHomeIntents;
    }

    /**
     * Requests the image on the shared queue. Volley delivers the bitmap on the main thread,
     * decoded to fit within 512 by 256 pixels, and a failed download leaves the posted
     * notification as it was.
     */
    private void downloadImageAndShow(final Map<String, String> dataPayload, final NotificationCompat.Builder builder) {
        // The image goes through the shared AppVolley queue.
        final RequestQueue queue = AppVolley.getRequestQueue();
        queue.add(new ImageRequest(
                dataPayload.get("imageUrl"),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        if (bitmap != null) {
                            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                            bigPictureStyle.bigLargeIcon(bitmap);
                            bigPictureStyle.bigPicture(bitmap);
                            bigPictureStyle.setBigContentTitle(dataPayload.get("title"));
                            // The long text becomes the picture's summary line.
                            bigPictureStyle.setSummaryText(dataPayload.get("textLong"));

                            builder.setStyle(bigPictureStyle);
                            // The notification was posted before the image came: it is posted
                            // again with the picture, without a second sound.
                            builder.setOnlyAlertOnce(true);
                            ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE))
                                    .notify(123, builder.build());
                        }
                    }
                },
                512, 256, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "GCM event  : failed to download image");
                    }
                }));
    }

    @Override
    public void onNewToken(String token) {
        // The new token is only logged; nothing here stores or sends it.
        Log.d(TAG, "Refreshed token: " + token);
    }
}
