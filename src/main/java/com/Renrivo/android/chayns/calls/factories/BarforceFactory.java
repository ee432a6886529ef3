package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.BarforcePrintCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The Barforce area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface BarforceFactory {
    void addPrintJob(BarforcePrintCall.BarforcePrintJob job, Callback<BarforcePrintCall.PrintJobResult> callback);
}
