package com.wellaren.libhaitapangolinutisdk.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

public class JsonManager {
    private static final String TAG = "JSON_MANAGER";

    /**
     * Method to save data into file
     *
     * @param context  Context
     * @param fileName File Name
     * @param key      Key of save location
     * @param data     Data to save
     */
    public static boolean saveData(final Context context, final String fileName, final String key, final String data) {
        // Writes data to <key dir>/fileName, replacing any earlier content, and returns false on
        // IOException. getDir creates the app-private directory if it is missing. Note the
        // argument order (fileName before key) is the reverse of getData.
        try {
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir(key, Context.MODE_PRIVATE);
            String path = directory.getAbsolutePath();

            try (FileWriter file = new FileWriter(path + "/" + fileName)) {
                file.write(data);
                file.flush();
            }
            Log.d(TAG, "save path: " + directory.getAbsolutePath() + "/" + fileName);
            return true;

        } catch (IOException e) {
            Log.d(TAG, "Error in Writing: " + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Method to get data from file
     *
     * @param context  Context
     * @param key      key which is used to save data
     * @param fileName FileName
     * @return data string of file
     */
    public static String getData(final Context context, final String key, final String fileName) {
        // Never returns null: a missing file or a read error both yield "{}", so callers can
        // always parse the result as an empty JSON object.
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(key, Context.MODE_PRIVATE);
        String path = directory.getAbsolutePath();

        File file = new File(path + "/" + fileName);
        if (!file.exists()) {
            return "{}";
        }

        try {
            byte[] buffer;
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                int fileLength = fileInputStream.available();
                buffer = new byte[fileLength];
                //noinspection ResultOfMethodCallIgnored
                fileInputStream.read(buffer);
            }
            Log.d(TAG, "get path: " + directory.getAbsolutePath() + "/" + fileName);
            // Decodes with the platform default charset, the same one FileWriter used in saveData.
            return new String(buffer);

        } catch (IOException e) {
            Log.e(TAG, "Error in Reading: " + e.getLocalizedMessage());
            return "{}";
        }
    }
}
