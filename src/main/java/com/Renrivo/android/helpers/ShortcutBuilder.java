/*
 * Builds home-screen shortcut icons for tabs and installs them, either as pinned shortcuts through
 * ShortcutManager on Android 8.0 and later or through the legacy launcher install broadcast on
 * older versions. createShortcut renders a composed icon on a background task. Back on the main
 * thread, it either passes that icon to createShortcutIntent or, when an image URL is given, loads
 * that image with Picasso and uses it instead. The static target field and targets list keep
 * pending Picasso callbacks reachable until they finish. Each icon builder draws a font glyph from
 * IconManager through an IconDrawable subclass, then layers it on a Canvas with the app icon, a
 * theme-colored oval and backgrounds. createAppFlag replaces all dynamic shortcuts with one per
 * favorite tab.
 */
package com.Renrivo.android.helpers;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextPaint;
import android.widget.Toast;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.IconDrawable;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class ShortcutBuilder {

    /**
     * Requests a shortcut to the app itself, with no tab; because _onlyApp is true, no tab icon is
     * rendered.
     */
    public static void createAppShortcut() {
        createShortcut(null, null, true);
    }

    public static void createShortcut(Tab _tab) {
        createShortcut(_tab, null);
    }

    public static void createShortcut(final Tab _tab, final String _imageURL) {
        createShortcut(_tab, _imageURL, false);
    }

    /**
     * Does nothing when the tab is null and _onlyApp is false. Rendering runs off the main thread
     * via TaskExecutor, and onPostExecute then calls Picasso and the shortcut APIs on the main
     * thread.
     */
    public static void createShortcut(final Tab _tab, final String _imageURL, final boolean _onlyApp) {
        if(_tab != null || _onlyApp) {
            TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    Bitmap icon = null;
                    if(!_onlyApp) {
                        // createTappBitmapReverse returns null if drawing throws, so a tab
                        // shortcut without an image URL is then silently not created.
                        icon = ShortcutBuilder.createTappBitmapReverse(_tab.getIcon());
                    }
                    return icon;
                }

                @Override
                protected void onPostExecute(Bitmap icon) {
                    // With a URL, the icon rendered in the background is discarded and the
                    // downloaded image is used instead.
                    if(_imageURL != null) {
                        try {
                            // Kept in the static field so Picasso, which holds targets only
                            // weakly, does not lose the callback before loading finishes. Each
                            // target is also kept in a list until its load ends, so earlier
                            // requests stay referenced.
                            target = new Target() {

                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, final Picasso.LoadedFrom loadedFrom) {
                                    // Scales the download to the same dimension resources used for
                                    // rendered icons, so both kinds of shortcut get the same
                                    // bitmap size.
                                    bitmap = Bitmap.createScaledBitmap(bitmap, SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.shortcut_height),
                                            SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.shortcut_width), false);

                                    // The target is removed before the shortcut is created, so the
                                    // list only holds loads that are still pending.
                                    targets.remove(this);
                                    createShortcutIntent(bitmap, _tab, _onlyApp);
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    // A failed download creates no shortcut; the target is only
                                    // released.
                                    targets.remove(this);
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }
                            };
                            targets.add(target);

                            Picasso.with(SlitteApp.getAppContext())
                                    .load(_imageURL)
                                    .into(target);
                        } catch (Exception ex) {
                            // If starting the request throws, the target is dropped so the list
                            // does not keep it forever.
                            targets.remove(target);
                            ex.printStackTrace();
                        }
                    } else {
                        createShortcutIntent(icon, _tab, _onlyApp);
                    }
                }
            }, new Void[0]);
        }
    }

    /**
     * Needs a non-null icon unless the request is app-only; otherwise nothing happens.
     */
    private static void createShortcutIntent(Bitmap _icon, Tab _tab, boolean _onlyApp) {
        if(_icon != null || _onlyApp) {
            // Android ab 8.0 Pinning mit Dialog
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The location name is the label for app-only requests and is overwritten with the
                // tab text for tab shortcuts.
                String tappText = SlitteApp.getAppContext().getResources().getString(R.string.location_name);
                if(_tab != null) {
                    tappText = _tab.getText();
                    // A trailing asterisk is stripped from the label: "News*" becomes "News", and
                    // "*" alone becomes an empty string.
                    if(tappText != null && tappText.endsWith("*")) {
                        tappText = tappText.substring(0, tappText.length() - 1);
                    }
                }

                ShortcutManager myShortcutManager = SlitteApp.getAppContext().getSystemService(ShortcutManager.class);

                // Only tab shortcuts are pinned on this branch; an app-only request with pinning
                // supported creates nothing here. When pinning is unavailable, only a toast is
                // shown.
                if (myShortcutManager != null && myShortcutManager.isRequestPinShortcutSupported()) {
                    if(_tab != null) {
                        // Deep link with a site-specific scheme prefix, carrying the tab's tapp ID
                        // as a query parameter.
                        String chaynsProtocol = "chayns-" + SlitteApp.getSiteID() + "://selectTapp?TappID=" + _tab.getTappID();

                        // The shortcut ID is the tapp ID as a string, so pinning the same tab
                        // again reuses the same ID. createAppFlag uses the same IDs for its
                        // dynamic shortcuts.
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(SlitteApp.getAppContext(), String.valueOf(_tab.getTappID()))
                                .setShortLabel(tappText)
                                .setLongLabel(SlitteApp.getAppContext().getResources().getString(R.string.location_name))
                                .setIcon(Icon.createWithBitmap(_icon))
                                .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(chaynsProtocol)))
                                .build();

                        // A null callback means the app gets no notice of whether the user
                        // accepted the pin.
                        myShortcutManager.requestPinShortcut(pinShortcutInfo, null);
                    }
                } else {
                    Toast.makeText(SlitteApp.getAppContext(), SlitteApp.getAppContext().getString(R.string.ToastCreateShortcutNotSupported), Toast.LENGTH_SHORT).show();
                }
                //Android bis 7.1
            } else {
                // The legacy shortcut launches the splash screen. NEW_TASK is required because it
                // starts from the application context, and CLEAR_TOP removes activities above an
                // existing instance.
                Intent shortcutIntent = new Intent(SlitteApp.getAppContext(), SlitteSplashScreenActivity.class);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(!_onlyApp) {
                    // The extra names the tab the app should select when it is opened from this
                    // shortcut.
                    shortcutIntent.putExtra("PREF_LAST_SELECTED_TAPP", _tab.getTappID());
                }

                Intent addIntent = new Intent();
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

                // App-only shortcuts use a packaged icon resource instead of a bitmap, so a null
                // _icon is fine here.
                if(_onlyApp) {
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, SlitteApp.getAppContext().getResources().getString(R.string.location_name));
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(SlitteApp.getAppContext(), R.drawable.icon_96x96));
                } else {
                    String tappText = _tab.getText();
                    if(tappText != null && tappText.endsWith("*")) {
                        tappText = tappText.substring(0, tappText.length() - 1);
                    }
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, tappText);
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, _icon);
                }
                // Legacy launcher install action; whether a shortcut appears is up to the
                // receiving launcher.
                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                SlitteApp.getAppContext().sendBroadcast(addIntent);

                // A confirmation toast appears only for tab shortcuts, and not when the
                // manufacturer string, lowercased, contains either of the two names checked. The
                // toast uses the raw tab text, including any asterisk.
                if (!_onlyApp && !Build.MANUFACTURER.toLowerCase().contains("samsung") && !Build.MANUFACTURER.toLowerCase().contains("sony")) {
                    Toast.makeText(SlitteApp.getAppContext(), String.format(SlitteApp.getAppContext().getString(R.string.ToastCreateShortcut), _tab.getText()), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Draws the app icon at the top left, a theme-colored oval over it, and the tab glyph in white
     * on top. If an exception occurs after allocation, the partly drawn bitmap is returned instead
     * of null.
     */
    private static Bitmap generateTappBitmap(String _tabIconName) {
        Bitmap retval = null;
        try {

            //Bitmap on which everything will get drawn
            final Resources res = SlitteApp.getAppContext().getResources();

            retval = Bitmap.createBitmap(res.getDimensionPixelSize(R.dimen.shortcut_height),
                    res.getDimensionPixelSize(R.dimen.shortcut_width), Bitmap.Config.ARGB_8888); //width & height

            Bitmap appIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.icon_96x96),
                    res.getDimensionPixelSize(R.dimen.app_icon_height),
                    res.getDimensionPixelSize(R.dimen.app_icon_width), false);


            Iconify.IconValue iconValue = IconManager.getINSTANCE().getFontAwesomeIconName(_tabIconName);

            // Overrides draw so the glyph is rendered as text, horizontally centered at the
            // bounds' mid-width and vertically centered by its measured bounds.
            IconDrawable id = new IconDrawable(SlitteApp.getAppContext(), iconValue) {

                @Override
                public void draw(Canvas canvas) {
                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Iconify.getTypeface(SlitteApp.getAppContext(), iconValue != null ? iconValue.formattedName() : null));
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setUnderlineText(false);
                    paint.setColor(Color.WHITE);
                    paint.setAntiAlias(true);
                    // Text size equals the bounds height, so the glyph fills the drawable
                    // vertically.
                    paint.setTextSize(getBounds().height());
                    Rect textBounds = new Rect();
                    // A null iconValue throws here; the exception surfaces from d.draw below and
                    // lands in this method's catch.
                    String textValue = String.valueOf(iconValue.character());
                    paint.getTextBounds(textValue, 0, 1, textBounds);
                    // Example: bounds height 100, glyph bounds top -55 and bottom 5 (height 60)
                    // give a baseline of (100-60)/2 + 60 - 5 = 75. The glyph then spans 20 to 80,
                    // centered.
                    float baselineToBottom = (getBounds().height() - textBounds.height()) / 2.0F + textBounds.height() - textBounds.bottom;
                    canvas.drawText(textValue, getBounds().width() / 2.0F, baselineToBottom, paint);
                }

            }.sizeRes(R.dimen.tapp_font_awesome_size);
            // SRC_ATOP with white recolors every non-transparent pixel white while keeping its
            // alpha, so the glyph keeps its shape.
            ColorFilter filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

            Drawable d = id.getCurrent();


            Bitmap tappIcon = Bitmap.createBitmap(res.getDimensionPixelSize(R.dimen.tapp_icon_width),
                    res.getDimensionPixelSize(R.dimen.tapp_icon_height), Bitmap.Config.ARGB_8888);

            Canvas c1 = new Canvas(tappIcon);
            d.draw(c1);

            Canvas c = new Canvas(retval);
            // The layers are painted in order, and each one covers the earlier ones where they
            // overlap: app icon, oval, then the filtered glyph.
            c.drawBitmap(appIcon, 0, 0, null);
            Paint p1 = new Paint();
            p1.setColor(ColorManager.getINSTANCE().getColor(1.0F));
            Rect rect = new Rect(res.getDimensionPixelSize(R.dimen.container_top),
                    res.getDimensionPixelSize(R.dimen.container_left),
                    res.getDimensionPixelSize(R.dimen.container_right),
                    res.getDimensionPixelSize(R.dimen.container_bottom));
            RectF rectF = new RectF(rect);

            p1.setAntiAlias(true);
            c.drawOval(rectF, p1);

            Paint p = new Paint();
            p.setColorFilter(filter);
            c.drawBitmap(tappIcon, res.getDimensionPixelSize(R.dimen.tapp_icon_position_left),
                    res.getDimensionPixelSize(R.dimen.tapp_icon_position_top), p);
            // Only the intermediate bitmaps are recycled; retval is returned to the caller.
            appIcon.recycle();
            tappIcon.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Draws the tab glyph in the theme color on a tinted square, then an oval with the app icon in
     * white on top. Returns null if anything throws.
     */
    public static Bitmap createTappBitmapReverse(String _tabIconName) {
        Bitmap retval = null;
        try {

            //Bitmap on which everything will get drawn
            final Resources res = SlitteApp.getAppContext().getResources();

            retval = Bitmap.createBitmap(res.getDimensionPixelSize(R.dimen.shortcut_height),
                    res.getDimensionPixelSize(R.dimen.shortcut_width), Bitmap.Config.ARGB_8888); //width & height

            // Picks one of two drawables for the overlaid icon based on whether the
            // icontransparence integer resource equals 1.
            Bitmap appIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, (SlitteApp.getAppContext().getResources().getInteger(R.integer.icontransparence) == 1? R.drawable.push: R.drawable.push_chayns)),
                    res.getDimensionPixelSize(R.dimen.app_icon_height_reverse),
                    res.getDimensionPixelSize(R.dimen.app_icon_width_reverse), false);


            Iconify.IconValue iconValue = IconManager.getINSTANCE().getFontAwesomeIconName(_tabIconName);

            IconDrawable id = new IconDrawable(SlitteApp.getAppContext(), iconValue) {

                @Override
                public void draw(Canvas canvas) {
                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Iconify.getTypeface(SlitteApp.getAppContext(), iconValue != null ? iconValue.formattedName() : null));
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setUnderlineText(false);
                    paint.setColor(ColorManager.getINSTANCE().getColor(1.0F));
                    paint.setAntiAlias(true);
                    // The glyph is sized at 75% of the bounds height, leaving a margin around it
                    // inside the square.
                    paint.setTextSize((float)getBounds().height()*(float).75);
                    Rect textBounds = new Rect();
                    String textValue = String.valueOf(iconValue.character());

                    paint.getTextBounds(textValue, 0, 1, textBounds);
                    // When the glyph bounds end exactly on the baseline (bottom 0), centering uses
                    // the canvas size instead. Example: canvas height 80 and glyph height 40 give
                    // a baseline of 60, so the glyph spans 20 to 60. The x position uses integer
                    // division.
                    if(textBounds.bottom!=0) {
                        float baselineToBottom = ((float)getBounds().height() - (float)textBounds.height()) / (float)2 + (float)textBounds.height()- (float)textBounds.bottom;
                        canvas.drawText(textValue, (float)getBounds().width() / (float)2, baselineToBottom, paint);
                    }
                    else
                    {
                        int baselineToBottom = (canvas.getHeight() + textBounds.height()) / 2;
                        canvas.drawText(textValue, canvas.getWidth()/2, baselineToBottom, paint);
                    }
                }

            }.sizeRes(R.dimen.tapp_font_awesome_size_reverse);

            // In this layout the white filter is applied to the app icon, not to the glyph.
            ColorFilter filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

            Drawable d = id.getCurrent();


            Bitmap tappIcon = Bitmap.createBitmap(res.getDimensionPixelSize(R.dimen.tapp_icon_width_reverse),
                    res.getDimensionPixelSize(R.dimen.tapp_icon_height_reverse), Bitmap.Config.ARGB_8888);

            Canvas c1 = new Canvas(tappIcon);
            d.draw(c1);

            Canvas c = new Canvas(retval);

            Paint p1 = new Paint();
            // Background square color comes from the theme color requested with 0.28F, while the
            // glyph and oval request 1.0F.
            p1.setColor(ColorManager.getINSTANCE().getColor(0.28F));
            Rect bgRect = new Rect(0, 0, res.getDimensionPixelSize(R.dimen.tapp_icon_height_reverse2),
                    res.getDimensionPixelSize(R.dimen.tapp_icon_width_reverse2));

            c.drawRect(bgRect, p1);
            // The glyph is drawn without a filter, so it keeps the theme color, offset by
            // dummy_margin on both axes.
            c.drawBitmap(tappIcon, res.getDimensionPixelSize(R.dimen.dummy_margin), res.getDimensionPixelSize(R.dimen.dummy_margin), null);
            Rect rect = new Rect(res.getDimensionPixelSize(R.dimen.container_top),
                    res.getDimensionPixelSize(R.dimen.container_left),
                    res.getDimensionPixelSize(R.dimen.container_right),
                    res.getDimensionPixelSize(R.dimen.container_bottom));
            RectF rectF = new RectF(rect);
            Paint p2 = new Paint();
            p2.setColor(ColorManager.getINSTANCE().getColor(1.0F));
            p2.setAntiAlias(true);
            // The oval is painted after the glyph, so it covers the glyph wherever the two
            // overlap.
            c.drawOval(rectF, p2);

            Paint p = new Paint();
            p.setColorFilter(filter);
            c.drawBitmap(appIcon, res.getDimensionPixelSize(R.dimen.tapp_icon_position_left),
                    res.getDimensionPixelSize(R.dimen.tapp_icon_position_top), p);
            appIcon.recycle();
            tappIcon.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null on failure makes createShortcutIntent skip the shortcut.
            retval = null;
        }
        return retval;


    }

    /**
     * Builds the square icon for a dynamic shortcut: a light gray disc filling the square, with
     * the tab glyph centered on it in the theme color. Returns null if anything throws.
     */
    public static Bitmap generateAppFlagIcon(String _tabIconName) {
        Bitmap retval = null;
        try {
            //Bitmap on which everything will get drawn
            final Resources res = SlitteApp.getAppContext().getResources();
            retval = Bitmap.createBitmap(res.getDimensionPixelSize(R.dimen.tapp_app_shortcut_height),
                    res.getDimensionPixelSize(R.dimen.tapp_app_shortcut_height), Bitmap.Config.ARGB_8888);

            Iconify.IconValue iconValue = IconManager.getINSTANCE().getFontAwesomeIconName(_tabIconName);

            IconDrawable id = new IconDrawable(SlitteApp.getAppContext(), iconValue) {
                @Override
                public void draw(Canvas canvas) {
                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Iconify.getTypeface(SlitteApp.getAppContext(), iconValue != null ? iconValue.formattedName() : null));
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setUnderlineText(false);
                    paint.setColor(ColorManager.getINSTANCE().getColor(1.0F));
                    paint.setAntiAlias(true);
                    // The glyph is sized at 90% of the bounds height, larger than in the
                    // pinned-shortcut icon.
                    paint.setTextSize((float)getBounds().height()*(float).9);
                    Rect textBounds = new Rect();
                    String textValue = String.valueOf(iconValue.character());

                    paint.getTextBounds(textValue, 0, 1, textBounds);
                    if(textBounds.bottom!=0) {
                        float baselineToBottom = ((float)getBounds().height() - (float)textBounds.height()) / (float)2 + (float)textBounds.height()- (float)textBounds.bottom;
                        canvas.drawText(textValue, (float)getBounds().width() / (float)2, baselineToBottom, paint);
                    }
                    else
                    {
                        int baselineToBottom = (canvas.getHeight() + textBounds.height()) / 2;
                        canvas.drawText(textValue, canvas.getWidth()/2, baselineToBottom, paint);
                    }
                }

            }.sizeRes(R.dimen.tapp_app_screenshot_text_size);

            Drawable d = id.getCurrent();

            Bitmap tappIcon = Bitmap.createBitmap(res.getDimensionPixelSize(R.dimen.tapp_app_screenshot_icon_width),
                    res.getDimensionPixelSize(R.dimen.tapp_app_screenshot_icon_height), Bitmap.Config.ARGB_8888);

            Canvas c1 = new Canvas(tappIcon);
            d.draw(c1);

            Canvas c = new Canvas(retval);
            Paint p1 = new Paint();
            // Fully opaque light gray (245, 245, 245), independent of the theme.
            p1.setColor(Color.argb(255, 245, 245, 245));
            c.drawCircle(res.getDimensionPixelSize(R.dimen.tapp_app_shortcut_height) / 2,
                    res.getDimensionPixelSize(R.dimen.tapp_app_shortcut_height) / 2,
                    res.getDimensionPixelSize(R.dimen.tapp_app_shortcut_height) / 2, p1);

            // The icon width sets the offset on both axes. Example: square side 96 and icon width
            // 48 give a margin of 48 - 24 = 24. Vertical centering is only exact when the icon's
            // height equals its width.
            int margin = (res.getDimensionPixelSize(R.dimen.tapp_app_shortcut_height) / 2) - (res.getDimensionPixelSize(R.dimen.tapp_app_screenshot_icon_width) / 2);
            c.drawBitmap(tappIcon, margin, margin, null);

            tappIcon.recycle();
        } catch (Exception ex) {
            ex.printStackTrace();
            retval = null;
        }
        return retval;
    }

    // Strong reference so the Picasso target is not garbage collected while loading
    private static Target target;
    /**
     * Holds every Picasso target whose load has not ended. It is only touched from onPostExecute
     * and the Picasso callbacks, which both run on the main thread.
     */
    private static final ArrayList<Target> targets = new ArrayList<>();

    /**
     * Rebuilds the launcher's dynamic shortcuts from the favorite tabs. It returns early below
     * Android 7.1, where ShortcutManager is not available.
     */
    public static void createAppFlag() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }

        ShortcutManager shortcutManager = SlitteApp.getAppContext().getSystemService(ShortcutManager.class);

        // All existing dynamic shortcuts are cleared first, so with no favorites the app ends up
        // with none.
        shortcutManager.removeAllDynamicShortcuts();

        ArrayList<Tab> tabs = TabManager.getINSTANCE().getFavoriteTapps();
        if(tabs != null && tabs.size() > 0) {

            ArrayList<ShortcutInfo> shortcutInfos = new ArrayList<>();

            for(int i = 0; i < tabs.size(); i++) {
                Tab tab = tabs.get(i);

                if (tab != null) {
                    // If icon generation fails for a tab, that tab is skipped rather than aborting
                    // the whole list.
                    final Bitmap tappBitmap = ShortcutBuilder.generateAppFlagIcon(tabs.get(i).getIcon());

                    if(tappBitmap != null) {
                        // Same deep link format as pinned shortcuts, so a dynamic and a pinned
                        // shortcut for one tab open the same target.
                        String chaynsProtocol = "chayns-" + SlitteApp.getSiteID() + "://selectTapp?TappID=" + tabs.get(i).getTappID();

                        shortcutInfos.add(new ShortcutInfo.Builder(SlitteApp.getAppContext(), String.valueOf(tabs.get(i).getTappID()))
                                .setShortLabel(tabs.get(i).getText())
                                .setLongLabel(tabs.get(i).getText())
                                .setIcon(Icon.createWithBitmap(tappBitmap))
                                .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(chaynsProtocol)))
                                .build());
                    }
                }
            }
            if(shortcutInfos.size() > 0) {
                // setDynamicShortcuts can throw if the number of shortcuts is above the launcher's
                // limit, so the list is capped to the remaining slots.
                int max = Math.max(0, shortcutManager.getMaxShortcutCountPerActivity() - shortcutManager.getManifestShortcuts().size());
                // The favorites keep their order, so tabs past the limit are dropped from the end.
                shortcutManager.setDynamicShortcuts(shortcutInfos.size() > max ? shortcutInfos.subList(0, max) : shortcutInfos);
            }
        }
    }
}
