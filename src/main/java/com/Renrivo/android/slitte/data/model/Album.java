package com.Renrivo.android.slitte.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A photo album of the site: its id, name and the URLs of its pictures.
 */
public class Album implements Serializable {

	private long id;
	private String name;
	private String description;
	private ArrayList<String> imageUrls = new ArrayList<>();

	public Album(long _id, String _name, String _description, ArrayList<String> _imageUrls) {
		id = _id;
		name = _name;
		description = _description;
		if (_imageUrls != null) {
			imageUrls = _imageUrls;
		}
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}
}
