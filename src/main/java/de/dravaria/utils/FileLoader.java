package de.dravaria.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads an image from a URL into a temporary file and hands its path to the listener on the
 * main thread. A failed download is printed and the listener is not called.
 */
public class FileLoader {

    public void loadImage(final ImageLoadListener listener, final String url) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    File file = File.createTempFile("image", ".jpg");
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    return file.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String path) {
                if (path != null) {
                    listener.onImageLoaded(path);
                }
            }
        }.execute();
    }

    public interface ImageLoadListener {
        void onImageLoaded(String path);
    }
}
