/*
 * Stand-in for play-services-wallet (Google Pay, not served): hands a payment task's outcome to the
 * activity's onActivityResult under the request code, as the payment sheet would.
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;

    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    /** RESULT_OK with the payment, RESULT_CANCELED when unpaid, RESULT_ERROR with a status. */
    public static void resolveTask(Task<PaymentData> _task, final Activity _activity, final int _requestCode) {
        _task.addOnCompleteListener((task) -> {
            Intent data = null;
            int resultCode;
            if (task.isCanceled()) {
                resultCode = Activity.RESULT_CANCELED;
            } else if (task.isSuccessful()) {
                resultCode = Activity.RESULT_OK;
                data = new Intent().putExtra(PaymentData.EXTRA, task.getResult());
            } else {
                resultCode = RESULT_ERROR;
                Exception e = task.getException();
                Status status = e instanceof ApiException ? new Status(((ApiException) e).getStatusCode(), e.getMessage())
                        : Status.RESULT_INTERNAL_ERROR;
                data = new Intent().putExtra(EXTRA_STATUS, status);
            }
            deliverResult(_activity, _requestCode, resultCode, data);
        });
    }

    public static Status getStatusFromIntent(Intent _intent) {
        return _intent == null ? null : (Status) _intent.getParcelableExtra(EXTRA_STATUS);
    }

    /** Calls the activity's (protected) onActivityResult, as Android does when a result comes back. */
    private static void deliverResult(Activity _activity, int _requestCode, int _resultCode, Intent _data) {
        try {
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(_activity, _requestCode, _resultCode, _data);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
