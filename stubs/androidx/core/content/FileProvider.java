/*
 * Stand-in for androidx.core.content.FileProvider (AndroidX Core), which the registries here do not serve.
 * Only the member the SDK calls: getUriForFile gives a content URI of the authority and the file's path.
 * A host app uses the real FileProvider, declared with that authority (see the README).
 */
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        // Unlike AndroidX, accepts any path unchecked.
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }
}
