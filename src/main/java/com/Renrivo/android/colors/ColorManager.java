/*
 * Supplies the app's UI colors as RGB ints by mixing one caller-supplied base color with fixed
 * grays, chosen per theme mode. A single shared instance holds the base color and mode for its
 * lifetime. That instance is created by the first initialize call, or on demand through a
 * registered callback in getINSTANCE; clearInstance must run before new values can take effect.
 * Most element getters switch on the mode to pick a percent and a second color, then pass both to
 * calculateColor, which mixes the RGB channels in eight-bit fixed point. A few getters return
 * fixed text colors or blend fixed grays with white, so the base color does not affect them;
 * getUserColor maps an initial letter to a color resource.
 */
package com.Renrivo.android.colors;

import android.content.Context;
import android.graphics.Color;

public class ColorManager {

    /**
     * The single shared instance. It is null until initialize runs and again after clearInstance,
     * so getINSTANCE can return null.
     */
    private static ColorManager INSTANCE;
    /**
     * Callback that getINSTANCE runs when no instance exists. It is static, so it survives
     * clearInstance, and a later getINSTANCE can rebuild the instance through it.
     */
    private static IColorInitialize iColorInitialize;
    /**
     * Theme fixed at construction. It must be non-null, because every mode getter switches on it
     * and a switch over a null enum throws NullPointerException.
     */
    private MODE mode;

    /**
     * Base color that the private calculateColor weights by the given percent. Only its low 24
     * bits are read, so any alpha it carries is ignored.
     */
    private int m_100Percent = 0;

    private ColorManager(int _100Percent, MODE mode) {
        m_100Percent = _100Percent;
        this.mode = mode;
    }

    /**
     * Creates the instance in LIGHT mode on the first call only. While an instance exists, later
     * arguments are dropped and the existing instance is returned.
     */
    public static ColorManager initialize(int _100percent) {
        if (INSTANCE == null) {
            INSTANCE = new ColorManager(_100percent, MODE.LIGHT);
        }
        return INSTANCE;
    }

    /**
     * The first call wins here too: a different mode passed while an instance exists has no effect
     * until clearInstance has run.
     */
    public static ColorManager initialize(int _100percent, MODE mode) {
        if (INSTANCE == null) {
            INSTANCE = new ColorManager(_100percent, mode);
        }
        return INSTANCE;
    }

    /**
     * If no instance exists and a callback is registered, the callback runs first and the field is
     * read afterwards. The result is therefore null unless the callback led to an initialize call.
     */
    public static ColorManager getINSTANCE() {
        if (INSTANCE == null && iColorInitialize != null) {
            iColorInitialize.initializeColorManager();
        }
        return INSTANCE;
    }

    /**
     * Drops the instance so the next initialize call can apply a new base color or mode; instances
     * already handed out keep their old values.
     */
    public static void clearInstance() {
        INSTANCE = null;
    }

    /**
     * Replaces any earlier callback; passing null turns off on-demand creation in getINSTANCE.
     */
    public static void register(IColorInitialize _iColorInitialize) {
        iColorInitialize = _iColorInitialize;
    }


    /**
     * The second argument is not read; the result equals getColor(_percent).
     */
    public int getColor(float _percent, Object object) {
        return getColor(_percent);
    }

    /**
     * For percents up to 1, the base is mixed toward white. Above 1 the background turns black,
     * and the weight becomes the distance to the next whole number: 1.3 gives 2 - 1.3, about 0.7,
     * while exactly 2.0 gives 0 and so black. Exactly 1.0 stays on the white branch with full
     * weight.
     */
    public int getColor(float _percent) {
        int backgroundColor = COLORS.WHITE.getColor();
        if (_percent > 1) {
            backgroundColor = COLORS.BLACK.getColor();
            _percent = (float) Math.ceil(_percent) - _percent;
        }
        // Example with base 0xFF0000 and 0.5: aFactor is 127 and bFactor 128. Red becomes
        // (127*255+128*255)>>8 = 254, and green and blue become (128*255)>>8 = 127, giving
        // rgb(254,127,127).
        return calculateColor(_percent, backgroundColor);
    }

