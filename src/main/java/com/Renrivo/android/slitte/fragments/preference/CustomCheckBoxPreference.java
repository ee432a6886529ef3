/*
 * A checkbox preference row whose look is set on each bind from a few layout flags and from the
 * app's current color mode. The boolean constructors set the layout resource and record the flags.
 * onCreateView inflates the row, and onBindView then finds its title, summary, checkbox and ivMore
 * views. It recolors the text and checkbox tint, and hides or swaps the checkbox according to the
 * flags. The flags are fixed at construction, so every rebind gives the same result.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.support.annotation.NonNull;
import android.support.v4.widget.CompoundButtonCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

public class CustomCheckBoxPreference extends CheckBoxPreference {

    private View Custmv;
    private TextView txtTitle, txtSum;
    private CheckBox checkBox;
    private ImageView ivMore;
    /**
     * These flags are set only by the boolean constructors; a preference built from XML attributes
     * leaves them all false and shows a plain checkbox row.
     */
    private boolean withoutCheckbox, withMore, lastItem, fullWidth;

    public CustomCheckBoxPreference(Context context) {
        super(context);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing true for _withoutCheckbox hides the box but keeps its space, and _lastItem clears
     * the row container's background when bound.
     */
    public CustomCheckBoxPreference(Context context, boolean _withoutCheckbox, boolean _lastItem) {
        super(context);
        setLayoutResource(R.layout.custompreference_layout);
        withoutCheckbox = _withoutCheckbox;
        lastItem = _lastItem;
    }

    /**
     * _fullWidth is checked before _withoutCheckbox in onBindView, so (ctx, true, true, false)
     * removes the checkbox entirely instead of leaving a blank gap.
     */
    public CustomCheckBoxPreference(Context context, boolean _withoutCheckbox, boolean _fullWidth, boolean _lastItem) {
        super(context);
        setLayoutResource(R.layout.custompreference_layout);
        withoutCheckbox = _withoutCheckbox;
        fullWidth = _fullWidth;
        lastItem = _lastItem;
    }

    /**
     * Replaces the checkbox with the ivMore image when withMore is true.
     */
    public CustomCheckBoxPreference(Context context, boolean _withMore) {
        super(context);
        setLayoutResource(R.layout.custompreference_layout);
        withMore = _withMore;
    }


    @Override
    protected void onBindView(@NonNull View view) {
        super.onBindView(view);
        getContext();

        txtTitle = (TextView) view.findViewById(android.R.id.title);
        txtSum = (TextView) view.findViewById(android.R.id.summary);
        checkBox = (CheckBox) view.findViewById(android.R.id.checkbox);

        ivMore = (ImageView) view.findViewById(R.id.ivMore);


        // Only the last row drops the background that the layout gives the sos container.
        if (lastItem) {
            LinearLayout sos = (LinearLayout) view.findViewById(R.id.sos);
            sos.setBackground(null);
        }

        int txtTitleColor;
        // Light mode uses black titles, the grey resource for summaries and the menu-active color
        // for the tint; dark mode overrides all three with white.
        int grey = SlitteApp.getAppContext().getResources().getColor(R.color.grey);
        int matTintColor = ColorManager.getINSTANCE().getMenuActiveIcon();
        if (ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK) {
            txtTitleColor = Color.WHITE;
            matTintColor = Color.WHITE;
            grey = Color.WHITE;

        } else {
            txtTitleColor = Color.BLACK;
        }

        txtTitle.setTextColor(txtTitleColor);
        txtSum.setTextColor(grey);

        // CompoundButton.setButtonTintList exists only from API 21, so older devices go through
        // the support-library helper.
        if (Build.VERSION.SDK_INT < 21) {
            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(matTintColor));
        } else {
            checkBox.setButtonTintList(ColorStateList.valueOf(matTintColor));
        }

        // GONE frees the checkbox's space while INVISIBLE keeps it, so text in withoutCheckbox
        // rows stays aligned with rows that show a box.
        if (fullWidth) {
            checkBox.setVisibility(View.GONE);
        } else if (withoutCheckbox) {
            checkBox.setVisibility(View.INVISIBLE);
        }
        // Tested separately from the branch above, so withMore always ends with the checkbox gone
        // and ivMore shown.
        if (withMore) {
            checkBox.setVisibility(View.GONE);
            ivMore.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The returned view always comes from checkboxpreference_layout, so that layout must contain
     * the ids onBindView looks up.
     */
    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Custmv = inflater.inflate(R.layout.checkboxpreference_layout, parent, false);
        return Custmv;
    }


}
