package com.Renrivo.android.slitte.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.Renrivo.android.helpers.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's files: the app folder (on the external files storage, which the camera and the apps a
 * picture is shared with can reach, else the internal one) with its image folders, and saving,
 * reading, renaming and deleting files there.
 */
public class FileManager {

    /**
     * The kinds of images the app keeps, each in its own folder under images/.
     */
    public enum eImageTypes {
        CameraPicture("cameratemp"), MyChaynsPushIcon("mychaynspush"), ShareImage("share"), SplashscreenImage("splashscreen"),
        SplashscreenBranding("splashscreen"), chaynsUserImage("user"), facebookProfileImage("user");

        private final String m_folder;

        eImageTypes(String _folder) {
            m_folder = _folder;
        }
    }

    public static String getAppPath(Context _context) {
        File dir = _context.getExternalFilesDir(null);
        return (dir != null ? dir : _context.getFilesDir()).getAbsolutePath();
    }

    /**
     * The path of the image _name of kind _type; its folder is made when missing.
     */
    public static String getImagePath(Context _context, eImageTypes _type, String _name) {
        File folder = new File(getAppPath(_context) + "/images/" + _type.m_folder);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Logger.e("folder not made: " + folder);
        }
        return new File(folder, _name).getAbsolutePath();
    }

    /**
     * A file path for the content at _uri: a file URI's own path, the media store's path of the
     * content, or else a copy of the content in the app folder (files/, under its display name).
     * Null when the content cannot be read.
     */
    public static String getPath(Context _context, Uri _uri) {
        if (_uri == null) {
            return null;
        }
        if ("file".equals(_uri.getScheme())) {
            return _uri.getPath();
        }
        String name = "upload";
        try (Cursor cursor = _context.getContentResolver().query(_uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = data >= 0 ? cursor.getString(data) : null;
                if (path != null && new File(path).isFile()) {
                    return path;
                }
                int displayName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (displayName >= 0 && cursor.getString(displayName) != null) {
                    name = new File(cursor.getString(displayName)).getName();
                }
            }
        } catch (RuntimeException ex) {
            Logger.e(ex);
        }
        File folder = new File(getAppPath(_context) + "/files");
        folder.mkdirs();
        String path = new File(folder, name).getAbsolutePath();
        try {
            return saveFile(path, _context.getContentResolver().openInputStream(_uri)) ? path : null;
        } catch (FileNotFoundException | SecurityException ex) {
            Logger.e(ex);
            return null;
        }
    }

    /**
     * Saves _bitmap as PNG (a path ending in .png) or JPEG; false when that fails.
     */
    public static boolean saveImage(String _path, Bitmap _bitmap) {
        if (_path == null || _bitmap == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(_path)) {
            boolean png = _path.toLowerCase().endsWith(".png");
            return _bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 90, out);
        } catch (IOException ex) {
            Logger.e(ex);
            return false;
        }
    }

    /**
     * Writes _in to the file _path and closes _in; false when that fails.
     */
    public static boolean saveFile(String _path, InputStream _in) {
        if (_path == null || _in == null) {
            return false;
        }
        try (InputStream in = _in; OutputStream out = new FileOutputStream(_path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException ex) {
            Logger.e(ex);
            return false;
        }
    }

    /**
     * Renames _from to _to, replacing a file there; false when that fails.
     */
    public static boolean renameFile(String _from, String _to) {
        File to = new File(_to);
        return (!to.exists() || to.delete()) && new File(_from).renameTo(to);
    }

    /**
     * The file's content, or null when it cannot be read.
     */
    public static InputStream getInputStream(String _path) {
        try {
            return new FileInputStream(_path);
        } catch (FileNotFoundException ex) {
            return null;
        }
    }

    /**
     * Deletes the file; false when it is not there or cannot be deleted.
     */
    public static boolean deleteFile(String _path) {
        return _path != null && new File(_path).delete();
    }
}
