package com.Renrivo.android.slitte.fragments.New;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Xml;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * An RSS tapp: the titles of the feed at the tapp's URL; a tap opens the entry's link.
 */
public class RSSTapp extends BaseListFragment {

	private final ArrayList<String> m_links = new ArrayList<>();

	/** Loads the feed anew. */
	public void initFragment() {
		final Tab tab = getArguments() != null ? (Tab) getArguments().getParcelable("TAB_ARGS_PARCEL") : null;
		if (tab == null || tab.getUrl() == null) {
			return;
		}
		new AsyncTask<Void, Void, ArrayList<String[]>>() {
			@Override
			protected ArrayList<String[]> doInBackground(Void... _voids) {
				ArrayList<String[]> items = new ArrayList<>();
				try {
					InputStream in = new URL(tab.getUrl()).openStream();
					try {
						XmlPullParser parser = Xml.newPullParser();
						parser.setInput(in, null);
						String[] item = null;
						for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
							if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
								item = new String[2];
							} else if (event == XmlPullParser.START_TAG && item != null && ("title".equals(parser.getName()) || "link".equals(parser.getName()))) {
								item["title".equals(parser.getName()) ? 0 : 1] = parser.nextText();
							} else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
								items.add(item);
								item = null;
							}
						}
					} finally {
						in.close();
					}
				} catch (Exception e) {
					Logger.e(e);
				}
				return items;
			}

			@Override
			protected void onPostExecute(ArrayList<String[]> _items) {
				if (getActivity() == null) {
					return;
				}
				ArrayList<String> titles = new ArrayList<>();
				m_links.clear();
				for (String[] item : _items) {
					titles.add(item[0]);
					m_links.add(item[1]);
				}
				setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
			}
		}.execute();
	}

	@Override
	public void onListItemClick(ListView _list, View _view, int _position, long _id) {
		if (m_links.get(_position) != null) {
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra(BaseFragmentActivity.INTENT_EXTRA_URL_EXTERN, m_links.get(_position));
			intent.putExtra(BaseFragmentActivity.INTENT_EXTRA_TITLE, (String) _list.getItemAtPosition(_position));
			startActivity(intent);
		}
	}
}
