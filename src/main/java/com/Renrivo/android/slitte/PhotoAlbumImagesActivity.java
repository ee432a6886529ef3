package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.Renrivo.android.slidernine.Image;
import com.Renrivo.android.slidernine.SliderNine;
import com.Renrivo.android.slitte.data.model.Album;
import com.squareup.picasso.Picasso;

/**
 * Shows the pictures of an album (INTENT_EXTRA_ALBUM_DATA) as a grid; a tap opens the picture
 * viewer at that picture.
 */
public class PhotoAlbumImagesActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Album album = (Album) getIntent().getSerializableExtra("INTENT_EXTRA_ALBUM_DATA");
		if (album == null) {
			finish();
			return;
		}
		setTitle(album.getName());
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new ArrayAdapter<String>(this, 0, album.getImageUrls()) {
			@Override
			public View getView(int _position, View _convertView, ViewGroup _parent) {
				ImageView imageView = _convertView instanceof ImageView ? (ImageView) _convertView : new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _parent.getWidth() / 3));
				Picasso.with(getContext()).load(getItem(_position)).into(imageView);
				return imageView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
				SliderNine sliderNine = SliderNine.Builder.build();
				for (String url : album.getImageUrls()) {
					sliderNine.add(new Image(url));
				}
				sliderNine.setStartPosition(_position);
				sliderNine.start(PhotoAlbumImagesActivity.this);
			}
		});
		setContentView(grid);
	}
}
