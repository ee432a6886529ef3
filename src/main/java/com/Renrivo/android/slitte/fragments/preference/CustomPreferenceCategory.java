/*
 * A preference category header that recolors its title with the app's menu-active color. It can
 * also add a top margin to its text block and hide its summary. The constructors set the layout
 * resource and record three flags, and onBindView applies them to the views found by id.
 * onCreateView inflates preferences_category as the header view.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

public class CustomPreferenceCategory extends PreferenceCategory {


    /**
     * All false unless a boolean constructor sets them, giving a header with no added margin and a
     * visible summary.
     */
    boolean withoutSummary, withTopMargin, firstCat;
    View Custmv;
    TextView txtTitle, txtSum;

    public CustomPreferenceCategory(Context context) {
        super(context);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreferenceCategory(Context context, boolean _withoutSummary, boolean _withTopMargin) {
        super(context);
        setLayoutResource(R.layout.preferences_category);
        withoutSummary = _withoutSummary;
        withTopMargin = _withTopMargin;
    }

    public CustomPreferenceCategory(Context context, boolean _withoutSummary, boolean _withTopMargin, boolean _firstCat) {
        super(context);
        setLayoutResource(R.layout.preferences_category);
        withoutSummary = _withoutSummary;
        withTopMargin = _withTopMargin;
        firstCat = _firstCat;
    }

    @Override
    protected void onBindView(@NonNull View view) {
        super.onBindView(view);
        getContext();

        txtTitle = (TextView) view.findViewById(android.R.id.title);
        txtSum = (TextView) view.findViewById(android.R.id.summary);
        LinearLayout llTexts = (LinearLayout) view.findViewById(R.id.llTexts);

        // One params object serves both flags, so when withTopMargin and firstCat are both true
        // the second setMargins overwrites the first and the margin of firstCat wins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (withTopMargin) {
            layoutParams.setMargins(0, (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.preferences_cat_spacer),0,0);
            llTexts.setLayoutParams(layoutParams);
        }
        if (firstCat){
            layoutParams.setMargins(0, (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.preferences_left_right_margin),0,0);
            llTexts.setLayoutParams(layoutParams);
        }


        // The title takes the menu-active color in both light and dark mode, unlike checkbox rows,
        // which turn white in dark mode.
        txtTitle.setTextColor(ColorManager.getINSTANCE().getMenuActiveIcon());

        if (withoutSummary) {
            // The summary view is looked up by id and may be absent, so it is only hidden when
            // found.
            if (txtSum != null) {
                txtSum.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The same layout is set in the constructors, so the inflated view holds the llTexts
        // container that onBindView needs.
        Custmv = inflater.inflate(R.layout.preferences_category, parent, false);
        return Custmv;
    }


}
