/*
 * Returns the folder under CFP on external storage for a file type, named by the lowercase enum
 * name: SHARING gives CFP/sharing.
 */
package com.welmevan.cyanideandhappiness.model;

import android.os.Environment;

import java.io.File;

/**
 * Folders on external storage where the app writes its files.
 */
public class AppFileManager {

    public enum FileType {SHARING}

    public static File getFolder(FileType type) {
        File folder = new File(Environment.getExternalStorageDirectory(), "CFP/" + type.name().toLowerCase());
        folder.mkdirs();
        return folder;
    }
}
