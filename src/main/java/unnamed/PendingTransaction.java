/*
 * Builds PendingTransaction records from a Gson JSON array. parseAll walks the array and calls
 * parseAndAdd for each element. That method reads the required rawData and remainingTimeMillis
 * fields and fills the optional transaction and push fields when they are present.
 */
package unnamed;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PendingTransaction extends Object {

    public final String rawData;
    public final String remainingTimeMillis;
    public String transactionText;
    public String pushStatus;
    public String pushDeviceInfo;

    public PendingTransaction(String rawData, String remainingMS) {
        this.rawData = rawData;
        this.remainingTimeMillis = remainingMS;
    }

    /**
     * Each element must be an object with rawData and remainingTimeMillis. Otherwise Gson throws,
     * and the elements already parsed stay in the list.
     */
    public static void parseAndAdd(List<PendingTransaction> list, JsonElement rawData) {
        JsonObject obj = rawData.getAsJsonObject();
        PendingTransaction pendingTransaction = new PendingTransaction(obj.get("rawData").getAsString(), obj.get("remainingTimeMillis").getAsString());
        if (obj.has("transaction")) {
            String encodedT = obj.getAsJsonObject("transaction").get("text").getAsString();
            // The decoded bytes become a String with the platform default charset.
            pendingTransaction.transactionText = new String(Base64.decode(encodedT, 8)); // 8 = URL-safe alphabet
        }
        // When push is absent, pushStatus and pushDeviceInfo stay null. When it is present, both
        // status and device.info must exist.
        if (obj.has("push")) {
            pendingTransaction.pushStatus = obj.getAsJsonObject("push").get("status").getAsString();
            pendingTransaction.pushDeviceInfo = obj.getAsJsonObject("push").getAsJsonObject("device").get("info").getAsString();
        }
        list.add(pendingTransaction);
    }

    public static List<PendingTransaction> parseAll(JsonArray jsonArray) {
        // A null array gives null, not an empty list. An empty array gives an empty list.
        if (jsonArray == null) return null;
        ArrayList<PendingTransaction> list = new ArrayList<>();
        // Elements are added in array order.
        jsonArray.forEach(rawData -> PendingTransaction.parseAndAdd(list, rawData));
        return list;
    }
}
