package com.Renrivo.android.chayns.api.models.response;

/**
 * The envelope of every site API answer: {"success": bool, "timestamp": int, "data": ...}. The
 * timestamp is the server's change mark; the app sends it back to get only newer data. Answers whose
 * data no model describes keep it as it came (a JsonElement).
 */
public class BaseResponse<T> {

    private boolean success;
    private int timestamp;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public T getData() {
        return data;
    }
}
