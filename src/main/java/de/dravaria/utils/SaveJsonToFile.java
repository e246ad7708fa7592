/*
 * Caches JSON text in the app's cache directory, with one file per class, and reads it back. The
 * file name is the class's string form with spaces removed plus ".json". This lets writeData and
 * getJson for the same class use the same file, and each write replaces the earlier content. Both
 * writeData overloads behave the same and differ only in parameter order.
 */
package de.dravaria.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class SaveJsonToFile<T> {
    private Context mContext;

    public SaveJsonToFile(Context context) {
        mContext=context;
    }

    /**
     * Store the given json as a string in a '.json' file
     *
     * @return absolute path for the file
     */
    public String writeData(Class<?> aClass, String json) {
        File root;
        File file = null;
        try {

            String path = mContext.getCacheDir().getAbsolutePath();
            root = new File(path);
            root.mkdirs();
            // String.valueOf on a Class adds the "class " or "interface " prefix. For example,
            // de.dravaria.Foo becomes "classde.dravaria.Foo.json" once spaces are removed.
            String className = String.valueOf(aClass);
            String fileName = className.replace(" ", "");
            file = new File(root, fileName + ".json");
            if (!file.exists())
                file.createNewFile();
            // FileWriter with append false truncates the file, so only the latest JSON stays;
            // println adds a trailing line break.
            PrintWriter writer = new PrintWriter(new FileWriter(file, false));
            writer.println(json);
            writer.close();

        } catch (Exception e) {
            // Failures are only printed, and the path is still returned, so a returned path does
            // not show that the write succeeded.
            e.printStackTrace();
        }
        assert file != null;
        return file.getAbsolutePath();
    }

    /**
     * Same steps and result as the other writeData, with the arguments swapped.
     */
    public String writeData(String json, Class<?> aClass) {
        File root;
        File file = null;
        try {

            String path = mContext.getCacheDir().getAbsolutePath();
            root = new File(path);
            root.mkdirs();
            String className = String.valueOf(aClass);
            String fileName = className.replace(" ", "");
            file = new File(root, fileName + ".json");
            if (!file.exists())
                file.createNewFile();
            PrintWriter writer = new PrintWriter(new FileWriter(file, false));
            writer.println(json);
            writer.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        assert file != null;
        return file.getAbsolutePath();
    }


    /**
     * @return get string from file json
     */

    public String getJson(Class<?> aClass) {
        String path = mContext.getCacheDir().getAbsolutePath();
        File root = new File(path);
        root.mkdirs();
        try {
            String className = String.valueOf(aClass);
            String fileName = className.replace(" ", "");
            // Uses the same name rule as writeData, so this reads the file written for aClass.
            File file = new File(root, fileName + ".json");
            Log.d("getJson", file.getAbsolutePath());
            StringBuffer datax = new StringBuffer("");
            // A missing file throws FileNotFoundException, which is an IOException, so the method
            // returns null when nothing has been written for the class yet.
            FileInputStream fIn = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader buffreader = new BufferedReader(isr);

            String readString = buffreader.readLine() ;
            // Lines are joined without separators, so the line break from println is dropped and
            // multi-line JSON comes back as one line.
            while (readString != null) {
                datax.append(readString);
                readString = buffreader.readLine();
            }

            isr.close();
            return datax.toString();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
    }
}
