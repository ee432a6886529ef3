/*
 * Offers a shared instance whose permission check always returns false and whose permission
 * request does nothing. Its command call answers the callback with null at once and only logs.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.util.Log;

import com.Renrivo.android.chayns.calls.action.general.OtaSendCommandCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public class OtaKeyController {

    private final static String TAG = "OtaKeyController";

    private static OtaKeyController INSTANCE = null;

    /**
     * Being public, each new instance replaces the shared one returned by getINSTANCE.
     */
    public OtaKeyController(){
        INSTANCE = this;
    }

    public static OtaKeyController getINSTANCE() {
        if(INSTANCE == null){
            INSTANCE = new OtaKeyController();
        }
        return INSTANCE;
    }

    public boolean allPermissionGranted(){
        return false;
    }
    public void requestPermissions(Activity activity){

    }

    public void executeOtaCommand(Integer commandTypeNr, OtaSendCommandCall.OtaVehicleBooking _chaynsVehicleBooking, OtaSendCommandCall.OtaSettings _commandSettings, final Callback<OtaSendCommandCall.OtaCommandResult> callback){
        // A null result is passed even though a callback exists; a null callback is skipped.
        if (callback!=null) callback.callback(null);
        Log.d(TAG,"executeOtaCommand --> onSdkServiceInitialized, commandType = SDK nicht inkludiert");
    }
}
