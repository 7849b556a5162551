/*
 * Content provider that serves only file opens. Opening any URI writes the About screen's
 * diagnostics text to TripSettings.txt in the cache directory and returns that file read-only.
 * query, insert, update, delete and getType return null or 0.
 */
package com.pelvilio.tripview;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.Screen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

public class DiagnosticProvider extends ContentProvider {
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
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
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile (Uri uri, String mode) throws FileNotFoundException {
		TripUtils.log("Received content request for %s", uri);
		// The uri and mode select nothing, and each request overwrites the same file.
		File file = new File(getContext().getCacheDir() + File.separator + "TripSettings.txt");
		PrintStream out = new PrintStream(file);
		Controller controller = new Controller(Screen.About);
		
		String diag = controller.queryString(ApiCommand.About_GetDiagnostics);

		// The controller is only needed for the one query, so it is destroyed before the text is
		// written out.
		controller.destroy();
		out.print(diag);
		out.close();
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
