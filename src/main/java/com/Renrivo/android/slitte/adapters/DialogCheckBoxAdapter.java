/*
 * Binds a list of title-plus-checkbox rows whose ticks are coupled, with item 0 acting as a master
 * for items 1 and 2. getView reuses or inflates a row, fills it from the item and tints the box.
 * When a listener is set, it also attaches a click handler that flips the item, applies the
 * coupling, reports each changed position through the listener and redraws the list. The tint is
 * chosen once at construction, so a later colour mode switch is not picked up by an existing
 * adapter.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.CompoundButtonCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IPushPreferenceChange;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.DialogCheckBox;

import java.util.List;

public class DialogCheckBoxAdapter extends ArrayAdapter<DialogCheckBox>
{
	List<DialogCheckBox>	m_allItems					= null;
	private SparseArray<View>	m_saAllItems;
	private IPushPreferenceChange	m_onChangeListener	= null;
	/**
	 * Defaults to the menu icon colour; the constructor replaces it with white in dark mode.
	 */
	private int						checkBoxTint		= ColorManager.getINSTANCE().getMenuActiveIcon();

	public DialogCheckBoxAdapter(Context context, int resourceid, List<DialogCheckBox> objects)
	{
		super(context, resourceid, objects);
		Logger.enter();
		m_allItems = objects;
		m_saAllItems = new SparseArray<View>();
		if (ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK)
		{
			checkBoxTint = Color.WHITE;
		}
	}

	public void setOnChangeListener(IPushPreferenceChange _listener)
	{
		m_onChangeListener = _listener;
	}

	@Override
	public View getView(final int _iPosition, View _vConvertView, ViewGroup _parent)
	{
		Logger.enter();
		View vListItem = null;
		ViewHolder holder;
		if (_vConvertView != null)
		{
			vListItem = _vConvertView;
			// The holder was stored as the view's tag at the end of an earlier getView call, so a
			// recycled row carries one.
			holder = (ViewHolder) vListItem.getTag();
		}
		else
		{
			vListItem = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_checkbox, null);
			holder = new ViewHolder();
		}
		// Views are looked up again on every bind, not only when the row is inflated.
		holder.tvTitle = (TextView) vListItem.findViewById(R.id.tvDialogTitle);
		holder.tvTitle.setTextColor(ColorManager.getINSTANCE().getBodyText());
		holder.cbActive = (CheckBox) vListItem.findViewById(R.id.cbDialogCheckBox);

		holder.tvTitle.setText(getItem(_iPosition).getTitle());
		holder.cbActive.setChecked(getItem(_iPosition).getActive());

		// Below API 21 CheckBox has no setButtonTintList, so the support helper applies the tint
		// instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{


			CompoundButtonCompat.setButtonTintList(holder.cbActive,
					ColorStateList.valueOf(checkBoxTint));
		}
		else
		{
			holder.cbActive.setButtonTintList(ColorStateList.valueOf(checkBoxTint));
		}



		// A row gets a click handler only when a listener is present; without one, a click changes
		// the checkbox view but not the item.
		if (m_onChangeListener != null)
		{
			holder.cbActive.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					// _iPosition is final so the handler captures the position this row was bound
					// for.
					getItem(_iPosition).setActive(!getItem(_iPosition).getActive());

					// Unticking item 0 clears items 1 and 2, so the list needs at least three
					// items. Both callbacks send false, since both items were just cleared.
					if (_iPosition == 0 && !getItem(0).getActive())
					{

						getItem(1).setActive(false);
						m_onChangeListener.callback(1, getItem(1).getActive());
						getItem(2).setActive(false);
						m_onChangeListener.callback(2, getItem(1).getActive());
					}
					else if (_iPosition != 0 && getItem(_iPosition).getActive())
					{
						/**
						 * Wenn Item 0 nicht gesetzt ist, darf man Item 1 oder 2 setzen
						 * Wenn man 1 oder 2 setzt, muss man 0 automatisch setzen
						 */
						getItem(0).setActive(true);
						// Ticking item 1 or 2 forces item 0 on and reports that before the clicked
						// item's own callback.
						m_onChangeListener.callback(0, getItem(0).getActive());
					}

					// Sent last, so the listener sees dependent positions first; for example,
					// ticking item 2 yields callback(0, true) and then callback(2, true).
					m_onChangeListener.callback(_iPosition, getItem(_iPosition).getActive());

					// Redraws every row so the coupled checkboxes show their new states.
					notifyDataSetChanged();
				}
			});
		}

		vListItem.setTag(holder);
		// Keeps the latest view bound for each position; a later bind of the same position
		// replaces it.
		m_saAllItems.put(_iPosition, vListItem);
		return (vListItem);
	}

	private class ViewHolder
	{
		TextView	tvTitle;
		CheckBox	cbActive;
	}
}
