package com.Renrivo.android.chayns.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Renrivo.android.chayns.calls.action.general.ListFlicCall;
import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.chayns.calls.action.payment.GooglePayAvailableCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;
import com.Renrivo.android.chayns.calls.factories.BluetoothFactory;
import com.Renrivo.android.chayns.calls.factories.DataFactory;
import com.Renrivo.android.chayns.calls.factories.DialogFactory;
import com.Renrivo.android.chayns.calls.factories.FlicFactory;
import com.Renrivo.android.chayns.calls.factories.PaymentFactory;
import com.Renrivo.android.chayns.calls.factories.UIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bridge as a page uses it: a call string into the bridge object's jsonCall (or call), the
 * answer read from the "javascript:" URL the web view is told to load.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsBridgeTest {

    /** The web view as the call library sees it. */
    private static class PageView implements ICallsWebview {
        final Map<String, Object> bridges = new HashMap<>();
        final List<String> loaded = new ArrayList<>();

        public void loadUrl(String url) { loaded.add(url); }

        public boolean post(Runnable runnable) { runnable.run(); return true; }

        public void addJavascriptInterface(Object object, String name) { bridges.put(name, object); }
    }

    private final PageView view = new PageView();
    /** The factory methods called, each with its arguments. */
    private final List<Object[]> called = new ArrayList<>();

    /** A factory of one area that records its calls and answers every callback with answer. */
    @SuppressWarnings("unchecked")
    private Object factory(Class<?> area, Object answer) {
        return Proxy.newProxyInstance(area.getClassLoader(), new Class<?>[]{area}, (proxy, method, args) -> {
            called.add(new Object[]{method.getName(), args});
            for (Object arg : args != null ? args : new Object[0]) {
                if (arg instanceof Callback) {
                    ((Callback<Object>) arg).callback(answer);
                }
            }
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    /** The bridges of one page, on the factories as the web view hands them in. */
    private void openPage(Object... factories) {
        ChaynsCalls calls = new ChaynsCalls(new ArrayList<>(Arrays.asList(factories)));
        new GeneralCallsInterface(calls, view);
        new ChaynsLocationCallsInterface(calls, view);
        new PaymentCallsInterface(calls, view);
    }

    private void general(String json) {
        ((GeneralCallsInterface) view.bridges.get("chaynsApp")).jsonCall(json);
    }

    @Test
    public void callsOfEachBridgeReachTheirFactoryAndAnswerTheCallback() {
        ArrayList<ListFlicCall.ListFlicItem> buttons = new ArrayList<>(Arrays.asList(new ListFlicCall.ListFlicItem("F1")));
        openPage(factory(FlicFactory.class, new ListFlicCall.ListFlicResult(buttons)),
                factory(DialogFactory.class, ShowDialogCall.ButtonTypes.POSITIVE),
                factory(DataFactory.class, "v"),
                factory(PaymentFactory.class, new GooglePayAvailableCall.GooglePayAvailableResponse(true)));
        assertTrue(view.bridges.keySet().containsAll(Arrays.asList("chaynsApp", "ChaynsApp", "chaynsAppLocation", "chaynsPayment")));

        general("{\"action\":155,\"value\":{\"callback\":\"onFlic\"}}");
        general("{\"action\":16,\"value\":{\"dialog\":{\"title\":\"Hi\",\"buttons\":[{\"type\":1,\"text\":\"OK\",\"textColor\":\"#ff0000\"}]},"
                + "\"callback\":\"onDialog\"}}");
        ((ChaynsLocationCallsInterface) view.bridges.get("chaynsAppLocation")).jsonCall("{\"action\":74,\"value\":{\"key\":\"k\",\"callback\":\"onCache\"}}");
        ((PaymentCallsInterface) view.bridges.get("chaynsPayment")).call("{\"action\":4,\"value\":{\"callback\":\"onPay\"}}");

        assertEquals(Arrays.asList("javascript:onFlic({\"items\":[{\"identifier\":\"F1\"}]})",
                "javascript:onDialog({\"buttonType\":1})",
                "javascript:onCache({\"key\":\"k\",\"value\":\"v\"})",
                "javascript:onPay({\"available\":true})"), view.loaded);
        ShowDialogCall.Dialog dialog = (ShowDialogCall.Dialog) ((Object[]) called.get(1)[1])[0];
        assertEquals("Hi", dialog.getTitle());
        assertEquals("OK", dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE));
        assertEquals(0xffff0000, dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getTextColor());
        assertEquals(null, dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE));
    }

    @Test
    public void aCallWithoutItsRequiredFieldsIsRefused() {
        openPage(factory(BluetoothFactory.class, true), factory(UIFactory.class, null));
        // without an error listener a refused call gets no answer at all
        general("{\"action\":42,\"value\":{\"connect\":true,\"callback\":\"cb\"}}");
        assertEquals(0, view.loaded.size());

        general("{\"action\":75,\"value\":{\"callback\":\"onError\"}}");
        general("{\"action\":42,\"value\":{\"connect\":true,\"callback\":\"cb\"}}");
        // none of the alternatives of SelectTappCall; one of a nested print job's
        general("{\"action\":2,\"value\":{\"params\":\"a=1\"}}");
        general("{\"action\":158,\"value\":{\"callback\":\"cb\",\"printJob\":{\"checkPrinterStatusAfterPrint\":true}}}");
        // a value of the wrong kind
        general("{\"action\":0,\"value\":{\"enabled\":{}}}");
        // a required field sent as null counts as sent (the call's own check then stops it)
        general("{\"action\":42,\"value\":{\"mac\":null,\"connect\":true,\"callback\":\"cb\"}}");

        assertEquals(0, called.size());
        assertEquals(4, view.loaded.size());
        assertEquals("javascript:onError({\"action\":42,\"message\":\"missing mac\"})", view.loaded.get(0));
        assertEquals("javascript:onError({\"action\":2,\"message\":\"missing one of the alternative fields of SelectTappCall\"})", view.loaded.get(1));
        assertTrue(view.loaded.get(2).startsWith("javascript:onError({\"action\":158,\"message\":\"missing printJob.one of the alternative"));
        assertTrue(view.loaded.get(3).startsWith("javascript:onError({\"action\":0,\"message\":\"invalid value"));
    }

    @Test
    public void unknownActionCodesAreIgnored() {
        openPage(factory(UIFactory.class, null), factory(PaymentFactory.class, null));
        general("{\"action\":75,\"value\":{\"callback\":\"onError\"}}");
        general("{\"action\":999,\"value\":{\"enabled\":true}}");
        // known codes this bridge doesn't serve, no code at all (not ENABLE_PTR, 0), no JSON
        general("{\"action\":6}");
        general("{\"value\":{\"enabled\":true}}");
        general("enabled");
        ((PaymentCallsInterface) view.bridges.get("chaynsPayment")).call("{\"action\":9,\"value\":{\"callback\":\"onPay\"}}");

        assertEquals(0, called.size());
        assertEquals(0, view.loaded.size());
    }

    @Test
    public void withoutItsFactoryACallGetsChaynsCallsFallback() {
        openPage();
        general("{\"action\":16,\"value\":{\"dialog\":{},\"callback\":\"onDialog\"}}");
        general("{\"action\":155,\"value\":{\"callback\":\"onFlic\"}}");
        general("{\"action\":54,\"value\":{\"callback\":\"onLogin\"}}");
        // connecting has no fallback answer
        general("{\"action\":42,\"value\":{\"mac\":\"00:11\",\"connect\":true,\"callback\":\"onConnect\"}}");

        assertEquals(Arrays.asList("javascript:onDialog({\"buttonType\":-1})", "javascript:onFlic(null)",
                "javascript:onLogin({\"loggedIn\":false})"), view.loaded);
    }
}
