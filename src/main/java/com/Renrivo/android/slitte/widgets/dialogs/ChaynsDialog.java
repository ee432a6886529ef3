/*
 * Builds a dialog with a title, a message, an optional extra view and up to two buttons, all from
 * values stored by setters before it is first created. onCreate reads those fields once, inflates
 * chayns_dialog and styles each part. Colors come from an optional ColorManager unless a button
 * has its own explicit color, where Integer.MIN_VALUE means "not set". A button can click itself
 * when a per-button countdown runs out, and dismiss cancels both countdowns. onCreate installs an
 * internal show listener that matches the button widths and then forwards to the caller's
 * listener.
 */
package com.Renrivo.android.slitte.widgets.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.IconTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.slitte.widgets.R;

public class ChaynsDialog extends Dialog {

    public final static int BUTTON_CANCEL = -1;
    /**
     * BUTTON_NEGATIVE evaluates to 0 and BUTTON_POSITIVE to 1, each an offset from BUTTON_CANCEL
     * (-1).
     */
    public final static int BUTTON_NEGATIVE = BUTTON_CANCEL + 1;
    public final static int BUTTON_POSITIVE = BUTTON_CANCEL + 2;
    private ColorManager m_colorManager;
    private String m_title;
    private String m_message;
    protected String m_PositiveText;
    protected String m_PositiveIcon;
    protected String m_PositiveIconColor;
    protected String m_NegativeText;
    protected String m_NegativeIcon;
    protected String m_NegativeIconColor;
    protected View.OnClickListener m_PositiveClickListener;
    protected View.OnClickListener m_NegativeClickListener;
    protected LinearLayout m_llChaynsDialogPositive;
    protected TextView m_tvChaynsDialogPositive;
    protected IconTextView m_itvChaynsDialogPositive;
    protected LinearLayout m_llChaynsDialogNegative;
    protected TextView m_tvChaynsDialogNegative;
    protected IconTextView m_itvChaynsDialogNegative;
    /**
     * Integer.MIN_VALUE marks "no explicit color". onCreate tests with > Integer.MIN_VALUE, so
     * that exact int can never be chosen as a color.
     */
    protected int m_positiveTextColor = Integer.MIN_VALUE;
    protected int m_negativeTextColor = Integer.MIN_VALUE;
    protected int m_positiveBackgroundColor = Integer.MIN_VALUE;
    protected int m_negativeBackgroundColor = Integer.MIN_VALUE;
    /**
     * Seconds until the button clicks itself. Zero or a negative value means no countdown and no
     * "(n Sek.)" suffix.
     */
    protected int m_positiveCloseTime;
    protected int m_negativeCloseTime;
    private CountDownTimer m_positiveCountDown;
    private CountDownTimer m_negativeCountDown;
    private View m_optionalContent;
    private OnShowListener m_onShowListener;

    /**
     * -1 means no resource id. onCreate only uses an id that is greater than 0.
     */
    private int m_titleID = -1;
    private int m_messageID = -1;

    public ChaynsDialog(Context context) {
        super(context);
    }

    public ChaynsDialog(Context context, int theme) {
        super(context, theme);
    }

