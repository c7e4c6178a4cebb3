/*
 * Turns incoming push-message maps into local work. A notification payload is stored and a
 * notification job is scheduled for it; otherwise the payload is broadcast to the listed target
 * packages. When the map carries a deliveryId, an acknowledgement record holding any delivery
 * error is stored and an acknowledgement job is scheduled. Admin messages parsed from JSON may
 * carry a new server URL, which is saved with the registration id and followed by a ping job. Each
 * deferred step goes through JobScheduler2 with a job type and an id.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.ixtanex.messaging.web.dto.AckMessageRequestDto;
import com.ixtanex.messaging.web.dto.AdminMessageDto;
import com.ixtanex.messaging.web.dto.PingRequestDto;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Map;

public abstract class MessageHandler2 {
    private static final String TAG = "MessageHandler";

    public static void handleAdminMessage(Context context, String message) {
        // Malformed JSON is logged and ignored; a missing or empty serverUrl also leads to no
        // change.
        AdminMessageDto adminMessageDto = null;
        Gson gson = new Gson();
        try{
            adminMessageDto = gson.fromJson(message, AdminMessageDto.class);
        }catch (JsonSyntaxException e){
            AppLog.errorWithThrowable(TAG, "Invalid admin message: ", e);
        }
        if(adminMessageDto != null && !TextUtils.isEmpty(adminMessageDto.serverUrl))
            scheduleServerChange(context, adminMessageDto.serverUrl);
    }

    public static void handleMessage(Context context, Map<String,String> map){
        AppLog.debugMessage(TAG, "handleMessage: " + DeviceCapabilityChecker.toLogString(map));
        String content = map.get("message");
        String action = map.get("action");
        // targetPackageList arrives as a JSON string array. If it is absent or malformed,
        // targetList stays null and is later reported as an empty target list.
        String[] targetList = null;

        Gson gson = new Gson();
        try {
            targetList = gson.fromJson(map.get("targetPackageList"), String[].class);
        } catch(JsonSyntaxException e){
            AppLog.errorWithThrowable(TAG, "Error parsing targetPackageList", e);
        }

        // Boolean.valueOf is true only for a case-insensitive "true", so a missing key takes the
        // broadcast branch.
        boolean isNotification = Boolean.valueOf(map.get("notification")).booleanValue();

        String deliveryId = map.get("deliveryId");
        // The acknowledgement is built up front with no error; the broadcast branch may attach one
        // before it is stored.
        AckMessageRequestDto delivery = new AckMessageRequestDto(RegistrationManager.getRegistrationId(context), deliveryId, null);

        if(isNotification) {
            NotificationStore notificationDao = new NotificationStore(context);
            // The stored row id is what the notification job receives to locate the content.
            long id = notificationDao.insert(content);
            AppLog.info(TAG, "scheduleNotification: dataId = " + id);
            JobScheduler2.getInstance(context).scheduleJobDefault(JobType.NOTIFICATION, id);
        } else {
            // send broadcast to the target packages
            if(targetList != null && targetList.length != 0 ){
                // A missing action falls back to a fixed default action.
                if (action == null ){
                    action = "com.pelvatix.mips.services.VZW_CARRIER_BUNDLE_ACTION";
                }

                boolean isTargetFound = false;
                for(String target : targetList) {
                    // OR-accumulating keeps the loop sending to every target even after one has
                    // succeeded.
                    isTargetFound |= sendBroadcast(target, action, content, context);
                }

                if(!isTargetFound)
                    delivery.setError(new com.ixtanex.messaging.web.dto.Error(DeliveryError.NO_TARGETS_FOUND));
            } else {
                delivery.setError(new com.ixtanex.messaging.web.dto.Error(DeliveryError.TARGET_LIST_EMPTY));
            }

        }
        // Without a deliveryId nothing is stored or acknowledged, even when an error was recorded.
        if(deliveryId != null) {
            DeliveryStore deliveryStore = new DeliveryStore(context);
            long id = deliveryStore.insert(delivery);
            scheduleAckDelivery(id, context);
        } else{
            AppLog.debug("deliveryId is emtpy - no ack");
        }
    }

    public static void scheduleAckDelivery(long id, Context context){
        AppLog.info(TAG, "scheduleAckDelivery: dataId = " + id);
        JobScheduler2.getInstance(context).scheduleJobDefault(JobType.ACKNOWLEDGEMENT, id);
    }

    public static void scheduleServerChange(Context context, String serverUrl){
        // Nothing changes when the URL equals the one already configured; serverUrl must be
        // non-null here.
        if(serverUrl.equals(ServerSettings.getServerUrl(context)))
            return;

        AppLog.info(TAG, "scheduleServerChange: serverUrl = " + serverUrl);
        ServerUrlStore serverUrlDao = new ServerUrlStore(context);
        PingRequestDto serverUrlDto = new PingRequestDto(RegistrationManager.getRegistrationId(context), serverUrl);
        serverUrlDao.save(serverUrlDto);
        // The ping job is scheduled with id 0 instead of a stored row id.
        JobScheduler2.getInstance(context).scheduleJobDefault(JobType.PING, 0L);
    }

    public static boolean sendBroadcast(String packageName, String action, String content, Context context) {
        AppLog.debugMessage(TAG,"sendBroadcast: action = " + action + ", package = " + packageName + ", message = " + content);
        boolean sent = false;
        // A non-empty action without a dot is taken as a bare name and gets a fixed package
        // prefix. An empty or null action is left unchanged.
        if (!TextUtils.isEmpty(action) && !action.contains("."))
        { // we have no package
            action = "com.pelvatix.mips." + action;
            AppLog.debugMessage(TAG,"Updated action: action = " + action);
        }
        Intent broadCastIntent =  new Intent(action);
        broadCastIntent.putExtra("content", content);
        PackageManager manager = context.getPackageManager();
        // Receivers are queried for the action and only those in the requested package are kept.
        // setComponent retargets the shared intent before each send, so each match gets its own
        // explicit broadcast.
        List<ResolveInfo> list = manager.queryBroadcastReceivers(broadCastIntent, 0);
        AppLog.debugMessage(TAG,"Target package size " + list.size());
        if(list.size() > 0) {
            for(ResolveInfo resolveInfo : list) {
                if (packageName.equals(resolveInfo.activityInfo.packageName)) {
                    broadCastIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
                    context.sendBroadcast(broadCastIntent);
                    sent = true;
                }
            }
        }
        if(!sent) {
            AppLog.debugMessage(TAG,"Target package not found on device");
        }
        // True when at least one receiver in the package was sent the intent.
        return sent;
    }
}
