/*
 * Renders push-setting rows with a title, an optional summary and a checkbox image that can show
 * checked, unchecked or partly checked. getView reuses or inflates a row, then picks the title
 * colour and checkbox from the item's enabled flag and its sound and vibrate settings. It applies
 * the colour mode last, which overrides the earlier text colours in dark mode. The text area's
 * inflated background is kept in the holder so that only the last row is drawn without it.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.ThreeStateCheckBoxPreference;

import java.util.List;

public class PreferenceAdapter extends ArrayAdapter<ThreeStateCheckBoxPreference>
{
	List<ThreeStateCheckBoxPreference>	m_allPreferences	= null;
	private SparseArray<View>			m_saAllPreferences;

	public PreferenceAdapter(Context context, int _iTextViewResourceId, List<ThreeStateCheckBoxPreference> objects)
	{
		super(context, _iTextViewResourceId, objects);
		Logger.enter();
		m_allPreferences = objects;
		m_saAllPreferences = new SparseArray<View>();
	}

	@Override
	public View getView(int _iPosition, View _vConvertView, ViewGroup _parent)
	{
		Logger.enter();
		View vListItem = null;
		ViewHolder holder;
		if (_vConvertView != null)
		{
			vListItem = _vConvertView;
			holder = (ViewHolder) vListItem.getTag();
		}
		else
		{
			vListItem = LayoutInflater.from(getContext()).inflate(R.layout.item_checkboxpreference_pushsetting, null);
			holder = new ViewHolder();
			holder.llTexts = (LinearLayout) vListItem.findViewById(R.id.llTexts);
			// Captured once per inflated row, before any null background is set, so it can be
			// restored when the row is recycled for a position other than the last.
			holder.dTextsBackground = holder.llTexts.getBackground();
		}

		holder.tvTitle = (TextView) vListItem.findViewById(R.id.tvtitle);
		holder.tvSummary = (TextView) vListItem.findViewById(R.id.tvsummary);
		holder.cbCheckBox = (ImageView) vListItem.findViewById(R.id.checkbox_checked);
		// Cleared so a recycled row shows no stale checkbox image before the new one is chosen.
		holder.cbCheckBox.setImageDrawable(null);

		if (!getItem(_iPosition).isEnabled())
		{
			holder.tvTitle.setTextColor(SlitteApp.getAppContext().getResources().getColor(R.color.text_color_grey));


			// For a disabled item the image depends only on sound and vibrate: both off gives the
			// hint box, and either one on gives the tristate box.
			if (getItem(_iPosition).getActiveSound() == false && getItem(_iPosition).getActiveVibrate() == false)
			{
				holder.cbCheckBox.setImageDrawable(SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_normal_hint));
			}
			else
			{
				holder.cbCheckBox.setImageDrawable(SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_tristate));
			}
		}
		else
		{
			holder.tvTitle.setTextColor(SlitteApp.getAppContext().getResources().getColor(R.color.text_color_dark));
			// Enabled items use the item's own drawable, which is chosen from all its flags and
			// already tinted.
			holder.cbCheckBox.setImageDrawable(getItem(_iPosition).getDrawable());

		}

		holder.tvTitle.setText(getItem(_iPosition).getTitle());

		// An empty or null summary hides the view; a row with a summary shows it again.
		if (getItem(_iPosition).getSummary() != null && !TextUtils.isEmpty(getItem(_iPosition).getSummary()))
		{
			holder.tvSummary.setText(getItem(_iPosition).getSummary());
			holder.tvSummary.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.tvSummary.setVisibility(View.GONE);
		}

		// Runs after the enabled/disabled colours above, so in dark mode every title is white
		// whatever the item's state; in light mode only the summary colour is set here.
		if (ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK)
		{
			holder.tvTitle.setTextColor(Color.WHITE);
			holder.tvSummary.setTextColor(Color.WHITE);

		}
		else
		{
			holder.tvSummary.setTextColor(Color.GRAY);
		}

		// für das letzte item darf kein weißer Felsen unterm LInearLayout seien!
		if (_iPosition == m_allPreferences.size() - 1)
		{
			holder.llTexts = (LinearLayout) vListItem.findViewById(R.id.llTexts);
			holder.llTexts.setBackground(null);
		}
		else
		{
			holder.llTexts.setBackground(holder.dTextsBackground);
		}

		vListItem.setTag(holder);
		// Stores the last view bound for each position.
		m_saAllPreferences.put(_iPosition, vListItem);
		return (vListItem);
	}

	private class ViewHolder
	{
		LinearLayout	llTexts;
		Drawable		dTextsBackground;
		TextView		tvTitle;
		TextView		tvSummary;
		ImageView			cbCheckBox;

	}

}
