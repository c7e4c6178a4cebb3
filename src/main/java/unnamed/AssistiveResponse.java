/*
 * Holds the server's guided-navigation request as a JSON string together with the user's answer
 * fields, and travels between components as a Parcelable. getJson(2) returns the stored request
 * unchanged, and any other kind builds the reply object from code, status and result.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's guided-navigation request and the user's answer to it. getJson(1) is the reply for
 * the server, getJson(2) the guide handed to the assistive client.
 */
public class AssistiveResponse implements Parcelable {
    public static final int FOR_SERVER = 1;
    public static final int FOR_CLIENT = 2;

    final String request;
    String code;
    String status;
    String result = "success";

    public AssistiveResponse(JSONObject request) {
        // A null request is stored as "{}", so getJson(2) never returns null and a client that
        // parses it gets an empty object.
        this.request = request != null ? request.toString() : "{}";
    }

    AssistiveResponse(Parcel in) {
        // Reads the fields in the order writeToParcel writes them (request, code, status, result),
        // so changing one order without the other shifts every field.
        request = in.readString();
        code = in.readString();
        status = in.readString();
        result = in.readString();
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getJson(int kind) throws JSONException {
        if (kind == FOR_CLIENT) {
            return request;
        }
        // JSONObject.put with a null value leaves the key out, so code "7" with no status gives
        // {"code":"7","result":"success"}.
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("status", status);
        reply.put("result", result);
        return reply.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(request);
        out.writeString(code);
        out.writeString(status);
        out.writeString(result);
    }

    public static final Creator<AssistiveResponse> CREATOR = new Creator<AssistiveResponse>() {
        @Override
        public AssistiveResponse createFromParcel(Parcel in) {
            return new AssistiveResponse(in);
        }

        @Override
        public AssistiveResponse[] newArray(int size) {
            return new AssistiveResponse[size];
        }
    };
}
