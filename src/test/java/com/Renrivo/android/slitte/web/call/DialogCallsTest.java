package com.Renrivo.android.slitte.web.call;

import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.slitte.widgets.R;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsDialog;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;

/** The page's dialog calls (ChaynsDialogFactory, ChaynsDialogManager) and the picture viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogCallsTest {

    private static final String YES_NO = "'buttons':[{'type':1,'text':'Ja','icon':{'name':'fa-check','color':'#ffffff'}},{'type':0,'text':'Nein'}]";
    private static final String LIST = "'list':[{'key':'1','value':'Kaffee'},{'key':'2','value':'Tee'},{'key':'3','value':'Kakao'}]";

    private ChaynsWebView m_webView;

    @Before
    public void setUp() {
        m_webView = firstTapp();
    }

    /** Makes the page's call (written with ' for ") and returns what the page was answered last. */
    private String js(String _call) {
        return jsCall(m_webView, _call.replace('\'', '"'));
    }

    private String answer() {
        return shadowOf(m_webView).getLastLoadedUrl().replace('"', '\'');
    }

    @SuppressWarnings("unchecked")
    private static <D extends Dialog> D shown() {
        D dialog = (D) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static CharSequence text(Dialog _dialog, int _id) {
        TextView view = _dialog.findViewById(_id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @After
    public void tearDown() {
        finishAll();
    }

    @Test
    public void showDialogShowsTitleTextAndButtonsAndAnswersTheButtonPressed() throws IOException {
        js("{'action':16,'value':{'callback':'cb','dialog':{'title':'Tisch','message':'Einen Tisch reservieren?'," + YES_NO + "}}}");
        ChaynsDialog dialog = shown();
        assertEquals("Tisch", text(dialog, R.id.tvChaynsDialogTitle));
        assertEquals("Einen Tisch reservieren?", text(dialog, R.id.tvChaynsDialogMessage));
        assertEquals("Ja", text(dialog, R.id.tvChaynsDialogPositive));
        assertEquals("Nein", text(dialog, R.id.tvChaynsDialogNegative));
        assertNotNull(text(dialog, R.id.itvChaynsDialogPositive));

        View window = dialog.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/dialog-screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        dialog.getNegativeButton().performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("javascript:cb({'buttonType':0})", answer());
    }

    @Test
    public void dateTimePickerAnswersTheDateAndTheTimeChosenOnTheMinuteInterval() {
        js("{'action':30,'value':{'callback':'cb','dateType':3,'selectedDate':1699999980,'minuteInterval':15}}");
        DatePickerDialog date = shown();
        date.updateDate(2024, Calendar.MAY, 17);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = shown();
        time.updateTime(13, 52);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        Calendar chosen = Calendar.getInstance();
        chosen.setTimeInMillis(0);
        chosen.set(2024, Calendar.MAY, 17, 13, 45);
        assertEquals("javascript:cb({'selectedDate':" + chosen.getTimeInMillis() / 1000 + "})", answer());
    }

    @Test
    public void datePickerBoundsStartAtMidnightOfTheirDays() {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2024, Calendar.MAY, 17, 15, 30);
        long min = day.getTimeInMillis() / 1000;
        js("{'action':30,'value':{'callback':'cb','dateType':1,'minDate':" + min + ",'maxDate':" + (min + 86400) + "}}");
        DatePickerDialog date = shown();
        day.set(2024, Calendar.MAY, 17, 0, 0);
        assertEquals(day.getTimeInMillis(), date.getDatePicker().getMinDate());
        day.set(2024, Calendar.MAY, 18, 0, 0);
        assertEquals(day.getTimeInMillis(), date.getDatePicker().getMaxDate());
    }

    @Test
    public void selectDialogAnswersTheItemsSelected() {
        js("{'action':50,'value':{'callback':'cb','dialog':{'title':'Getränke','multiselect':true," + YES_NO + "}," + LIST + "}}");
        ChaynsDialog dialog = shown();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(2);
        dialog.getPositiveButton().performClick();
        idle();
        assertEquals("javascript:cb({'buttonType':1,'selection':[{'key':'1','value':'Kaffee','selected':true},{'key':'3','value':'Kakao','selected':true}]})", answer());
    }

    @Test
    public void selectDialogRules() {
        // an empty selection answers the button alone
        js("{'action':50,'value':{'callback':'cb','dialog':{'multiselect':true," + YES_NO + "}," + LIST + "}}");
        ((ChaynsDialog) shown()).getPositiveButton().performClick();
        idle();
        assertEquals("javascript:cb({'buttonType':1})", answer());
        // without multiselect a tap chooses its item and closes the dialog
        js("{'action':50,'value':{'callback':'cb','dialog':{" + YES_NO + "}," + LIST + "}}");
        ChaynsDialog dialog = shown();
        shadowOf(find(dialog.getWindow().getDecorView(), ListView.class)).performItemClick(1);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("javascript:cb({'buttonType':1,'selection':[{'key':'2','value':'Tee','selected':true}]})", answer());
    }

    @Test
    public void inputDialogOfNumberTypeAnswersTheNumberTyped() {
        js("{'action':103,'value':{'callback':'cb','dialog':{'title':'Personen','inputType':2," + YES_NO + "}}}");
        ChaynsDialog dialog = shown();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType());
        input.setText("4");
        dialog.getPositiveButton().performClick();
        idle();
        assertEquals("javascript:cb({'buttonType':1,'text':'4'})", answer());
    }

    @Test
    public void cancellingADialogAnswersCancel() {
        js("{'action':103,'value':{'callback':'cb','dialog':{" + YES_NO + "}}}");
        Dialog input = shown();
        find(input.getWindow().getDecorView(), EditText.class).setText("vergessen");
        input.onBackPressed();
        idle();
        assertEquals("javascript:cb({'buttonType':-1})", answer());
        js("{'action':30,'value':{'callback':'cb','dateType':1}}");
        shown().onBackPressed();
        idle();
        assertEquals("javascript:cb({'selectedDate':-1})", answer());
    }

    @Test
    public void closeDialogClosesTheOpenDialogAsCancelled() {
        js("{'action':16,'value':{'callback':'cb','dialog':{" + YES_NO + "}}}");
        Dialog dialog = shown();
        js("{'action':113}");
        assertFalse(dialog.isShowing());
        assertEquals("javascript:cb({'buttonType':-1})", answer());
    }

    @Test
    public void aButtonWithACloseTimePressesItselfWhenItRunsOut() {
        js("{'action':16,'value':{'callback':'cb','dialog':{'buttons':[{'type':1,'text':'Ja','closeTime':2},{'type':0,'text':'Nein'}]}}}");
        ChaynsDialog dialog = shown();
        assertEquals("Ja (2 Sek.)", text(dialog, R.id.tvChaynsDialogPositive));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("javascript:cb({'buttonType':1})", answer());
    }

    @Test
    public void snackbarAnswersItsButtonOrItsClosing() {
        ViewGroup container = (ViewGroup) ((com.Renrivo.android.slitte.BaseFragmentActivity) m_webView.getContext()).getActivityResult().getSnackbarContainer();
        int before = container.getChildCount();
        js("{'action':109,'value':{'callback':'cb','text':'Neue Karte','button':'Ansehen'}}");
        ViewGroup bar = (ViewGroup) container.getChildAt(before);
        assertEquals("Neue Karte", ((TextView) bar.getChildAt(0)).getText().toString());
        bar.getChildAt(1).performClick();
        idle();
        assertEquals("javascript:cb({'closed':false,'buttonClicked':true})", answer());
        assertEquals(before, container.getChildCount());

        js("{'action':109,'value':{'callback':'cb2','text':'Gespeichert'}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        idle();
        assertEquals(before, container.getChildCount());
        assertEquals("javascript:cb2({'closed':true,'buttonClicked':false})", answer());
    }

    @Test
    public void showPictureOpensTheViewerOnThePicturesAtTheStartIndex() {
        js("{'action':4,'value':{'startIndex':1,'items':[{'url':'http://localhost:8089/p/1.png','title':'Terrasse'},"
                + "{'url':'http://localhost:8089/p/2.png','title':'Theke'},{'url':'http://localhost:8089/p/3.png','title':'Garten'}]}}");
        ViewPager pager = find(shown().getWindow().getDecorView(), ViewPager.class);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                assertEquals("Theke", find(pager.getChildAt(i), TextView.class).getText().toString());
                return;
            }
        }
        fail("no picture in view");
    }
}
