// Stand-in for the Easemob chat SDK's file helper (no registry serves the SDK).
package com.easemob.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileUtils {

	/** Opens the file in a viewer chosen by its extension. */
	public static void openFile(File file, Activity activity) {
		String name = file.getName();
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		activity.startActivity(intent);
	}
}
