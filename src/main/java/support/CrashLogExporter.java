/*
 * Shares the crash logs by content URI rather than by file path. export lists the crash folder and
 * builds one URI per file under the crashlogs authority. The Provider maps each URI's last segment
 * back to that folder to answer opens and size queries. The authority in export must match the one
 * the Provider is declared with, or the receiving app cannot open the files.
 */
package support;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/** Hands the crash logs of the app's crash folder to the share sheet. */
public class CrashLogExporter {

    public static void export(Activity activity) {
        File[] files = folder(activity).listFiles();
        // listFiles gives null when the folder does not exist, so a missing folder and an empty
        // one both end at the toast.
        if (files == null || files.length == 0) {
            Toast.makeText(activity, "暂无崩溃日志", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            // Only the file name goes into the URI; Provider.file resolves it against the same
            // folder.
            uris.add(Uri.parse("content://com.teraip.enb.crashlogs/" + file.getName()));
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, "导出崩溃日志"));
    }

    static File folder(Context context) {
        return new File(context.getFilesDir(), "crash");
    }

    /** Serves the crash folder's files, read only, to the apps the share sheet grants them to
     *  (not exported; declared in the manifest). */
    public static class Provider extends ContentProvider {

        private File file(Uri uri) {
            return new File(folder(getContext()), uri.getLastPathSegment());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Always opened read only, whatever mode the caller asks for.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the projection and returns both columns, name first and size second; for a
            // 4-byte file the size is 4, and a missing file gives 0 from File.length.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), file(uri).length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }
}
