// Stand-in for the phone's media store (MediaStore's provider): lists the audio files of the phone's Music folder and
// of the app's Robot folder, each a minute long, and scans a file it is asked to (Android asks before the camera
// writes to a file). The console (StandinHost) and AudioJobsTest put it over MediaStore.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The media store: every file under ext/Music and ext/Robot, each a minute long. */
public class MediaStoreProvider extends ContentProvider {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The uri, selection, its arguments and sort order are ignored, unlike the real media
        // store, which filters and sorts by them; every file is listed.
        MatrixCursor cursor = new MatrixCursor(projection);
        List<File> files = new ArrayList<>();
        collect(new File(Environment.getExternalStorageDirectory(), "Music"), files);
        collect(new File(Environment.getExternalStorageDirectory(), "Robot"), files);
        for (File f : files) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Audio.Media.DATA: row[i] = f.getPath(); break;
                    case MediaStore.Audio.Media.TITLE: row[i] = f.getName(); break;
                    case MediaStore.Audio.Media.DURATION: row[i] = 60000; break;
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void collect(File dir, List<File> files) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.isDirectory()) collect(f, files);
            else files.add(f);
        }
    }

    /** MediaStore.scanFile: the scanned file's uri, under Intent.EXTRA_STREAM. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
