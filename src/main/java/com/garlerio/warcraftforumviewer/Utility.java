/*
 * Static helpers for whole-file reads and writes, for draining an InputStream, and for small
 * string checks. The file helpers catch Exception, log it through Log and signal failure with null
 * or false. InputStreamToBytes is the stream reader behind InputStreamToString and the socket
 * fetch.
 */
package com.garlerio.warcraftforumviewer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;

public class Utility
{
	private static final String TAG = "Utility";

	/**
	 * Reads through FileReader, so bytes are decoded with the platform default charset.
	 */
	public static String FileToString(String sFile)
	{
		String sData = null;
		FileReader fileReader = null;

		try
		{
			File file = new File(sFile);

			if (file.exists())
			{
				fileReader = new FileReader(file);

				// The char buffer is sized from the byte length, which multibyte text does not
				// fill; only the chars read are kept. A missing file gives null.
				int iSize = (int) file.length();
				char[] cbData = new char[iSize];
				int iRead = 0;
				int iTotal = 0;

				// Stops when the buffer is full or read returns -1 or 0.
				while (iTotal < iSize && (iRead = fileReader.read(cbData, iTotal, iSize - iTotal)) > 0)
				{
					iTotal += iRead;
				}

				sData = new String(cbData, 0, iTotal);
			}
		}
		catch (Exception e)
		{
			Log.log(TAG, "FileToString()", e);
		}

		if (fileReader != null)
		{
			try
			{
				fileReader.close();
			}
			catch (Exception ex)
			{

			}
		}

		return sData;
	}

	/**
	 * Any existing file is deleted and rewritten. bResult is set once append returns, and an error
	 * from close is ignored, so true means only that append did not throw.
	 */
	public static boolean StringToFile(String sFile, String sData)
	{
		boolean bResult = false;
		FileWriter fileWriter = null;

		try
		{
			File file = new File(sFile);

			if (file.exists())
			{
				file.delete();
			}

			fileWriter = new FileWriter(file);

			fileWriter.append(sData);

			bResult = true;
		}
		catch (Exception e)
		{
			Log.log(TAG, "StringToFile()", e);
		}

		if (fileWriter != null)
		{
			try
			{
				fileWriter.close();
			}
			catch (Exception ex)
			{

			}
		}

		return bResult;
	}

	/**
	 * Follows the same delete, write, then close order as StringToFile, for raw bytes.
	 */
	public static boolean BinaryToFile(String sFile, byte[] cbData)
	{
		boolean bResult = false;
		FileOutputStream fileOutput = null;

		try
		{
			File file = new File(sFile);

			if (file.exists())
			{
				file.delete();
			}

			fileOutput = new FileOutputStream(file);

			fileOutput.write(cbData);

			bResult = true;
		}
		catch (Exception e)
		{
			Log.log(TAG, "BinaryToFile()", e);
		}

		if (fileOutput != null)
		{
			try
			{
				fileOutput.close();
			}
			catch (Exception ex)
			{

			}
		}

		return bResult;
	}

	/**
	 * A missing file or any error gives null. An existing empty file gives an empty array, because
	 * the first read returns -1.
	 */
	public static byte[] FileToBinary(String sFile)
	{
		byte[] cbData = null;
		byte[] cbBuffer = new byte[1024];

		try
		{
			File file = new File(sFile);

			if (file.exists())
			{
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));

				int iRead = stream.read(cbBuffer);

				while (iRead > 0)
				{
					byteStream.write(cbBuffer, 0, iRead);

					iRead = stream.read(cbBuffer);
				}

				stream.close();
				cbData = byteStream.toByteArray();
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "FileToBinary()", e);
		}

		return cbData;
	}

	/**
	 * If reading fails partway, the bytes read so far are returned.
	 */
	public static byte[] InputStreamToBytes(InputStream input)
	{
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		byte[] cbData = new byte[8192];

		try
		{

			// Reads 8192-byte blocks until -1. The stream is not closed here, so the caller still
			// owns it, and the result is never null.
			int iRead = input.read(cbData, 0, 8192);

			while (iRead >= 0)
			{
				byteStream.write(cbData, 0, iRead);

				iRead = input.read(cbData, 0, 8192);
			}

			cbData = byteStream.toByteArray();
		}
		catch (Exception e)
		{
			Log.log(TAG, "InputStreamToString()", e);
			cbData = byteStream.toByteArray();
		}

		if (byteStream != null)
		{
			try
			{
				byteStream.close();
			}
			catch (Exception e)
			{

			}
		}

		return cbData;
	}

	public static String InputStreamToString(InputStream input)
	{
		return InputStreamToString(input, null);
	}

	/**
	 * A null sEncoding means the platform default charset. An unknown encoding name throws, and
	 * the exception is swallowed without logging, giving null.
	 */
	public static String InputStreamToString(InputStream input, String sEncoding)
	{
		String sResult = null;

		try
		{
			byte[] cbData = InputStreamToBytes(input);

			if (cbData != null)
			{
				if (sEncoding == null)
				{
					sResult = new String(cbData);
				}
				else
				{
					sResult = new String(cbData, sEncoding);
				}
			}
		}
		catch (Exception e)
		{
		}

		return sResult;
	}

	/**
	 * Splits on each occurrence of sToken and trims the parts. For example, "a, b,,c" with ","
	 * gives [a, b, "", c]: inner empty parts are kept and a trailing empty part is dropped. A
	 * string without the token gives an empty list.
	 */
	public static ArrayList<String> tokenString(String sString, String sToken)
	{
		String sPart;
		int iPos;
		int iLastPos=0;

		ArrayList<String> result = new ArrayList<String>();

		iPos = sString.indexOf(sToken);

		while (iPos >= 0)
		{
			sPart = sString.substring(iLastPos,iPos).trim();

			result.add(sPart);

			iLastPos = iPos + 1;

			iPos = sString.indexOf(sToken, iLastPos);
		}

		if (iLastPos > 0)
		{
			sPart = sString.substring(iLastPos).trim();

			if (!sPart.equals(""))
			{
				result.add(sPart);
			}
		}

		return result;
	}

	/**
	 * Returns the text before the first sToken, or null when the token is absent or starts the
	 * string; ("ab:c", ":") gives "ab" and (":c", ":") gives null.
	 */
	public static String tokenStringFirst(String sString, String sToken)
	{
		String sPart=null;

		int iPos = sString.indexOf(sToken);

		if (iPos > 0)
		{
			sPart = sString.substring(0, iPos);
		}

		return sPart;
	}

	/**
	 * True only for a non-empty string of ASCII digits 0-9, with no sign, decimal point or
	 * other-script digits. "-1", "" and null give false; length is not limited, so "99999999999"
	 * gives true.
	 */
	public static boolean isNumber(String sText)
	{
		boolean bResult=false;

		if (sText != null && sText.length() > 0)
		{
			bResult=true;

			char c;

			int iCount = sText.length();

			for (int i=0; i<iCount; i++)
			{
				c = sText.charAt(i);

				if (c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9')
				{

				}
				else
				{
					bResult=false;
					break;
				}
			}
		}

		return bResult;
	}
}
