package com.Renrivo.android.chayns.calls;

import android.util.Log;

import com.Renrivo.android.chayns.calls.action.base.ActionBaseCall;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.RegisterErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.base.RootChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONOptionalRequired;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.All;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

/**
 * A bridge object of the page: it reads a call string {"action": n, "value": {...}}, picks the call
 * class by the action code (in the subclass) and runs it against the call interface.
 */
public abstract class BaseCallsInterface {

    private static final String TAG = BaseCallsInterface.class.getSimpleName();
    private static final Gson GSON = new Gson();

    private final All m_callInterface;
    private final ICallsWebview m_webView;
    private String m_errorCallback;

    public BaseCallsInterface(All _callInterface, ICallsWebview _webView) {
        m_callInterface = _callInterface;
        m_webView = _webView;
    }

    public All getCallInterface() {
        return m_callInterface;
    }

    public ICallsWebview getWebView() {
        return m_webView;
    }

    /**
     * The page function that gets refused calls (RegisterErrorListenerCall).
     */
    public void setErrorCallback(String _callback) {
        m_errorCallback = _callback;
    }

    public abstract void call(String _json);

    /**
     * The action part of a call string, or null when it doesn't parse or its code names no command.
     */
    public ActionBaseCall getBaseCall(String _json) {
        try {
            ActionBaseCall baseCall = GSON.fromJson(_json, ActionBaseCall.class);
            return baseCall != null && baseCall.getAction() != null ? baseCall : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Reads the whole call string as _type (RootChaynsCall of the call class) and runs the call. A
     * call without "value" is read from {}. A value that doesn't parse, or lacks a field marked
     * JSONRequired (or all of those marked JSONOptionalRequired), refuses the call: it doesn't run,
     * and the page's error listener, if it registered one, is told why.
     */
    public void executeCall(ActionBaseCall _baseCall, String _json, Type _type) {
        BaseChaynsCall call;
        String missing;
        try {
            JsonObject root = JsonParser.parseString(_json).getAsJsonObject();
            JsonElement value = root.get("value");
            if (value == null || value.isJsonNull()) {
                root.add("value", new JsonObject());
            }
            RootChaynsCall<?> rootCall = GSON.fromJson(root, _type);
            call = rootCall.getValue();
            missing = findMissing(root.getAsJsonObject("value"), call.getClass());
        } catch (JsonParseException | IllegalStateException e) {
            refuse(_baseCall, "invalid value: " + e.getMessage());
            return;
        }
        if (missing != null) {
            refuse(_baseCall, "missing " + missing);
            return;
        }
        call.call(this);
    }

    private void refuse(ActionBaseCall _baseCall, String _reason) {
        int action = _baseCall.getAction().getValue();
        Log.w(TAG, "call " + action + " refused: " + _reason);
        BaseChaynsCall.injectJavascript(this, m_errorCallback, new RegisterErrorListenerCall.ErrorResponse(action, _reason));
    }

    /**
     * The first required field of _class (and of the project's classes in its fields) that _json
     * doesn't send, or null when all are there.
     */
    private static String findMissing(JsonObject _json, Class<?> _class) {
        boolean optional = false, optionalSent = false;
        for (Class<?> c = _class; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isSynthetic() || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                JsonElement value = _json.get(field.getName());
                if (value == null && field.isAnnotationPresent(JSONRequired.class)) {
                    return field.getName();
                }
                if (field.isAnnotationPresent(JSONOptionalRequired.class)) {
                    optional = true;
                    optionalSent |= value != null;
                }
                if (value != null && value.isJsonObject() && field.getType().getName().startsWith("com.Renrivo.")) {
                    String missing = findMissing(value.getAsJsonObject(), field.getType());
                    if (missing != null) {
                        return field.getName() + "." + missing;
                    }
                }
            }
        }
        return optional && !optionalSent ? "one of the alternative fields of " + _class.getSimpleName() : null;
    }
}
