package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Album;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The site's photo albums in the app's database (table albums: id, name and the album as JSON),
 * found by id or by name.
 */
public class DBAlbumsManager extends SQLiteOpenHelper {

	private static DBAlbumsManager INSTANCE;

	private DBAlbumsManager() {
		super(SlitteApp.getAppContext(false), "albums.db", null, 1);
	}

	public static synchronized DBAlbumsManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DBAlbumsManager();
		}
		return INSTANCE;
	}

	@Override
	public void onCreate(SQLiteDatabase _db) {
		_db.execSQL("CREATE TABLE albums (id INTEGER PRIMARY KEY, name TEXT, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
		_db.execSQL("DROP TABLE IF EXISTS albums");
		onCreate(_db);
	}

	/** Saves the album, replacing the one with its id. */
	public void saveAlbum(Album _album) {
		ContentValues values = new ContentValues();
		values.put("id", _album.getId());
		values.put("name", _album.getName());
		values.put("json", new Gson().toJson(_album));
		getWritableDatabase().insertWithOnConflict("albums", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** All albums, by name. */
	public ArrayList<Album> getAlbums() {
		ArrayList<Album> retval = new ArrayList<>();
		Cursor cursor = getReadableDatabase().query("albums", new String[]{"json"}, null, null, null, null, "name");
		try {
			while (cursor.moveToNext()) {
				retval.add(new Gson().fromJson(cursor.getString(0), Album.class));
			}
		} finally {
			cursor.close();
		}
		return retval;
	}

	public Album getAlbum(long _id) {
		return query("id = ?", String.valueOf(_id));
	}

	/** The album with this name (case ignored). */
	public Album getAlbum(String _name) {
		return query("name = ? COLLATE NOCASE", _name);
	}

	private Album query(String _where, String _arg) {
		Cursor cursor = getReadableDatabase().query("albums", new String[]{"json"}, _where, new String[]{_arg}, null, null, null);
		try {
			return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), Album.class) : null;
		} finally {
			cursor.close();
		}
	}
}
