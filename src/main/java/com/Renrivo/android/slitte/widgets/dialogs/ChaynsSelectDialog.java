package com.Renrivo.android.slitte.widgets.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.IValueCallback;
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.SelectDialogCallback;
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A ChaynsDialog with a list to choose from, above it an optional quickfinder (a search field that
 * filters the list by the shown value) and a wait cursor. Single select: a tap on an entry chooses
 * it and closes the dialog as the positive button does. Multiselect: a tap toggles the entry, and a
 * button closes the dialog. The callback gets the button (positive 1, negative 0, cancel -1) and the
 * entries selected then, once.
 */
public class ChaynsSelectDialog extends ChaynsDialog {

    private final ArrayList<ChaynsSelectDialogListItem> m_items = new ArrayList<>();
    private final ArrayList<ChaynsSelectDialogListItem> m_shownItems = new ArrayList<>();
    private final EditText m_etQuickfinder;
    private final ProgressBar m_pbWaitCursor;
    private final ItemAdapter m_adapter = new ItemAdapter();
    private boolean m_multiSelect;
    private boolean m_answered;
    private IValueCallback<SelectDialogCallback> m_callback;

    public ChaynsSelectDialog(Context context) {
        super(context);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        m_etQuickfinder = new EditText(context);
        m_etQuickfinder.setSingleLine(true);
        m_etQuickfinder.setVisibility(View.GONE);
        m_etQuickfinder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter();
            }
        });
        content.addView(m_etQuickfinder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        m_pbWaitCursor = new ProgressBar(context);
        m_pbWaitCursor.setIndeterminate(true);
        m_pbWaitCursor.setVisibility(View.GONE);
        LinearLayout.LayoutParams waitCursorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        waitCursorParams.gravity = Gravity.CENTER_HORIZONTAL;
        content.addView(m_pbWaitCursor, waitCursorParams);

        ListView lvItems = new ListView(context);
        lvItems.setAdapter(m_adapter);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(m_shownItems.get(position));
            }
        });
        content.addView(lvItems, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setView(content);

        m_PositiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(ChaynsDialog.BUTTON_POSITIVE);
            }
        };
        m_NegativeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(ChaynsDialog.BUTTON_NEGATIVE);
            }
        };
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                answer(ChaynsDialog.BUTTON_CANCEL);
            }
        });
    }

    public void setCallback(IValueCallback<SelectDialogCallback> _callback) {
        m_callback = _callback;
    }

    public void setMultiSelect(boolean _multiSelect) {
        m_multiSelect = _multiSelect;
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the entries; null leaves the list empty.
     */
    public void setListItems(ArrayList<ChaynsSelectDialogListItem> _items) {
        m_items.clear();
        addListItems(_items);
    }

    /**
     * Appends entries (also while the dialog shows) and ends the wait cursor.
     */
    public void addListItems(ArrayList<ChaynsSelectDialogListItem> _items) {
        if (_items != null) {
            m_items.addAll(_items);
        }
        m_pbWaitCursor.setVisibility(View.GONE);
        filter();
    }

    public void setQuickfinder(boolean _show, String _placeholder) {
        m_etQuickfinder.setVisibility(_show ? View.VISIBLE : View.GONE);
        m_etQuickfinder.setHint(_placeholder);
    }

    public void setShowWaitCursor(boolean _show, int _color) {
        m_pbWaitCursor.setVisibility(_show ? View.VISIBLE : View.GONE);
        if (m_pbWaitCursor.getIndeterminateDrawable() != null) {
            m_pbWaitCursor.getIndeterminateDrawable().setColorFilter(_color, PorterDuff.Mode.SRC_IN);
        }
    }

    private void onItemClicked(ChaynsSelectDialogListItem _item) {
        if (m_multiSelect) {
            _item.setSelected(!_item.isSelected());
            m_adapter.notifyDataSetChanged();
        } else {
            for (ChaynsSelectDialogListItem item : m_items) {
                item.setSelected(item == _item);
            }
            dismiss();
            answer(ChaynsDialog.BUTTON_POSITIVE);
        }
    }

    private void filter() {
        String query = m_etQuickfinder.getText().toString().trim().toLowerCase(Locale.ROOT);
        m_shownItems.clear();
        for (ChaynsSelectDialogListItem item : m_items) {
            if (query.isEmpty() || (item.getValue() != null && item.getValue().toLowerCase(Locale.ROOT).contains(query))) {
                m_shownItems.add(item);
            }
        }
        m_adapter.notifyDataSetChanged();
    }

    private void answer(int _buttonType) {
        if (m_answered) {
            return;
        }
        m_answered = true;
        ArrayList<ChaynsSelectDialogListItem> selection = new ArrayList<>();
        for (ChaynsSelectDialogListItem item : m_items) {
            if (item.isSelected()) {
                selection.add(item);
            }
        }
        if (m_callback != null) {
            m_callback.callback(new SelectDialogCallback(_buttonType, selection));
        }
    }

    /**
     * One row per shown entry: a check box (multiselect), the icon (an icon name as glyph, else an
     * image loaded from the URL) and the value.
     */
    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_shownItems.size();
        }

        @Override
        public Object getItem(int position) {
            return m_shownItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            ChaynsSelectDialogListItem item = m_shownItems.get(position);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources().getDisplayMetrics());

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight(size + size / 2);

            if (m_multiSelect) {
                CheckBox cbSelected = new CheckBox(context);
                cbSelected.setChecked(item.isSelected());
                cbSelected.setClickable(false);
                cbSelected.setFocusable(false);
                row.addView(cbSelected);
            }

            String icon = item.getIconURL();
            if (!TextUtils.isEmpty(icon) && IconManager.getINSTANCE().isIcon(icon)) {
                IconTextView itvIcon = new IconTextView(context);
                itvIcon.setText(IconManager.getINSTANCE().getFontAwesomeIcon(icon));
                itvIcon.setGravity(Gravity.CENTER);
                int color = getColorManager() != null ? getColorManager().getDialogListIcon() : Color.DKGRAY;
                try {
                    color = item.getIconColor() != null ? Color.parseColor(item.getIconColor()) : color;
                } catch (IllegalArgumentException ex) {
                    // not a colour: the list's icon colour stays
                }
                itvIcon.setTextColor(color);
                row.addView(itvIcon, new LinearLayout.LayoutParams(size, size));
            } else if (!TextUtils.isEmpty(icon)) {
                ImageView ivIcon = new ImageView(context);
                ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Picasso.with(context).load(icon).into(ivIcon);
                row.addView(ivIcon, new LinearLayout.LayoutParams(size, size));
            }

            TextView tvValue = new TextView(context);
            tvValue.setText(item.getValue());
            tvValue.setPadding(size / 4, 0, 0, 0);
            if (getColorManager() != null) {
                tvValue.setTextColor(getColorManager().getBodyText());
            }
            row.addView(tvValue);
            return row;
        }
    }
}
