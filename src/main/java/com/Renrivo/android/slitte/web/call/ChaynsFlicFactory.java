/*
 * Forwards Flic button pairing, unpairing and listing requests from the call layer to the shared
 * ChanysFlicManager instance, which answers through the callbacks it is given. Each method passes
 * its arguments straight through, so any validation or threading happens in the manager.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.action.general.ListFlicCall;
import com.Renrivo.android.chayns.calls.action.general.PairFlicCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.FlicFactory;
import com.Renrivo.android.slitte.manager.ChanysFlicManager;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsFlicFactory implements FlicFactory {

    private IChaynsWebView webview;

    public ChaynsFlicFactory(IChaynsWebView _webview) {
        webview = _webview;
    }

    /**
     * Passes all arguments and the callback through unchanged; the manager decides when and how
     * the pair result is delivered.
     */
    @Override
    public void pairFlicButton(Integer actionId, String identifier, Integer overrideBehaviour, Integer clickType, Callback<PairFlicCall.PairResult> callback) {
        ChanysFlicManager.getInstance().pairButton(
                actionId,
                identifier,
                overrideBehaviour,
                clickType,
                callback);
    }

    @Override
    public void unpairFlicButton(Integer actionId, String identifier, Integer clickType, Callback<PairFlicCall.UnpairResult> callback) {
        ChanysFlicManager.getInstance().unpairButton(actionId, identifier, clickType, callback);
    }

    /**
     * Listing takes only the callback, so the manager's shared state determines which buttons are
     * reported.
     */
    @Override
    public void listFlicButton(Callback<ListFlicCall.ListFlicResult> callback) {
        ChanysFlicManager.getInstance().listButtons(callback);
    }
}
