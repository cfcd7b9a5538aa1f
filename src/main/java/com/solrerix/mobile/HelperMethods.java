package com.solrerix.mobile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.CancellationException;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Helpers shared by the screens: toasts, a text prompt, read-only views and the log file.
 */
public class HelperMethods
{
	/** The brand orange, for rows that have something more to show. */
	public static final int ColorSolrerixOrange = 0xFFF7941D;

	public interface IPromptForTextHandler
	{
		void DialogClosed(boolean cancelled, String result);
	}

	public static void LongToastShow(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Takes Toast.LENGTH_SHORT or LENGTH_LONG, or a time in milliseconds after which the toast is
	 * taken down.
	 */
	public static void LongToastShow(Context context, String message, int duration)
	{
		if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG)
		{
			Toast.makeText(context, message, duration).show();
			return;
		}

		final Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			public void run()
			{
				toast.cancel();
			}
		}, duration);
	}

	/**
	 * Asks for one line of text; Ok hands on the text (never null), Cancel or Back hands on
	 * cancelled.
	 */
	public static void PromptForText(Context context, String title, String message, final IPromptForTextHandler handler)
	{
		final EditText input = new EditText(context);
		input.setSingleLine();

		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(input)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						handler.DialogClosed(false, input.getText().toString());
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						handler.DialogClosed(true, null);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						handler.DialogClosed(true, null);
					}
				}).show();
	}

	/** Keeps the value readable but lets nobody type into, toggle or open the view. */
	public static void MakeReadOnly(TextView view)
	{
		view.setKeyListener(null);
		view.setFocusable(false);
		view.setClickable(false);
		view.setLongClickable(false);
	}

	public static void CreateFile(Context context, String fileName, String content, int mode) throws IOException
	{
		FileOutputStream stream = context.openFileOutput(fileName, mode);
		try
		{
			stream.write(content.getBytes("UTF-8"));
		}
		finally
		{
			stream.close();
		}
	}

	/** The file that CreateFile wrote under the given name. */
	public static File getFileForRootPath(Context context, String fileName)
	{
		return context.getFileStreamPath(fileName);
	}

	/** True when the error, or one of its causes, comes from cancelling the task that ran. */
	public static boolean ExceptionIsInteruption(Throwable error)
	{
		for (Throwable t = error; t != null; t = t.getCause())
		{
			if (t instanceof InterruptedException || t instanceof InterruptedIOException || t instanceof CancellationException)
				return true;
		}
		return false;
	}
}