    protected ChaynsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chayns_dialog);

        // Without a ColorManager every color-related step below is skipped, and the layout's own
        // colors stay.
        if (this.getColorManager() != null) {
            final View androidContent = findViewById(android.R.id.content);
            androidContent.setBackgroundColor(this.getColorManager().getDialogBackground());
        }

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp = this.getWindow().getAttributes();
        // Widens the dialog window to full width. Only the width in the current attributes is
        // changed.
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);

        TextView tvChaynsDialogTitle = (TextView) findViewById(R.id.tvChaynsDialogTitle);
        // A non-empty string title wins over a resource id, and it is rendered as HTML. If neither
        // is set, the view is removed from layout with GONE.
        if (m_title != null && !m_title.isEmpty()) {
            tvChaynsDialogTitle.setVisibility(View.VISIBLE);
            tvChaynsDialogTitle.setText(Html.fromHtml(m_title));
        } else if (m_titleID > 0) {
            tvChaynsDialogTitle.setVisibility(View.VISIBLE);
            tvChaynsDialogTitle.setText(m_titleID);
        } else {
            tvChaynsDialogTitle.setVisibility(View.GONE);
        }

        TextView tvChaynsDialogMessage = (TextView) findViewById(R.id.tvChaynsDialogMessage);

        if (this.getColorManager() != null) {
            tvChaynsDialogTitle.setTextColor(this.getColorManager().getTitle());
            tvChaynsDialogMessage.setTextColor(this.getColorManager().getBodyText());
        }

        // Same precedence as the title: a non-empty string (as HTML) first, then a positive
        // resource id, otherwise GONE.
        if (m_message != null && !m_message.isEmpty()) {
            tvChaynsDialogMessage.setVisibility(View.VISIBLE);
            tvChaynsDialogMessage.setText(Html.fromHtml(m_message));
        } else if (m_messageID > 0) {
            tvChaynsDialogMessage.setVisibility(View.VISIBLE);
            tvChaynsDialogMessage.setText(m_messageID);
        } else {
            tvChaynsDialogMessage.setVisibility(View.GONE);
        }

        LinearLayout llChaynsDialogButtonContainer = (LinearLayout) findViewById(R.id.llChaynsDialogButtonContainer);

        //region Positive Button
        m_llChaynsDialogPositive = (LinearLayout) findViewById(R.id.llChaynsDialogPositive);
        // Both stay null when no ColorManager is set. The checks below then fall through to an
        // explicit background color or leave the layout's background.
        StateListDrawable background = null;
        StateListDrawable backgroundNegative = null;

        if (this.getColorManager() != null)

        {
            // StateListDrawable picks the first added entry whose states match. A pressed, enabled
            // button therefore matches the pressed entry first and shows the inactive color. Only
            // an enabled button that is not pressed or selected gets the active color.
            background = new StateListDrawable();
            PaintDrawable pdDrawable = new PaintDrawable(this.getColorManager().getDialogButtonBackgroundInActive());
            pdDrawable.setCornerRadius(6);
            background.addState(new int[]{android.R.attr.state_pressed}, pdDrawable);

            PaintDrawable pdDrawable2 = new PaintDrawable(this.getColorManager().getDialogButtonBackgroundInActive());
            pdDrawable2.setCornerRadius(6);
            background.addState(new int[]{android.R.attr.state_selected}, pdDrawable2);

            PaintDrawable pdDrawable3 = new PaintDrawable(this.getColorManager().getDialogButtonBackgroundInActive());
            pdDrawable3.setCornerRadius(6);
            background.addState(new int[]{-android.R.attr.state_enabled}, pdDrawable3);

            PaintDrawable pdDrawable4 = new PaintDrawable(this.getColorManager().getDialogButtonBackgroundActive());
            pdDrawable4.setCornerRadius(6);
            background.addState(new int[]{android.R.attr.state_enabled}, pdDrawable4);

            // The negative button gets its own drawable instance, because a StateListDrawable
            // tracks the state of the single view it is drawn on.
            backgroundNegative = new StateListDrawable();
            PaintDrawable pdDrawableNegative = new PaintDrawable(this.getColorManager().getDialogButtonBackgroundInActive());
            pdDrawableNegative.setCornerRadius(6);
            backgroundNegative.addState(new int[]{android.R.attr.state_pressed}, pdDrawableNegative);

            PaintDrawable pdDrawable2Negative = new PaintDrawable(this.getColorManager().getDialogButtonBackgroundInActive());
            pdDrawable2Negative.setCornerRadius(6);
            backgroundNegative.addState(new int[]{android.R.attr.state_selected}, pdDrawable2Negative);

            PaintDrawable pdDrawable3Negative = new PaintDrawable(this.getColorManager().getDialogButtonBackgroundInActive());
            pdDrawable3Negative.setCornerRadius(6);
            backgroundNegative.addState(new int[]{-android.R.attr.state_enabled}, pdDrawable3Negative);

            PaintDrawable pdDrawable4Negative = new PaintDrawable(this.getColorManager().getDialogButtonBackgroundActive());
            pdDrawable4Negative.setCornerRadius(6);
            backgroundNegative.addState(new int[]{android.R.attr.state_enabled}, pdDrawable4Negative);
        }

        // An explicit background color replaces the themed state list. For example, with a
        // ColorManager set and setPositiveBackgroundColor called, the button gets one flat rounded
        // color with no pressed look.
        if (background != null && m_positiveBackgroundColor == Integer.MIN_VALUE)
        {
            m_llChaynsDialogPositive.setBackground(background);
        } else if (m_positiveBackgroundColor > Integer.MIN_VALUE)
        {
            PaintDrawable pdDrawable = new PaintDrawable(m_positiveBackgroundColor);
            pdDrawable.setCornerRadius(6);
            pdDrawable.setPadding(2, 2, 2, 5);
            m_llChaynsDialogPositive.setBackground(pdDrawable);
        }
        if (

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)

        {
            // Elevation exists only from Lollipop on. The small translation is applied alongside
            // it inside the same version check.
            m_llChaynsDialogPositive.setElevation(5);
            m_llChaynsDialogPositive.setTranslationX(1);
            m_llChaynsDialogPositive.setTranslationY(2);
        }

        m_itvChaynsDialogPositive = (IconTextView)

                m_llChaynsDialogPositive.findViewById(R.id.itvChaynsDialogPositive);

        m_tvChaynsDialogPositive = (TextView)

                m_llChaynsDialogPositive.findViewById(R.id.tvChaynsDialogPositive);

        // Set text colors if set through setter
        if (m_positiveTextColor > Integer.MIN_VALUE)
        {
            // An explicit text color only colors the label. The icon then keeps the layout's color
            // instead of the ColorManager's icon color, unless an icon color string is set below.
            m_tvChaynsDialogPositive.setTextColor(m_positiveTextColor);
        } else if (this.getColorManager() != null)
        {
            m_itvChaynsDialogPositive.setTextColor(this.getColorManager().getDialogButtonIcon());
            m_tvChaynsDialogPositive.setTextColor(this.getColorManager().getDialogButtonText());
        }

        // The button is shown if it has non-empty text or an icon name that IconManager
        // recognizes. An unknown icon name alone hides the button.
        if ((m_PositiveText != null && !m_PositiveText.isEmpty()) || (m_PositiveIcon != null && !m_PositiveIcon.isEmpty() && IconManager.getINSTANCE().isIcon(m_PositiveIcon)))

        {
            if (m_PositiveText != null && !m_PositiveText.isEmpty())

            {
                // For example, text "OK" with a close time of 5 shows "OK (5 Sek.)" until the
                // first countdown tick rewrites it.
                m_tvChaynsDialogPositive.setText(m_PositiveText + (m_positiveCloseTime > 0 ? " (" + m_positiveCloseTime + " Sek.)" : ""));
                m_tvChaynsDialogPositive.setVisibility(View.VISIBLE);
            }

            if (m_PositiveIcon != null && !m_PositiveIcon.isEmpty() && IconManager.getINSTANCE().isIcon(m_PositiveIcon))

            {
                m_itvChaynsDialogPositive.setText(IconManager.getINSTANCE().getFontAwesomeIcon(m_PositiveIcon));

                if (m_PositiveIconColor != null)
                {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse. A parsed color overrides any icon color set above.
                    m_itvChaynsDialogPositive.setTextColor(Color.parseColor(m_PositiveIconColor));
                }

                m_itvChaynsDialogPositive.setVisibility(View.VISIBLE);
            }

            m_llChaynsDialogPositive.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick(View v) {
                    // Dismissing first also cancels both countdowns, so a running timer cannot
                    // click the button again after a tap.
                    ChaynsDialog.this.dismiss();
                    if (m_PositiveClickListener != null) {
                        m_PositiveClickListener.onClick(v);
                    }
                }
            });
            if (m_positiveCloseTime > 0)

            {
                // The duration is one second longer than the close time. Because CountDownTimer
                // ticks once at start, the first label then shows roughly the full close time
                // instead of one second less.
                m_positiveCountDown = new CountDownTimer((m_positiveCloseTime + 1) * 1000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        m_tvChaynsDialogPositive.setText(m_PositiveText + " (" + (millisUntilFinished / 1000) + " Sek.)");
                    }

                    // callOnClick runs the same handler as a tap, so on timeout the caller's
                    // positive listener still fires after the dialog closes.
                    public void onFinish() {
                        ChaynsDialog.this.dismiss();
                        m_llChaynsDialogPositive.callOnClick();
                    }
                };


                m_positiveCountDown.start();
            }
        } else

        {
            // With neither text nor a recognized icon, the button leaves the layout entirely. This
            // feeds the both-hidden check further down.
            m_llChaynsDialogPositive.setVisibility(View.GONE);
        }
        //endregion

        //region Negative Button
        m_llChaynsDialogNegative = (LinearLayout) findViewById(R.id.llChaynsDialogNegative);

        // The negative button follows the same rules as the positive one: an explicit color first,
        // otherwise the themed state list.
        if (backgroundNegative != null && m_negativeBackgroundColor == Integer.MIN_VALUE)
        {
            m_llChaynsDialogNegative.setBackground(backgroundNegative);
        } else if (m_negativeBackgroundColor > Integer.MIN_VALUE)
        {
            PaintDrawable pdDrawable = new PaintDrawable(m_negativeBackgroundColor);
            pdDrawable.setCornerRadius(6);
            pdDrawable.setPadding(2, 2, 2, 10);
            m_llChaynsDialogNegative.setBackground(pdDrawable);
        }
        if (

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)

        {
            m_llChaynsDialogNegative.setElevation(5);
            m_llChaynsDialogNegative.setTranslationX(1);
            m_llChaynsDialogNegative.setTranslationY(2);
        }

        m_itvChaynsDialogNegative = (IconTextView)

                m_llChaynsDialogNegative.findViewById(R.id.itvChaynsDialogNegative);

        m_tvChaynsDialogNegative = (TextView)

                m_llChaynsDialogNegative.findViewById(R.id.tvChaynsDialogNegative);

        // Set text colors if set through setter
        if (m_negativeTextColor > Integer.MIN_VALUE)
        {
            // As with the positive button, an explicit text color leaves the icon's color to the
            // layout or to the icon color string.
            m_tvChaynsDialogNegative.setTextColor(m_negativeTextColor);
        } else if (this.getColorManager() != null)
        {
            m_itvChaynsDialogNegative.setTextColor(this.getColorManager().getDialogButtonIcon());
            m_tvChaynsDialogNegative.setTextColor(this.getColorManager().getDialogButtonText());
        }

        if ((m_NegativeText != null && !m_NegativeText.isEmpty()) || (m_NegativeIcon != null && !m_NegativeIcon.isEmpty() && IconManager.getINSTANCE().isIcon(m_NegativeIcon)))

        {
            if (m_NegativeText != null && !m_NegativeText.isEmpty())

            {
                // The label gets the same "(n Sek.)" suffix as the positive button when a negative
                // close time is set.
                m_tvChaynsDialogNegative.setText(m_NegativeText + (m_negativeCloseTime > 0 ? " (" + m_negativeCloseTime + " Sek.)" : ""));
                m_tvChaynsDialogNegative.setVisibility(View.VISIBLE);
            }

            if (m_NegativeIcon != null && !m_NegativeIcon.isEmpty() && IconManager.getINSTANCE().isIcon(m_NegativeIcon))

            {
                m_itvChaynsDialogNegative.setText(IconManager.getINSTANCE().getFontAwesomeIcon(m_NegativeIcon));

                if (m_NegativeIconColor != null)
                {
                    m_itvChaynsDialogNegative.setTextColor(Color.parseColor(m_NegativeIconColor));
                }

                m_itvChaynsDialogNegative.setVisibility(View.VISIBLE);
            }

            m_llChaynsDialogNegative.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick(View v) {
                    ChaynsDialog.this.dismiss();
                    if (m_NegativeClickListener != null) {
                        m_NegativeClickListener.onClick(v);
                    }
                }
            });
            if (m_negativeCloseTime > 0)

            {
                // The countdown timing matches the positive button: one extra second, then one
                // tick per second.
                m_negativeCountDown = new CountDownTimer((m_negativeCloseTime + 1) * 1000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        m_tvChaynsDialogNegative.setText(m_NegativeText + " (" + (millisUntilFinished / 1000) + " Sek.)");
                    }

                    public void onFinish() {
                        ChaynsDialog.this.dismiss();
                        // A timeout triggers the negative click handler, so the caller's negative
                        // listener runs just as on a tap.
                        m_llChaynsDialogNegative.callOnClick();
                    }
                };


                m_negativeCountDown.start();
            }
        } else

        {
            m_llChaynsDialogNegative.setVisibility(View.GONE);
        }
        //endregion

        if (m_llChaynsDialogPositive.getVisibility() == View.GONE && m_llChaynsDialogNegative.getVisibility() == View.GONE)

        {
            // With no buttons at all, the container is hidden and the content gets 50 px of bottom
            // padding to replace the space the buttons took.
            RelativeLayout rlChaynsDialogContent = (RelativeLayout) findViewById(R.id.rlChaynsDialogContent);
            rlChaynsDialogContent.setPadding(0, 0, 0, 50);
            llChaynsDialogButtonContainer.setVisibility(View.GONE);
        }

        // Goes through super because this class overrides setOnShowListener to store the caller's
        // listener instead of installing it.
        super.setOnShowListener(new OnShowListener()

                               {
                                   @Override
                                   public void onShow(DialogInterface dialog) {
                                       if (m_llChaynsDialogNegative != null && m_llChaynsDialogPositive != null)
                                       {
                                           // Widths are only measured once the dialog is showing.
                                           // A width of 0 (for example a GONE button) skips
                                           // resizing. With a negative width of 200 and a positive
                                           // width of 300, the negative button is widened to 300.
                                           int buttonWidthNegative = m_llChaynsDialogNegative.getWidth();
                                           int buttonWidthPositive = m_llChaynsDialogPositive.getWidth();
                                           if (buttonWidthNegative != 0 && buttonWidthPositive != 0 && buttonWidthPositive > buttonWidthNegative) {
                                               LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) m_llChaynsDialogNegative.getLayoutParams();
                                               layoutParams.width = buttonWidthPositive;
                                               m_llChaynsDialogNegative.setLayoutParams(layoutParams);
                                           } else if (buttonWidthNegative != 0 && buttonWidthPositive != 0 && buttonWidthPositive < buttonWidthNegative && m_llChaynsDialogNegative.getVisibility() == View.VISIBLE) {
                                               LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) m_llChaynsDialogNegative.getLayoutParams();
                                               layoutParams.width = buttonWidthNegative;
                                               m_llChaynsDialogPositive.setLayoutParams(layoutParams);
                                           }
                                       }
                                       // The caller's listener is read at show time, so one set
                                       // after onCreate still runs.
                                       if (m_onShowListener != null)
                                       {
                                           m_onShowListener.onShow(dialog);
                                       }
                                   }
                               }

        );

        if (m_optionalContent != null)
        {
            // The extra view is added once, when onCreate runs. Android refuses a view that
            // already has a parent.
            RelativeLayout rlChaynsDialogOptionalContent = (RelativeLayout) findViewById(R.id.rlChaynsDialogOptionalContent);
            rlChaynsDialogOptionalContent.setVisibility(View.VISIBLE);
            rlChaynsDialogOptionalContent.addView(m_optionalContent);
        }
    }

    @Override
    public void dismiss() {
        // Cancelling the timers keeps a pending onFinish from clicking a button after the dialog
        // is already gone.
        super.dismiss();
        if (m_positiveCountDown != null)
        {
            m_positiveCountDown.cancel();
        }

        if (m_negativeCountDown != null)
        {
            m_negativeCountDown.cancel();
        }
    }

    public void setTitle(String title) {
        // A non-empty string set here takes precedence over any title resource id.
        m_title = title;
    }

    @Override
    public void setTitle(int titleId) {
        // Only stored. onCreate uses it only when it is positive and no non-empty string title is
        // set.
        m_titleID = titleId;
    }

    /**
     * The caller's listener runs after the dialog's own (set in onCreate).
     */
    @Override
    public void setOnShowListener(OnShowListener listener) {
        m_onShowListener = listener;
    }

    public void setMessage(String message) {
        m_message = message;
    }

    public void setMessage(int messageID) {
        // Used only when positive and no non-empty string message is set.
        m_messageID = messageID;
    }


    public void setPositiveButton(String text) {
        // Keeps any click listener set earlier. Only the two-argument overload replaces it.
        m_PositiveText = text;
    }

    public void setPositiveIcon(String icon) {
        m_PositiveIcon = icon;
    }

    public void setPositiveIconColor(String iconColor) {
        m_PositiveIconColor = iconColor;
    }

    public void setPositiveButton(String text, View.OnClickListener clickListener) {
        m_PositiveText = text;
        m_PositiveClickListener = clickListener;
    }

    public void setColorManager(ColorManager instance) {
        // Must be set before the dialog is created, because onCreate reads it only once.
        m_colorManager = instance;
    }

    protected ColorManager getColorManager() {
        return m_colorManager;
    }

    public void setNegativeButton(String text) {
        m_NegativeText = text;
    }

    public void setNegativeIcon(String icon) {
        m_NegativeIcon = icon;
    }

    public void setNegativeIconColor(String iconColor) {
        m_NegativeIconColor = iconColor;
    }

    public void setNegativeButton(String text, View.OnClickListener clickListener) {
        m_NegativeText = text;
        m_NegativeClickListener = clickListener;
    }

    public void setPositiveTextColor(int color) {
        m_positiveTextColor = color;
    }

    public void setNegativeTextColor(int color) {
        m_negativeTextColor = color;
    }

    public void setPositiveBackgroundColor(int color) {
        m_positiveBackgroundColor = color;
    }

    public void setNegativeBackgroundColor(int color) {
        m_negativeBackgroundColor = color;
    }

    public void setView(View _optionalView)
    {
        // Shown in the optional content area, which onCreate makes visible only when this is
        // non-null.
        m_optionalContent = _optionalView;
    }

    public LinearLayout getPositiveButton()
    {
        // Null until onCreate has run, since the view is looked up there.
        return m_llChaynsDialogPositive;
    }

    public LinearLayout getNegativeButton()
    {
        return m_llChaynsDialogNegative;
    }

    public void setPositiveCloseTime(int closeTime)
    {
        // Whole seconds. Any value above 0 starts a countdown when the dialog is created.
        m_positiveCloseTime = closeTime;
    }

    public void setNegativeCloseTime(int closeTime)
    {
        // Same rules as the positive close time, applied to the negative button.
        m_negativeCloseTime = closeTime;
    }
}
