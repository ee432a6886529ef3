/*
 * Builds and keeps the activity's bottom navigation bar in step with the tabs held by TabManager.
 * setBottomNavigationItems rebuilds the menu only when the set of bottom tab IDs changes,
 * setBottomTabBadges refreshes the badges on the items already present, and gotoHome returns to
 * the first tapp. Each menu item stores its tapp ID as a decimal string in its condensed title,
 * and later passes parse that string to pair an item with its Tab and with the item view at the
 * same index. iconAsBitmap renders icon-font glyph names into square bitmaps, and readBytes and
 * onOnIntercept are stream and OkHttp chain helpers.
 */
package com.Renrivo.android.slitte;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.BottomNavigationViewHelper;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.IconDrawable;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.web.IChaynsWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    private ImageView tbBurgerOpen;

    private ImageView tbSettingsGear;

    private RelativeLayout rlChaynsContent;

    private View vChaynsSite;

    private Animation chaynsSiteViewOutAnimation;

    /**
     * Tapp selected as the fallback home target; in the locationID 378 layout it is also written
     * into the condensed title of the fixed first menu item.
     */
    private int firstTappId;

    /**
     * Compared against 378 to choose between the layout that keeps a fixed first item and shows
     * the settings gear, and the layout that clears and rebuilds the whole menu.
     */
    private int locationID;

    /**
     * Tab list the menu was last built from; setBottomNavigationItems compares it with
     * TabManager's list to decide whether a rebuild is needed.
     */
    private ArrayList<Tab> currentBottomTabs;

    /**
     * Group whose first tapp supplies the fixed first menu item in the locationID 378 layout.
     */
    private int defaultGroupId;

    private BottomNavigationView bottomNavigationView;

    /**
     * Its last element is treated as the current tapp when the menu is already full and only the
     * checked item needs restoring.
     */
    private ArrayList<Integer> lastTapps;

    /**
     * Sets all MenuItems as unchecked recursively (also in submenus)
     *
     * @param menu the menu which items should be unchecked
     */
    private void unCheckAllMenuItems(@NonNull Menu menu) {
        // The size is read once, so the loop assumes the menu is not changed while it runs.
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.hasSubMenu()) {
                // Items that open a submenu are not unchecked themselves; only the leaves are, at
                // any depth.
                unCheckAllMenuItems(item.getSubMenu());
            } else {
                item.setChecked(false);
                // Making the item non-checkable as well keeps it from showing a checked state
                // until checkability is switched back on, as setGroupCheckable does in
                // setBottomNavigationItems.
                item.setCheckable(false);

                if (item.getActionView() != null) {
                    item.getActionView().setSelected(false);
                }
            }
        }
    }

    /**
     * Returns true when both lists are null, or when they have the same size and every tapp ID in
     * list1 occurs somewhere in list2, so order is ignored: IDs [3,5] against [5,3] give true, and
     * [3] against [4] give false.
     */
    private boolean checkArrayLists(ArrayList<Tab> list1, ArrayList<Tab> list2) {
        boolean retval = true;
        if (list1 == null && list2 == null) {
            return retval;
        }
        // Exactly one list being null counts as different, which keeps the size check below from
        // dereferencing null.
        if (list1 == null && list2 != null || list1 != null && list2 == null) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }

        for (Tab item1 : list1) {
            boolean found = false;
            for (Tab item2 : list2) {
                if (item2.getTappID() == item1.getTappID()) {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }

        return retval;
    }

    public void setBottomNavigationItems() {

        // All menu and view changes are posted to the UI thread, so callers may invoke this from
        // any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -- get bottom tappID items
                final ArrayList<Tab> bottomTabs = TabManager.getINSTANCE().getBottomNavigationTabs();

                // A rebuild happens only on first use, after an empty build, or when the set of
                // tapp IDs differs; otherwise only the current-tab selection at the end runs.
                if (currentBottomTabs == null || currentBottomTabs.size() <= 0 || !checkArrayLists(currentBottomTabs, bottomTabs)) {
                    currentBottomTabs = bottomTabs;

                    // In the 378 layout the existing items, including the fixed first item, are
                    // kept; every other layout starts from an empty menu.
                    if (locationID != 378) {
                        bottomNavigationView.getMenu().clear();
                        BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
                    }

                    int maxBottomNav = bottomNavigationView.getMaxItemCount();

                    // A menu with room left is filled with new items; a full menu goes to the else
                    // branch, where only badges and the checked state are refreshed.
                    if (bottomNavigationView.getMenu().size() < maxBottomNav) {

                        if (locationID == 378) {
                            tbSettingsGear.setVisibility(View.VISIBLE);
                            tbBurgerOpen.setVisibility(View.GONE);

                            Tab firstTab = TabManager.getINSTANCE().findFirstTappInGroup(defaultGroupId);
                            if (firstTab != null) {
                                final Bitmap bmIcon = iconAsBitmap(firstTab.getIcon());
                                final Drawable d = new BitmapDrawable(getResources(), bmIcon);
                                bottomNavigationView.getMenu()
                                        .add(0, firstTab.getTappID(), 0, firstTab.getText())
                                        .setIcon(d)
                                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                MenuItem menuItem = bottomNavigationView.getMenu().getItem(0);
                                // The condensed title holds firstTappId rather than firstTab's own
                                // ID, so badge refreshes and selection matching treat this item as
                                // the first tapp.
                                menuItem.setTitleCondensed(String.valueOf(firstTappId));
                            }
                        }

                        if (bottomTabs != null && bottomTabs.size() > 0) {
                            // Menu order and the index of the item view both start at 1, leaving
                            // slot 0 for the fixed first item; i only advances when an item is
                            // actually added.
                            int i = 1;
                            for (Tab tappItem : bottomTabs) {
                                // EXCLUSIVE tabs never get a bottom item; null entries are skipped
                                // too.
                                if (tappItem != null && tappItem.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE) {
                                    // don't add item if we already have max items
                                    if (bottomNavigationView.getMenu().size() >= maxBottomNav) {
                                        continue;
                                    }

                                    // Looking the ID up first keeps a tab that is already present,
                                    // such as one matching the fixed first item, from being added
                                    // twice.
                                    MenuItem tempItem = bottomNavigationView.getMenu().findItem(tappItem.getTappID());
                                    // add item if not already there
                                    if (tempItem == null) {
                                        // Tabs without an icon name fall back to the "fa-plus"
                                        // glyph.
                                        String icon = tappItem.getIcon() != null ? tappItem.getIcon() : "fa-plus";

                                        final Bitmap bmIcon = iconAsBitmap(icon);
                                        final Drawable d = new BitmapDrawable(getResources(), bmIcon);
                                        bottomNavigationView.getMenu()
                                                .add(0, tappItem.getTappID(), i, tappItem.getText())
                                                .setIcon(d)
                                                .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                        MenuItem menuItem = bottomNavigationView.getMenu().findItem(tappItem.getTappID());

                                        final BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                        // The item view is taken by position from the menu view's
                                        // first child, on the assumption that the view at index i
                                        // belongs to the item just added with order i.
                                        final View v = bottomNavigationMenuView.getChildAt(i);
                                        BottomNavigationItemView itemView = (BottomNavigationItemView) v;

                                        if (itemView != null) {
                                            TabManager.getINSTANCE().getTapp(tappItem.getTappID());

                                            // A badge is shown only when the tab's suffix has
                                            // non-empty text; the rlBadge view is inflated once
                                            // per item view and reused on later passes.
                                            if (tappItem.getSuffix() != null && tappItem.getSuffix().getText() != null && !TextUtils.isEmpty(tappItem.getSuffix().getText().getValue())) {
                                                View badge = itemView.findViewById(R.id.rlBadge);
                                                if (badge == null) {
                                                    badge = LayoutInflater.from(SlitteActivity.this)
                                                            .inflate(R.layout.badge_layout, itemView, false);
                                                    itemView.addView(badge);
                                                }
                                                TextView tvBadge = (TextView) badge.findViewById(R.id.badge);
                                                tvBadge.setText(tappItem.getSuffix().getText().getValue());
                                                tvBadge.setVisibility(View.VISIBLE);
                                            } else {
                                                View badge = itemView.findViewById(R.id.rlBadge);
                                                // With no suffix text, any existing badge view is
                                                // removed from the item view.
                                                itemView.removeView(badge);
                                            }
                                        }
                                        // The tapp ID is stored as a string here so later passes
                                        // can parse it back to find the matching Tab.
                                        menuItem.setTitleCondensed(String.valueOf(tappItem.getTappID()));
                                        i++;
                                    }
                                }
                            }
                        }
                    } else {
                        if (bottomTabs != null && bottomTabs.size() > 0) {
                            for (Tab tappItem : bottomTabs) {
                                // For a full menu, each tab is matched against every item by the
                                // ID parsed from the condensed title, and only the badge of the
                                // matching item view is updated.
                                for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
                                    final BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                    final View v = bottomNavigationMenuView.getChildAt(i);
                                    BottomNavigationItemView itemView = (BottomNavigationItemView) v;

                                    MenuItem bottomTabItem = bottomNavigationView.getMenu().getItem(i);

                                    if (itemView != null && bottomTabItem != null && bottomTabItem.getTitleCondensed() != null && tappItem.getTappID() == Integer.parseInt(bottomTabItem.getTitleCondensed().toString())) {

                                        if (tappItem.getSuffix() != null && tappItem.getSuffix().getText() != null && !TextUtils.isEmpty(tappItem.getSuffix().getText().getValue())) {
                                            View badge = itemView.findViewById(R.id.rlBadge);
                                            if (badge == null) {
                                                badge = LayoutInflater.from(SlitteActivity.this)
                                                        .inflate(R.layout.badge_layout, itemView, false);
                                                itemView.addView(badge);
                                            }
                                            TextView tvBadge = (TextView) badge.findViewById(R.id.badge);
                                            tvBadge.setText(tappItem.getSuffix().getText().getValue());
                                            tvBadge.setVisibility(View.VISIBLE);
                                        } else {
                                            View badge = itemView.findViewById(R.id.rlBadge);
                                            itemView.removeView(badge);
                                        }
                                    }
                                }
                            }
                        }

                        // The most recent entry in lastTapps is re-checked; the group is made
                        // checkable again first, because unCheckAllMenuItems turns checkability
                        // off.
                        if (lastTapps.size() > 0) {
                            int currentTappId = lastTapps.get(lastTapps.size() - 1);
                            for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
                                MenuItem bottomTabItem = bottomNavigationView.getMenu().getItem(i);
                                if (bottomTabItem.getTitleCondensed() != null && currentTappId == Integer.parseInt(bottomTabItem.getTitleCondensed().toString())) {
                                    bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                                    bottomTabItem.setChecked(true);
                                    break;
                                }
                            }
                        }
                    }

                    // Shift mode is removed again after items are added, because adding items can
                    // rebuild the item views.
                    BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
                }

                int tabId = TabManager.getINSTANCE().getCurrentTappId();
                Tab currentTapp = TabManager.getINSTANCE().getTapp(tabId);
                // A current tapp with a positive ID that is not hidden from the menu is selected,
                // and outside the 378 layout it is also added to the bar if missing; otherwise
                // control falls back to a FIRSTTAPP select event for firstTappId.
                if (tabId > 0 && currentTapp != null && !currentTapp.isHideFromMenu()) {
                    if (locationID != 378) {
                        addTabToBottomTabView(TabManager.getINSTANCE().getTapp(tabId));
                    }
                    setSelectedTabItem(tabId);
                } else {
                    onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
                }
            }
        });
    }

    public void setBottomTabBadges() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TabManager.getINSTANCE().getTabGroups();
                System.out.println();
                // For each menu item, the tapp ID parsed from its condensed title is looked up in
                // TabManager and its suffix text decides whether the badge is shown or removed, as
                // in setBottomNavigationItems.
                for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
                    final BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                    final View v = bottomNavigationMenuView.getChildAt(i);
                    BottomNavigationItemView itemView = (BottomNavigationItemView) v;

                    MenuItem bottomTabItem = bottomNavigationView.getMenu().getItem(i);

                    if (itemView != null && bottomTabItem != null && bottomTabItem.getTitleCondensed() != null) {
                        Tab tappItem = TabManager.getINSTANCE().getTapp(Integer.parseInt(bottomTabItem.getTitleCondensed().toString()));
                        if (tappItem != null && tappItem.getSuffix() != null && tappItem.getSuffix().getText() != null && !TextUtils.isEmpty(tappItem.getSuffix().getText().getValue())) {
                            View badge = itemView.findViewById(R.id.rlBadge);
                            if (badge == null) {
                                badge = LayoutInflater.from(SlitteActivity.this)
                                        .inflate(R.layout.badge_layout, itemView, false);
                                itemView.addView(badge);
                            }
                            TextView tvBadge = (TextView) badge.findViewById(R.id.badge);
                            tvBadge.setText(tappItem.getSuffix().getText().getValue());
                            tvBadge.setVisibility(View.VISIBLE);
                        } else {
                            View badge = itemView.findViewById(R.id.rlBadge);
                            itemView.removeView(badge);
                        }
                    }
                }

                // Shift mode is removed again so the bar keeps its layout after badge views are
                // added or removed.
                BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
            }
        });
    }

    /**
     * Renders the named icon glyph into a square ARGB bitmap whose side is
     * bottom_navigation_icon_width; any exception is printed and the bitmap is returned as drawn
     * so far, or null if it could not be created.
     */
    private Bitmap iconAsBitmap(String _iconName) {
        Bitmap retval = null;
        try {
            Resources res = getResources();
            retval = Bitmap.createBitmap(res.getDimensionPixelSize(R.dimen.bottom_navigation_icon_width), res.getDimensionPixelSize(R.dimen.bottom_navigation_icon_width), Bitmap.Config.ARGB_8888);
            Iconify.IconValue iconValue = IconManager.getINSTANCE().getFontAwesomeIconName(_iconName);
            // The anonymous IconDrawable replaces the normal drawing with its own text paint, so
            // the glyph is centred horizontally, colored with the body text color and sized to the
            // drawable's bounds.
            final IconDrawable id = new IconDrawable(SlitteApp.getAppContext(), iconValue) {
                @Override
                public void draw(Canvas canvas) {
                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Iconify.getTypeface(SlitteApp.getAppContext(), iconValue != null ? iconValue.formattedName() : null));
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setUnderlineText(false);
                    String textValue = String.valueOf(iconValue.character());

                    Rect textBounds = new Rect();
                    paint.setColor(ColorManager.getINSTANCE().getBodyText());
                    paint.setAntiAlias(true);
                    // The text size starts at the bounds' height, so the glyph's height roughly
                    // fills the square before any width check.
                    paint.setTextSize(getBounds().height());
                    paint.getTextBounds(textValue, 0, 1, textBounds);
                    float ratio = 0.0f;
                    float mt = paint.measureText(textValue);
                    int bw = textBounds.width();
                    // shrink the text if the glyph is wider than the bounds
                    if (textBounds.right > getBounds().height()) {
                        // Worked example: with a height of 48 and textBounds.right of 60, the
                        // ratio is 0.8 and the text size becomes (int) 38.4 = 38, after which the
                        // bounds are measured again.
                        ratio = ((float) getBounds().height() / (float) textBounds.right);
                        paint.setTextSize((int) (getBounds().height() * ratio));
                        paint.getTextBounds(textValue, 0, 1, textBounds);
                        mt = paint.measureText(textValue);
                        bw = textBounds.width();
                    }

                    Log.i("LCG", String.format("measureText %f, getTextBounds %d (%d), BoundsHeight %d, ratio %f", mt, bw, textBounds.right, getBounds().height(), ratio));
                    // Computes the baseline y that centres the glyph vertically: with a height of
                    // 48, a text-bounds height of 30 and a bottom of 6, it gives (48-30)/2 + 30 -
                    // 6 = 33.
                    final float vPadding = ((((float) getBounds().height() - (float) textBounds.height()) / 2f) + textBounds.height()) - textBounds.bottom;
                    canvas.drawText(textValue, getBounds().width() / 2f, vPadding, paint);
                }

            }.sizeRes(R.dimen.bottom_navigation_icon_width);
            Drawable d = id.getCurrent();
            Canvas c1 = new Canvas(retval);
            // Drawing onto a Canvas that wraps retval is what fills the bitmap returned below.
            d.draw(c1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retval;
    }

    void gotoHome() {
        // Raises the same FIRSTTAPP select event used as the fallback in setBottomNavigationItems,
        // then checks the first bottom item.
        onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
        bottomNavigationView.getMenu().getItem(0).setChecked(true);
        // Only in the 378 layout, and only when the content views exist, is the chayns site view
        // animated out and the external URL drawer closed.
        if (locationID == 378 && vChaynsSite != null && rlChaynsContent != null) {
            vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
            closeExternalUrlInDrawer();
        }
    }

    /**
     * Reads until end of stream in chunks of up to 1024 bytes and returns everything in one array;
     * an empty stream yields an empty array, the stream is left open, and the whole content is
     * held in memory.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // read bytes from stream, and store them in buffer
        int len;
        // read can return fewer bytes than the buffer holds, so only len bytes are copied each
        // time.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Sends the request down the OkHttp chain and returns a rebuilt copy of the response.
     */
    private Response onOnIntercept(Interceptor.Chain chain) throws IOException {
        try {
            Response response = chain.proceed(chain.request());
            return response.newBuilder().body(okhttp3.ResponseBody.create(response.body().contentType(), response.toString())).build();
        } catch (SocketTimeoutException exception) {
            // Timeouts and other I/O errors from the first attempt are only printed; control then
            // falls through to a second pass through the chain.
            exception.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        // The second attempt's response or exception goes straight to the caller, with no further
        // handling.
        return chain.proceed(chain.request());
    }
}
