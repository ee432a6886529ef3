package com.Renrivo.android.slitte.web.call;

import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.Renrivo.android.chayns.calls.PaymentCallsInterface;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.TestPayments;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private static final String GOOGLE_PAY = "{\"action\":5,\"value\":{\"callback\":\"paid\",\"request\":{\"amount\":1999,\"currency\":\"USD\","
            + "\"publishableKey\":\"pk_test_1\",\"shippingAddressRequired\":true}}}";

    private Activity m_main;
    private ChaynsWebView m_webView;

    @Before
    public void showPage() {
        useStubServer();
        loadSite();
        m_main = followNext(start(SlitteSplashScreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
        m_webView = find(m_main.getWindow().getDecorView(), ChaynsWebView.class);
        pageLoaded(m_webView);
    }

    @After
    public void unpaid() {
        TestPayments.pay(null, null, null);
        finishAll();
    }

    /** A call through the page's chaynsPayment bridge object; the javascript: URL the page got last. */
    private String pay(String _call) {
        ((PaymentCallsInterface) shadowOf(m_webView).getJavascriptInterface("chaynsPayment")).call(_call);
        idle();
        return shadowOf(m_webView).getLastLoadedUrl();
    }

    @Test
    public void googlePayIsUnpaidUnlessATestPays() {
        assertEquals("javascript:avail({\"available\":false})", pay("{\"action\":4,\"value\":{\"callback\":\"avail\"}}"));
        // the payment starts and ends cancelled: the page gets null
        assertEquals("javascript:paid(null)", pay(GOOGLE_PAY));
        assertNotNull(TestPayments.lastRequest());

        TestPayments.pay("{\"id\":\"tok_1\"}", "anna@example.org",
                new UserAddress("Anna", null, new String[]{"Main St 1"}, "Ahaus", null, "48683", null, "DE", null, null, false));
        assertEquals("javascript:paid({\"googlePayToken\":{\"id\":\"tok_1\"},\"email\":\"anna@example.org\",\"address\":{\"name\":\"Anna\","
                + "\"address1\":\"Main St 1\",\"locality\":\"Ahaus\",\"countryCode\":\"DE\",\"postalCode\":\"48683\",\"postBox\":false}})", pay(GOOGLE_PAY));
    }

    @Test
    public void googlePayPassesAmountAndCurrencyOnAndNeedsAPublishableKey() {
        pay(GOOGLE_PAY);
        assertEquals("19.99 USD pk_test_1", TestPayments.lastRequest());
        pay("{\"action\":5,\"value\":{\"callback\":\"paid\",\"request\":{\"amount\":500,\"publishableKey\":\"pk_test_1\"}}}");
        assertEquals("5.0 EUR pk_test_1", TestPayments.lastRequest());

        // without a key (or with an empty one) no payment starts and the page gets no answer
        TestPayments.pay(null, null, null);
        String before = shadowOf(m_webView).getLastLoadedUrl();
        assertEquals(before, pay("{\"action\":5,\"value\":{\"callback\":\"paid\",\"request\":{\"amount\":500}}}"));
        assertEquals(before, pay("{\"action\":5,\"value\":{\"callback\":\"paid\",\"request\":{\"amount\":500,\"publishableKey\":\"\"}}}"));
        assertNull(TestPayments.lastRequest());
    }

    @Test
    public void sumUpAndPaylevenAnswerAsTheirFactoriesSay() {
        String sumUp = "{\"action\":2,\"value\":{\"callback\":\"sumup\",\"request\":{\"amount\":12.5,\"currency\":\"CHF\",\"title\":\"Coffee\"}}}";
        // no SumUp app on the phone: failed at once
        String failed = pay(sumUp);
        assertEquals("javascript:sumup({\"success\":false})", failed);

        // the SumUp app installed: it gets the amount and currency, and its answer reaches the page
        ResolveInfo sumUpApp = new ResolveInfo();
        sumUpApp.activityInfo = new ActivityInfo();
        sumUpApp.activityInfo.packageName = "com.kaching.merchant";
        sumUpApp.activityInfo.name = "PaymentActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sumupmerchant://pay/1.0")), sumUpApp);
        assertEquals(failed, pay(sumUp));   // no answer while the SumUp app takes the payment
        ShadowActivity.IntentForResult started = shadowOf(m_main).getNextStartedActivityForResult();
        assertEquals("12.5", started.intent.getData().getQueryParameter("total"));
        assertEquals("CHF", started.intent.getData().getQueryParameter("currency"));
        shadowOf(m_main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("smp-status", "success").putExtra("smp-tx-code", "TX42"));
        idle();
        assertEquals("javascript:sumup({\"success\":true,\"transactionCode\":\"TX42\"})", shadowOf(m_webView).getLastLoadedUrl());

        // the app keeps no terminal settings: nothing to answer
        assertEquals("javascript:sumup({\"success\":true,\"transactionCode\":\"TX42\"})", pay("{\"action\":3,\"value\":{}}"));
        // no Payleven in this app: NOT_AVAILABLE
        assertEquals("javascript:payleven({\"status\":3})", pay("{\"action\":1,\"value\":{\"callback\":\"payleven\",\"price\":100,\"currency\":\"EUR\"}}"));
    }
}
