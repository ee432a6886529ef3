package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONOptionalRequired;

/**
 * Selects an album by its id or, without one, by its name.
 */
public class SelectAlbumCall extends BaseChaynsCall {

    @JSONOptionalRequired
    private Long id;
    @JSONOptionalRequired
    private String name;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (id != null) {
            _requestHandler.getCallInterface().selectAlbumById(id);
        } else if (name != null) {
            _requestHandler.getCallInterface().selectAlbumByName(name);
        }
    }
}
