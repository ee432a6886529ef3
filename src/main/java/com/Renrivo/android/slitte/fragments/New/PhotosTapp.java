package com.Renrivo.android.slitte.fragments.New;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.util.ArrayList;

/**
 * The site's photo albums as a list; a tap shows the album's pictures.
 */
public class PhotosTapp extends BaseListFragment {

	private ArrayList<Album> m_albums = new ArrayList<>();

	/** Lists the albums saved now. */
	public void initFragment() {
		if (getActivity() == null) {
			return;
		}
		m_albums = DBAlbumsManager.getInstance().getAlbums();
		ArrayList<String> names = new ArrayList<>();
		for (Album album : m_albums) {
			names.add(album.getName());
		}
		setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onListItemClick(ListView _list, View _view, int _position, long _id) {
		EventBus.getInstance().post(new OnSelectAlbumEvent(String.valueOf(m_albums.get(_position).getId())));
	}
}