    /***
     * Status Bar
     * @return int
     */
    public int getStatusBar() {
        int color = 0;
        float percent = 0;
        // LIGHT and PURE give 90 percent base over black, while DARK gives 10 percent base over
        // #333333. With base 0xFF0000 in LIGHT, aFactor is (int)(0.9f*255) = 229 and bFactor 26,
        // so red is (229*255)>>8 = 228 and the result is rgb(228,0,0).
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.BLACK.getColor();
                percent = 0.9f;
                break;
            case DARK:
                color = COLORS.BACKGROUND.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    /***
     * Tool Bar
     * @return int
     */
    public int getToolbar() {
        int color = 0;
        float percent = 0;
        // LIGHT and PURE use the base at full weight, but the top factor is 255, not 256, so a
        // channel of 255 comes out as 254.
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                percent = 1.0f;
                break;
            case DARK:
                color = COLORS.BACKGROUND.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    /**
     * Menu DRAWER
     */

    public int getMenuHeaderBackground() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                percent = 1.0f;
                break;
            // DARK uses #505050 here, a lighter gray than the #333333 the DARK toolbar uses at the
            // same 10 percent.
            case DARK:
                color = COLORS.BACKGROUND2.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    public int getMenuActiveBackground() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            // LIGHT and PURE mix 20 percent base into white for a light tint; DARK mixes 10
            // percent base into #5c5c5c.
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                percent = 0.2f;
                break;
            case DARK:
                color = COLORS.BACKGROUND3.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    public int getMenuActiveIcon() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                percent = 0.65f;
                break;
            // DARK sets no percent, so the zero default applies: aFactor 0 and bFactor 255 turn
            // white into 254 per channel, whatever the base.
            case DARK:
                color = COLORS.WHITE.getColor();
                break;
        }
        return calculateColor(percent, color);
    }

    public int getMenuInActiveBackground() {
        int color = 0;
        // The LIGHT/PURE branch sets only the color, so this zero default stays and gives
        // near-white (254,254,254) whatever the base.
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                break;
            case DARK:
                color = COLORS.BACKGROUND13.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    public int getMenuInActiveIcon() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                percent = 0.65f;
                break;
            case DARK:
                // DARK mixes 10 percent base into #c2c2c2, a light gray, unlike the dark grays
                // used by most DARK backgrounds.
                color = COLORS.BACKGROUND5.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    public int getMenuActiveText() {
        int color = 0;
        // Returns a fixed text color without calculateColor, so the base color has no effect. The
        // same holds for every getter below that returns a TEXT value directly.
        switch (mode) {
            case LIGHT:
            case PURE:
                color = TEXT.LIGHT_NORMAL.getColor();
                break;
            case DARK:
                color = TEXT.DARK_NORMAL.getColor();
                break;
        }
        return color;
    }


    public int getMenuAdminOnlyText() {
        int color = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = TEXT.LIGHT_NORMAL.getColor();
                break;
            case DARK:
                color = TEXT.DARK_NORMAL.getColor();
                break;
        }
        return color;
    }

