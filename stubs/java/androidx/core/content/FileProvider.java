// Stand-in for AndroidX core's FileProvider (served only as an AAR): a file's content URI is made
// from the provider's paths resource (meta-data android.support.FILE_PROVIDER_PATHS), as
// content://<authority>/<root name>/<path below the root>.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

public class FileProvider extends ContentProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo info = packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        try (XmlResourceParser paths = info.loadXmlMetaData(packageManager, "android.support.FILE_PROVIDER_PATHS")) {
            String path = file.getCanonicalPath();
            for (int event = paths.getEventType(); event != XmlPullParser.END_DOCUMENT; event = paths.next()) {
                File base = event == XmlPullParser.START_TAG ? rootOf(context, paths.getName()) : null;
                if (base == null) {
                    continue;
                }
                String root = new File(base, paths.getAttributeValue(null, "path")).getCanonicalPath();
                if (path.startsWith(root + "/")) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .appendPath(paths.getAttributeValue(null, "name"))
                            .appendEncodedPath(Uri.encode(path.substring(root.length() + 1), "/")).build();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to read the paths of " + authority, e);
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    private static File rootOf(Context context, String tag) {
        switch (tag) {
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-cache-path":
                return context.getExternalCacheDir();
            default:
                return null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
