package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONOptionalRequired;

/**
 * Selects a tapp by its id, name, shown name or position (the first one sent), with params for its
 * URL.
 */
public class SelectTappCall extends BaseChaynsCall {

    @JSONOptionalRequired
    private Integer id;
    @JSONOptionalRequired
    private String name;
    @JSONOptionalRequired
    private String showName;
    @JSONOptionalRequired
    private Integer position;
    private String params;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (id != null) {
            _requestHandler.getCallInterface().selectTappById(id, params);
        } else if (name != null) {
            _requestHandler.getCallInterface().selectTappByName(name, params);
        } else if (showName != null) {
            _requestHandler.getCallInterface().selectTappByShowName(showName, params);
        } else if (position != null) {
            _requestHandler.getCallInterface().selectTappByPositition(position, params);
        }
    }
}