    /**
     * Gives the same values as getMenuInActiveBackground: near-white in LIGHT/PURE and 10 percent
     * base over #232323 in DARK.
     */
    public int getMenuGroupExpandBackground() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                break;
            case DARK:
                color = COLORS.BACKGROUND13.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    public int getMenuGroupArrow() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                // LIGHT and PURE use 80 percent base over white, a stronger tint than the 65
                // percent used for menu icons.
                percent = 0.8f;
                break;
            case DARK:
                color = COLORS.BACKGROUND7.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    /**
     * Same values as getMenuGroupExpandBackground, so expanded and collapsed groups get identical
     * backgrounds.
     */
    public int getMenuGroupCollapseBackground() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                break;
            case DARK:
                color = COLORS.BACKGROUND13.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    /**
     * LIGHT and PURE reuse getChaynsIDText, a fixed gray mixed with white that ignores the base;
     * DARK returns DARK_NORMAL text unblended.
     */
    public int getLogin() {
        int color = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = getChaynsIDText();
                break;
            case DARK:
                color = TEXT.DARK_NORMAL.getColor();
                break;
        }
        return color;
    }


    public int getMenuFooterBackground() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                break;
            case DARK:
                color = COLORS.BACKGROUND13.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    public int getMenuFooterLine() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                percent = 0.2f;
                break;
            case DARK:
                color = COLORS.BACKGROUND8.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }


    /**
     * Dialog
     */
    public int getDialogButtonBackgroundActive() {
        // Active dialog buttons get 90 percent base over white in LIGHT/PURE, against 60 percent
        // for inactive ones, so active buttons sit closer to the base color.
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                percent = 0.9f;
                break;
            case DARK:
                color = COLORS.BACKGROUND9.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    public int getDialogButtonBackgroundInActive() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                percent = 0.6f;
                break;
            case DARK:
                color = COLORS.BACKGROUND5.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    /**
     * Fixed white, independent of both mode and base.
     */
    public int getDialogButtonText() {
        return TEXT.WHITE.getColor();
    }

    public int getDialogButtonIcon() {
        return TEXT.WHITE.getColor();
    }

    /**
     * Dialog
     */

    public int getDialogBackground() {
        // The DARK value matches the toolbar's (10 percent base over #333333), but LIGHT and PURE
        // give near-white instead of the full base.
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                break;
            case DARK:
                color = COLORS.BACKGROUND.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    public int getDialogListBackgroundActive() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                percent = 0.2f;
                break;
            case DARK:
                color = COLORS.BACKGROUND3.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    public int getDialogListIcon() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                percent = 0.65f;
                break;
            case DARK:
                color = COLORS.BACKGROUND5.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    /**
     * Other
     */
    public int getDialogListDivider() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                percent = 0.3f;
                break;
            case DARK:
                color = COLORS.BACKGROUND8.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    /**
     * LIGHT and PURE use 45 percent here, against 30 percent in getDialogListDivider, so menu
     * dividers carry more of the base.
     */
    public int getMenuListDivider() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                percent = 0.45f;
                break;
            case DARK:
                color = COLORS.BACKGROUND15.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    /**
     * Text Group
     */

    public int getTappBackground() {
        int color = 0;
        float percent = 0;
        // LIGHT and PURE differ only in this getter. LIGHT adds a 7 percent tint of the base: with
        // base 0xFF0000, aFactor is 17 and bFactor 238, giving rgb(254,237,237). PURE keeps
        // percent 0 and returns near-white.
        switch (mode) {
            case LIGHT:
                color = COLORS.WHITE.getColor();
                percent = 0.07f;
                break;
            case DARK:
                color = COLORS.BACKGROUND10.getColor();
                percent = 0.1f;
                break;
            case PURE:
                color = COLORS.WHITE.getColor();
                break;
        }
        return calculateColor(percent, color);
    }

    public int getTappIcon() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                percent = 0.24f;
                break;
            case DARK:
                color = COLORS.BACKGROUND11.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    public int getTitle() {
        int color = 0;
        // LIGHT and PURE return the base at full weight over white, so each channel c becomes
        // (c*255)>>8; DARK returns TEXT.WHITE unblended.
        switch (mode) {
            case LIGHT:
            case PURE:
                color = calculateColor(1f, COLORS.WHITE.getColor());
                break;
            case DARK:
                color = TEXT.WHITE.getColor();
                break;
        }
        return color;
    }

    public int getSubTitle() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                percent = 0.7f;
                break;
            // DARK leaves percent at 0, so DARK_SUB_TITLE is scaled by 255/256, turning 179 (#b3)
            // into 178 per channel.
            case DARK:
                color = TEXT.DARK_SUB_TITLE.getColor();
                break;
        }
        return calculateColor(percent, color);
    }

    public int getBodyText() {
        int color = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = TEXT.LIGHT_NORMAL.getColor();
                break;
            case DARK:
                color = TEXT.DARK_NORMAL.getColor();
                break;
        }
        return color;
    }


    /**
     * Entry
     */

    public int getEntryBackground() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                break;
            // DARK entries sit on black with 10 percent base: aFactor is (int)(0.1f*255) = 25, so
            // a base channel of 255 gives (25*255)>>8 = 24.
            case DARK:
                color = COLORS.BLACK.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    public int getEntryLine() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                break;
            case DARK:
                color = COLORS.BACKGROUND12.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    /**
     * Waitcursor
     */
    public int getWaitcursor() {
        // Same per-mode values as getPullToRefresh: full base in LIGHT/PURE, and 10 percent base
        // over #666666 in DARK.
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                percent = 1.0f;
                break;
            case DARK:
                color = COLORS.BACKGROUND9.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    /**
     * Progress Bar
     */
    public int getProgressBarBackground() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                break;
            case DARK:
                color = COLORS.BACKGROUND14.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    public int getProgressBarLoading() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            // Among the mode getters, only this one and getStatusBar mix the base with black in
            // LIGHT/PURE, here at 90 percent.
            case LIGHT:
            case PURE:
                color = COLORS.BLACK.getColor();
                percent = 0.9f;
                break;
            case DARK:
                color = COLORS.BACKGROUND9.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    /**
     * Pull to refresh
     */

    public int getPullToRefresh() {
        int color = 0;
        float percent = 0;
        switch (mode) {
            case LIGHT:
            case PURE:
                color = COLORS.WHITE.getColor();
                percent = 1.0f;
                break;
            case DARK:
                color = COLORS.BACKGROUND9.getColor();
                percent = 0.1f;
                break;
        }
        return calculateColor(percent, color);
    }

    /***
     *  CHAYNS ID
     ***/

    //TAPP
    public int getChaynsIDTapp() {
        // These getters pass a fixed gray as foreground and white as background to the public
        // calculateColor, so neither mode nor base changes their result. At 1f each channel c
        // becomes (c*255)>>8, so 0x6E = 110 becomes 109.
        return calculateColor(1f, Color.parseColor("#6E6E6E"), Color.WHITE);
    }

    public int getChaynsIDTappBackground() {
        // At 0.07f the gray gets weight 17 and white 238, so each channel is (17*110 + 238*255)>>8
        // = 244.
        return calculateColor(0.07f, Color.parseColor("#6E6E6E"), Color.WHITE);
    }

    public int getChaynsIDTappIcon() {
        return calculateColor(0.24f, Color.parseColor("#6E6E6E"), Color.WHITE);
    }

    public int getChaynsIDTappSelected() {
        return calculateColor(1f, Color.parseColor("#4F4F4F"), Color.WHITE);
    }


    // ICONS
    public int getChaynsIDIcon() {
        return calculateColor(1f, Color.parseColor("#9A9A9A"), Color.WHITE);
    }

    public int getChaynsIDHighlighted() {
        return calculateColor(1f, Color.parseColor("#6D6D6D"), Color.WHITE);
    }

    // TEXT
    public int getChaynsIDText() {
        // #9A9BA1, i.e. (154,155,161), comes out as (153,154,160) at full weight; getLogin uses
        // this value in LIGHT and PURE.
        return calculateColor(1f, Color.parseColor("#9A9BA1"), Color.WHITE);
    }

    /****
     * Calculate Color
     * @param _percent
     * @return int
     ****/
    private int calculateColor(float _percent, int backgroundColor) {
        // Sends the per-mode getters through the stored base: the percent weights m_100Percent,
        // and the remainder goes to the passed color.
        return calculateColor(_percent, m_100Percent, backgroundColor);
    }

    /**
     * Mixes two colors channel by channel in eight-bit fixed point. The foreground weight is
     * percent*255 truncated and kept to eight bits, the background weight is 255 minus it, and the
     * weighted sum is divided by 256. Because the weights sum to 255, full weight still loses a
     * little: 255 becomes 254.
     */
    public int calculateColor(float _percent, int foregroundColor, int backgroundColor) {
        // Only bits 0 to 23 are read, so the alpha byte of either input does not matter.
        int red = (0xff0000 & foregroundColor) >> 16;
        int green = (0xff00 & foregroundColor) >> 8;
        int blue = (0xff & foregroundColor);

        int bRed = (0xff0000 & backgroundColor) >> 16;
        int bGreen = (0xff00 & backgroundColor) >> 8;
        int bBlue = (0xff & backgroundColor);

        // Percents from 0 to 1 map to 0 to 255, and the cast truncates, so 0.5f gives 127.
        int aFactor = (int) (_percent * 255);
        aFactor = (aFactor & 0xff);
        // Complementing within eight bits equals 255 - aFactor, so 127 gives 128.
        int bFactor = (~aFactor);
        bFactor = (bFactor & 0xff);

        // Since the weights add to 255, each sum is at most 255*255 = 65025, and after >>8 it is
        // at most 254, which stays inside Color.rgb's range.
        int newRed = (aFactor * red + bFactor * bRed) >> 8;
        int newGreen = (aFactor * green + bFactor * bGreen) >> 8;
        int newBlue = (aFactor * blue + bFactor * bBlue) >> 8;

        // Color.rgb sets alpha to 255, so every blended result is opaque.
        return Color.rgb(newRed, newGreen, newBlue);
    }

    public static int getUserColor(Context _context, char _char) {
        int color = 0;

        switch (_char) {
            case 'A':
                color = _context.getResources().getColor(R.color.nameA);
                break;
            case 'B':
                color = _context.getResources().getColor(R.color.nameB);
                break;
            case 'C':
                color = _context.getResources().getColor(R.color.nameC);
                break;
            case 'D':
                color = _context.getResources().getColor(R.color.nameD);
                break;
            case 'E':
                color = _context.getResources().getColor(R.color.nameE);
                break;
            case 'F':
                color = _context.getResources().getColor(R.color.nameF);
                break;
            case 'G':
                color = _context.getResources().getColor(R.color.nameG);
                break;
            case 'H':
                color = _context.getResources().getColor(R.color.nameH);
                break;
            case 'J':
                color = _context.getResources().getColor(R.color.nameJ);
                break;
            case 'K':
                color = _context.getResources().getColor(R.color.nameK);
                break;
            case 'L':
                color = _context.getResources().getColor(R.color.nameL);
                break;
            case 'M':
                color = _context.getResources().getColor(R.color.nameM);
                break;
            case 'N':
                color = _context.getResources().getColor(R.color.nameN);
                break;
            case 'O':
                color = _context.getResources().getColor(R.color.nameO);
                break;
            case 'P':
                color = _context.getResources().getColor(R.color.nameP);
                break;
            case 'Q':
                color = _context.getResources().getColor(R.color.nameQ);
                break;
            case 'R':
                color = _context.getResources().getColor(R.color.nameR);
                break;
            case 'S':
                color = _context.getResources().getColor(R.color.nameS);
                break;
            case 'T':
                color = _context.getResources().getColor(R.color.nameT);
                break;
            case 'U':
                color = _context.getResources().getColor(R.color.nameU);
                break;
            case 'V':
                color = _context.getResources().getColor(R.color.nameV);
                break;
            case 'W':
                color = _context.getResources().getColor(R.color.nameW);
                break;
            case 'X':
                color = _context.getResources().getColor(R.color.nameX);
                break;
            case 'Y':
                color = _context.getResources().getColor(R.color.nameY);
                break;
            case 'Z':
                color = _context.getResources().getColor(R.color.nameZ);
                break;
            default:
                color = _context.getResources().getColor(R.color.nameFallback);
                break;
        }

        return color;
    }


    /**
     * Fixed gray palette stored as hex strings. getColor parses the string on every call, and each
     * color is opaque because no alpha digits are given.
     */
    public enum COLORS {
        WHITE("#FFFFFF"),
        BLACK("#000000"),
        BACKGROUND("#333333"),
        BACKGROUND2("#505050"),
        BACKGROUND3("#5c5c5c"),
        BACKGROUND4("#484848"),
        BACKGROUND5("#c2c2c2"),
        BACKGROUND7("#767676"),
        BACKGROUND8("#4d4d4d"),
        BACKGROUND9("#666666"),
        BACKGROUND10("#1a1a1a"),
        BACKGROUND11("#595959"),
        BACKGROUND12("#373737"),
        BACKGROUND13("#232323"),
        BACKGROUND14("#999999"),
        BACKGROUND15("#8D8D8D"),
        BACKGROUND16("#CDCDCD");

        private String value;

        COLORS(String _value) {
            this.value = _value;
        }

        /**
         * Returns the raw hex string, for example #333333 for BACKGROUND.
         */
        public String getValue() {
            return this.value;
        }

        public int getColor() {
            return Color.parseColor(value);
        }
    }


    /**
     * LIGHT and PURE take the same branch in every mode getter except getTappBackground.
     */
    public enum MODE {
        LIGHT,
        DARK,
        PURE
    }

    /**
     * Text colors that several getters return as they are, without mixing in the base.
     */
    public enum TEXT {
        LIGHT_NORMAL("#545454"),
        WHITE("#FFFFFF"),
        DARK_NORMAL("#cdcdcd"),
        DARK_SUB_TITLE("#b3b3b3");

        private String value;

        TEXT(String _string) {
            this.value = _string;
        }

        public int getColor() {
            return Color.parseColor(value);
        }
    }


    /**
     * Returns the mode fixed when this instance was built; it changes only through clearInstance
     * followed by a new initialize.
     */
    public MODE getMode() {
        return mode;
    }

    /**
     * getINSTANCE runs this only while no instance exists, and it returns non-null afterwards only
     * if the implementation calls an initialize method.
     */
    public interface IColorInitialize {
        void initializeColorManager();
    }
}
