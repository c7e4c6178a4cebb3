/*
 * Handles a broadcast carrying a prefixed JSON message, stores scheduling values from it and
 * starts a profile download. onReceive matches the action case-insensitively, requires the prefix
 * and strips it. parseFcmMessageJson then reads the end time and cid, clears the upgrade flag,
 * zeroes the retry time and stores the next alarm time. getTimestampForNextAlarm moves the end
 * time to 23:58:58.000 on the same local day. The download service starts even when parsing fails,
 * because parse errors are caught inside parseFcmMessageJson.
 */
package com.pelvatix.mips.services.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvatix.mips.services.services.MVSFcmProfileDownloadService;

import java.util.Calendar;

import org.json.JSONObject;

import unnamed.Logger;
import unnamed.TimeUtils;

public class MVSFcmMessageReceiver extends BroadcastReceiver {

    public final String action = "com.pelvatix.mips.SEND_FCM_MESSAGE_APP_DOWNLOAD";

    /**
     * Keeps the calendar date of the given epoch millis in the default time zone and replaces the
     * time of day. For example, an end time at 10:15 on some day becomes 23:58:58.000 on that day.
     * The year, month and day setters write back the values already there. The method returns 0
     * only when an exception is thrown.
     */
    public static long getTimestampForNextAlarm(Context context, long time) {
        long endTime = 0;
        try {
            Calendar calendar_instance = Calendar.getInstance();
            Logger.info("getTimestampForNextAlarm start time " + time);
            calendar_instance.setTimeInMillis(time);
            calendar_instance.setLenient(true);
            calendar_instance.set(Calendar.YEAR, calendar_instance.get(Calendar.YEAR));
            calendar_instance.set(Calendar.MONTH, calendar_instance.get(Calendar.MONTH));
            calendar_instance.set(Calendar.DAY_OF_MONTH, calendar_instance.get(Calendar.DAY_OF_MONTH));
            calendar_instance.set(Calendar.HOUR_OF_DAY, 23);
            calendar_instance.set(Calendar.MINUTE, 58);
            calendar_instance.set(Calendar.SECOND, 58);
            calendar_instance.set(Calendar.MILLISECOND, 0);
            Logger.info("getTimestampForNextAlarm final time " + calendar_instance.getTimeInMillis());
            return calendar_instance.getTimeInMillis();
        } catch (Exception e) {
            Logger.error("getTimestampForNextAlarm start time " + time);
            return endTime;
        }
    }

    public final void parseFcmMessageJson(Context context, String messageContent) {
        try {
            JSONObject object = new JSONObject(messageContent);
            // getLong and getString throw JSONException when a key is missing or of the wrong
            // type, and in that case none of the TimeUtils values below are written.
            long endTime = object.getLong("end");
            long final_mid_end_timestamp = getTimestampForNextAlarm(context, endTime);
            String cid = object.getString("cid");
            Logger.info("end " + endTime);
            Logger.info("mid_end " + final_mid_end_timestamp);
            Logger.info("cid " + cid);
            TimeUtils.setUpgradeFlag(context, false);
            TimeUtils.setCid(context, cid);
            TimeUtils.setNextAlarm(context, final_mid_end_timestamp);
            TimeUtils.setRetryTime(context, 0);
        } catch (Exception e) {
            Logger.error("Exception in FCM parseFcmMessageJson" + e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null intent, an empty action or any other action is ignored without logging.
            if (intent != null && !TextUtils.isEmpty(intent.getAction()) && action.equalsIgnoreCase(intent.getAction())) {
                String message = intent.getStringExtra("content");
                Logger.info("message " + message);
                if (!TextUtils.isEmpty(message) && message.startsWith("//VZWMVSC;")) {
                    // replace removes every occurrence of the prefix, not only the leading one.
                    String messageContent = message.replace("//VZWMVSC;", "");
                    Logger.info("message after replace " + messageContent);
                    parseFcmMessageJson(context, messageContent);
                    MVSFcmProfileDownloadService.startProfileDownload(context.getApplicationContext(), false);
                } else {
                    Logger.info("invalid message ");
                }
            }
        } catch (Exception e) {
            Logger.error("Exception in FCM receiver" + e.getMessage());
        }

    }
}
