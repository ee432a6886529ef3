package com.Renrivo.android.slitte;

import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.web.ChaynsWebView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, mvn -q test -Dtest=StartApp): starts the app from the launcher against
 * the stub server, follows each activity it starts, lets the app's time pass and runs the services
 * it started, prints what each screen shows and saves a screenshot of it (and of the main screen's
 * open drawer) under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        useStubServer();
        Activity activity = start(SlitteSplashScreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        for (int n = 1; activity != null; n++) {
            // as the host: the app's time passes and the services it started run (the data service)
            idleFor(2500);
            runStartedServices(SlitteDataService.class);
            String name = n + "-" + activity.getClass().getSimpleName();
            System.out.println("== screen " + name);
            View root = activity.getWindow().getDecorView();
            if (activity instanceof SlitteActivity) {
                SlitteActivity main = (SlitteActivity) activity;
                System.out.println("toolbar title: " + ((TextView) root.findViewById(R.id.tvToolbarTitle)).getText());
                System.out.println("drawer: " + MainScreenTest.rows(root.findViewById(R.id.tabs_listview)));
                System.out.println("bottom tabs (* selected): " + MainScreenTest.bottomTabs(main));
                System.out.println("tapp URL loaded: " + shadowOf(find(root, ChaynsWebView.class)).getLastLoadedUrl());
            }
            screenshot(root, name);
            DrawerLayout drawer = root.findViewById(R.id.drawer_layout);
            if (drawer != null) {
                drawer.openDrawer(Gravity.END, false);
                idle();
                screenshot(root, name + "-drawer");
                drawer.closeDrawer(Gravity.END, false);
            }
            activity = followNext(activity);
        }
    }

    private static void screenshot(View _root, String _name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(_root.getWidth(), _root.getHeight(), Bitmap.Config.ARGB_8888);
        _root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + _name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/" + _name + ".png");
    }
}
