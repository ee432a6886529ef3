package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.slitte.manager.AppCacheManager.AppCacheType;

import java.util.ArrayList;

/**
 * A value that a tapp keeps in the app cache under a key: the tapp that set it, who may read it
 * (PUBLIC: every tapp; PROTECTED: that tapp and the allowed tapps; PRIVATE: that tapp alone) and the
 * value itself, any JSON value the page sent.
 */
public class AppCacheValue {

    private final String key;
    private final int tappId;
    private final AppCacheType type;
    private final ArrayList<Integer> allowedTappIds;
    private final Object object;

    public AppCacheValue(String _key, int _tappId, AppCacheType _type, ArrayList<Integer> _allowedTappIds, Object _object) {
        key = _key;
        tappId = _tappId;
        type = _type;
        allowedTappIds = _allowedTappIds;
        object = _object;
    }

    public String getKey() {
        return key;
    }

    public int getTappId() {
        return tappId;
    }

    public AppCacheType getType() {
        return type;
    }

    /**
     * Whether the tapp _tappId may read the value.
     */
    public boolean isReadableBy(int _tappId) {
        return type == AppCacheType.PUBLIC || tappId == _tappId
                || (type == AppCacheType.PROTECTED && allowedTappIds != null && allowedTappIds.contains(_tappId));
    }

    public Object getObject() {
        return object;
    }
}
