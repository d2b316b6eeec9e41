// Stand-in for the device's media store (authority "media"): Android hands the camera's file:// output
// to MediaStore.scanFile for apps that target an old SDK; this answers with the file's own Uri.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class MediaProvider extends ContentProvider {
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle salida = new Bundle();
        salida.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return salida;
    }

    @Override
    public boolean onCreate() { return true; }
    @Override
    public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    @Override
    public String getType(Uri uri) { return null; }
    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override
    public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override
    public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
