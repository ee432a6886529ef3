package com.Renrivo.android.chayns.calls.data.push;

/**
 * A push as the page gets it (GetLastPushNotificationsCall, the chaynsPush event) and as a push
 * button posts it: the push, its category, the button pressed and the text replied.
 */
public class JsonPushEventModel {
    // the push as it arrived (slitte.json.push.JsonPushKeyModel), serialized as it is
    private Object push;
    private JsonPushCategory category;
    private int actionId;
    private String value;

    public void setPush(Object _push) {
        push = _push;
    }

    public void setCategory(JsonPushCategory _category) {
        category = _category;
    }

    public void setActionId(int _actionId) {
        actionId = _actionId;
    }

    public void setValue(String _value) {
        value = _value;
    }
}
