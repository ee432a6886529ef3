package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONArray;

/**
 * Pairs a Flic button (identifier) with an action (actionId, clickType), or (pair false) unpairs it;
 * the callback gets the result.
 */
public class PairFlicCall extends BaseChaynsCall {

    @JSONRequired
    private boolean pair;
    private Integer actionId;
    private String identifier;
    private Integer overrideBehaviour;
    private Integer clickType;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (pair) {
            _requestHandler.getCallInterface().pairFlicButton(actionId, identifier, overrideBehaviour, clickType, answer(_requestHandler, callback));
        } else {
            _requestHandler.getCallInterface().unpairFlicButton(actionId, identifier, clickType, answer(_requestHandler, callback));
        }
    }

    /**
     * response is the backend's answer to the pairing, as it sent it.
     */
    public static class PairResult {
        private boolean success;
        private Integer actionId;
        private String identifier;
        private JsonElement response;
        private int errorCode;
        private String errorMessage;

        public PairResult(boolean _success, Integer _actionId, String _identifier, JSONArray _response, int _errorCode, String _errorMessage) {
            success = _success;
            actionId = _actionId;
            identifier = _identifier;
            response = _response != null ? JsonParser.parseString(_response.toString()) : null;
            errorCode = _errorCode;
            errorMessage = _errorMessage;
        }
    }

    public static class UnpairResult {
        private boolean success;
        private String identifier;

        public UnpairResult(boolean _success, String _identifier) {
            success = _success;
            identifier = _identifier;
        }
    }
}
