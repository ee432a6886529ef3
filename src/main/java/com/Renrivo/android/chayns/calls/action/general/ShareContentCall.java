package com.Renrivo.android.chayns.calls.action.general;

import android.content.Intent;
import android.net.Uri;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

import java.io.File;

/**
 * Shares a text and/or the image at imageUrl, through the app named by its package, or through the
 * one the user picks.
 */
public class ShareContentCall extends BaseChaynsCall {

    private String text;
    private String imageUrl;
    private String app;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (app != null) {
            intent.setPackage(app);
        }
        if (imageUrl != null) {
            _requestHandler.getCallInterface().getShareImagePath(imageUrl, path -> {
                if (path != null) {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                }
                _requestHandler.getCallInterface().shareContent(intent, app == null);
            });
        } else {
            _requestHandler.getCallInterface().shareContent(intent, app == null);
        }
    }
}
