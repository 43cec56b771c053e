/*
 * A file logger that also echoes to the Android log. Every log, d and e overload ends in logLine,
 * which does nothing unless m_bLoggingEnabled is true. When it is true, logLine appends a
 * numbered, timestamped, tagged line to LOG_FILE under LOG_PATH on external storage. The shared
 * counter m_iLogLine numbers those lines, and clear resets it to 1 after deleting the file.
 */
package com.garlerio.warcraftforumviewer;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log
{
	public static String LOG_PATH = Environment.getExternalStorageDirectory() + "/warcraftforumviewer";
	public static String LOG_FILE = "log.txt";
	public static boolean m_bLoggingEnabled = false;
	protected static int m_iLogLine = 1;
	protected final static SimpleDateFormat m_dtTimestamp = new SimpleDateFormat("MM-dd HH:mm:ss");

	public static void log(String TAG, String sLine)
	{
		logLine(TAG, sLine);
	}

	public static void log(String TAG, String sLine, Exception e)
	{
		logLine(TAG, sLine + " " + e.toString());
	}

	public static void d(String TAG, String sLine)
	{
		logLine(TAG, sLine);
	}

	public static void e(String TAG, String sLine)
	{
		logLine(TAG, sLine);
	}

	public static void e(String TAG, String sLine, Exception e)
	{
		logLine(TAG, sLine + " " + e.toString());
	}

	/**
	 * Opens, writes and closes the file on each call, appending once the file exists. m_iLogLine
	 * advances only after a successful write, giving lines like "<3> (timestamp) [Inet] text". If
	 * file access throws, the text still reaches the Android log but takes no number.
	 */
	public static void logLine(String TAG, String sLine)
	{
		if (m_bLoggingEnabled)
		{
			File file;

			file = new File(LOG_PATH);

			try
			{
				if (!file.exists())
				{
					// mkdir creates only the last directory and its result is not checked; a
					// failure surfaces when the writer is opened.
					file.mkdir();
				}

				file = new File(LOG_PATH + "/" + LOG_FILE);

				FileWriter fileWriter;

				if (!file.exists())
				{
					fileWriter = new FileWriter(file, false);
				}
				else
				{
					fileWriter = new FileWriter(file, true);
				}

				BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

				bufferedWriter.write("<" + m_iLogLine + "> ");
				bufferedWriter.write("(" + m_dtTimestamp.format(new Date()) + ") ");
				bufferedWriter.write("[" + TAG + "] ");
				bufferedWriter.write(sLine + "\r\n");

				bufferedWriter.close();

				android.util.Log.d(TAG, sLine);

				m_iLogLine++;
			}
			catch (Exception e)
			{
				android.util.Log.d(TAG, sLine);
			}
		}
	}

	public static void clear()
	{
		File file;

		file = new File(LOG_PATH + "/" + LOG_FILE);

		if (file.exists())
		{
			file.delete();
		}

		m_iLogLine = 1;
	}
}
