package com.solrerix.mobile;

import java.io.FileNotFoundException;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

/**
 * Hands the private files that HelperMethods.CreateFile wrote, read-only, to the app that an
 * email intent grants its URI to.
 */
public class LogFileProvider extends ContentProvider
{
	public static final String AUTHORITY = "com.solrerix.mobile.files";

	public static Uri getUri(String fileName)
	{
		return Uri.parse("content://" + AUTHORITY + "/" + Uri.encode(fileName));
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		// The mode argument is not consulted: the file always opens read-only, and a missing file
		// raises FileNotFoundException.
		return ParcelFileDescriptor.open(HelperMethods.getFileForRootPath(getContext(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
		// The projection is ignored and the cursor always has exactly one row; File.length gives 0
		// for a file that does not exist.
		cursor.addRow(new Object[] { uri.getLastPathSegment(), HelperMethods.getFileForRootPath(getContext(), uri.getLastPathSegment()).length() });
		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		return "text/plain";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}
}
