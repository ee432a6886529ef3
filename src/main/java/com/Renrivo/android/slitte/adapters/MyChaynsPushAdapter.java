/*
 * Shows one row per site push option, with the site's title, an icon loaded from a cached image
 * file and a checkbox image reflecting whether the option is enabled. getView reuses a row's
 * ViewHolder or inflates a new one, clears the images left by an earlier binding, then fills the
 * row from the item at that position. The text area's original background is captured only when a
 * row is inflated. Recycled rows can therefore restore it after the last row has had it removed.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.MyChaynsPushCheckBox;

import java.io.File;
import java.util.List;

public class MyChaynsPushAdapter extends ArrayAdapter<MyChaynsPushCheckBox>
{
	List<MyChaynsPushCheckBox>	m_allPreferences	= null;
	private SparseArray<View>	m_saAllPreferences;

	public MyChaynsPushAdapter(Context context, int _iTextViewResourceId, List<MyChaynsPushCheckBox> objects)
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
			vListItem = LayoutInflater.from(getContext()).inflate(R.layout.item_checkboxpreference_sitessetting, null);
			holder = new ViewHolder();
			// Read straight after inflation, so dTextsBackground holds the layout's own background
			// and never the null set for the last row.
			holder.llTexts = (LinearLayout) vListItem.findViewById(R.id.llTexts);
			holder.dTextsBackground = holder.llTexts.getBackground();
		}

		holder.llmyChaynsPush = (LinearLayout) vListItem.findViewById(R.id.llMyChaynsPush);
		holder.tvTitle = (TextView) vListItem.findViewById(R.id.tvtitle);
		holder.ivSiteIcon = (ImageView) vListItem.findViewById(R.id.site_icon);
		// Cleared first so a recycled row keeps no icon from its previous site when this site has
		// no image file.
		holder.ivSiteIcon.setImageDrawable(null);
		holder.cbCheckBox = (ImageView) vListItem.findViewById(R.id.checkbox_checked);
		holder.cbCheckBox.setImageDrawable(null);

		if (!getItem(_iPosition).isEnabled())
		{
			// Disabled options get grey title text; enabled ones get dark text.
			holder.tvTitle.setTextColor(SlitteApp.getAppContext().getResources().getColor(R.color.text_color_grey));
		}
		else
		{
			holder.tvTitle.setTextColor(SlitteApp.getAppContext().getResources().getColor(R.color.text_color_dark));

		}

		// The item supplies the checked image when it is enabled and the unchecked image
		// otherwise.
		holder.cbCheckBox.setImageDrawable(getItem(_iPosition).getDrawable());

		// The icon path comes from FileManager for this site ID, and the image is decoded from
		// disk on every bind.
		File siteIcon = new File(FileManager.getImagePath(SlitteApp.getAppContext(),
				FileManager.eImageTypes.MyChaynsPushIcon, getItem(_iPosition).getSiteID()));

		// If no cached file exists, the icon view stays empty.
		if (siteIcon.exists())
		{
			Drawable d = Drawable.createFromPath(siteIcon.getAbsolutePath());
			holder.ivSiteIcon.setImageDrawable(d);
		}

		holder.tvTitle.setText(getItem(_iPosition).getTitle());


		vListItem.setTag(holder);
		m_saAllPreferences.put(_iPosition, vListItem);
		// Also enables or disables the checkbox image view to match the item.
		holder.cbCheckBox.setEnabled(getItem(_iPosition).isEnabled());

		// Only the last row has its text background removed; other rows get their original
		// background back.
		if (_iPosition == m_allPreferences.size() - 1)
		{
			holder.llTexts = (LinearLayout) vListItem.findViewById(R.id.llTexts);
			holder.llTexts.setBackground(null);
		}
		else
		{
			holder.llTexts.setBackground(holder.dTextsBackground);
		}
		return (vListItem);
	}

	private class ViewHolder
	{
		LinearLayout	llTexts;
		Drawable		dTextsBackground;
		TextView		tvTitle;
		ImageView		ivSiteIcon;
		ImageView		cbCheckBox;
		LinearLayout	llmyChaynsPush;

	}
}
