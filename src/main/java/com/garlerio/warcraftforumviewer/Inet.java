/*
 * Fetches HTTP resources as raw bytes or as text. The String-URL and URL overloads fill in
 * defaults and all lead into the six-argument URL form of getUrlBinary, which opens an
 * HttpURLConnection, sets the method and headers, sends any body and reads the whole reply. getUrl
 * then decodes those bytes as UTF-8 and escapes non-ASCII chars as numeric HTML entities. A 404 or
 * 302 reply is fetched again through SocketHelper over a plain socket. Errors are logged through
 * Log: a malformed String URL gives null, while a failed fetch yields the exception's text as
 * bytes.
 */
package com.garlerio.warcraftforumviewer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Inet
{
	public final static String TAG = "Inet";

	public final static String CONTENT_TYPE_URLENCODED = "application/x-www-form-urlencoded";
	public final static String CONTENT_TYPE_ATOM = "application/atom+xml";

	/**
	 * Not final, so assigning it changes the Content-Type of every later request made through an
	 * overload that does not take one, across the whole process.
	 */
	public static String DEFAULT_CONTENT_TYPE = CONTENT_TYPE_URLENCODED;

	public static String METHOD_GET = "GET";
	public static String METHOD_POST = "POST";
	public static String METHOD_DELETE = "DELETE";

	public static String getUrl(String sUrl)
	{
		return getUrl(sUrl, null, DEFAULT_CONTENT_TYPE, null, null, null);
	}

	public static String getUrl(String sUrl, String sPost)
	{
		return getUrl(sUrl, sPost, DEFAULT_CONTENT_TYPE, null, null, null);
	}

	public static String getUrl(String sUrl, String sPost, String sContentType)
	{
		return getUrl(sUrl, sPost, sContentType, null, null, null);
	}

	public static String getUrl(String sUrl, String sPost, String sContentType, String sCookie)
	{
		return getUrl(sUrl, sPost, sContentType, sCookie, null, null);
	}

	public static String getUrl(String sUrl, String sPost, String sContentType, String sCookie, HashMap<String, String> mapHeaders)
	{
		return getUrl(sUrl, sPost, sContentType, sCookie, mapHeaders, null);
	}

	public static String getUrl(String sUrl, String sPost, String sContentType, String sCookie, HashMap<String, String> mapHeaders, String sMethod)
	{
		String sResult = null;

		try
		{
			// Only spaces are escaped, e.g. "a b" becomes "a%20b"; every other char is handed to
			// URL unchanged.
			String s = sUrl.replace(" ", "%20");

			// An empty sPost counts as no body, so the request defaults to GET. A non-empty one is
			// turned into bytes with the platform default charset and defaults to POST.
			if (sPost != null && sPost.length() > 0)
			{
				sResult = getUrl(new URL(s), sPost.getBytes(), sContentType, sCookie, mapHeaders, sMethod);
			}
			else
			{
				sResult = getUrl(new URL(s), null, sContentType, sCookie, mapHeaders, sMethod);
			}
		}
		catch (MalformedURLException e)
		{
			Log.log(TAG, "getUrl()", e);
		}

		return sResult;
	}

	public static byte[] getUrlBinary(String sUrl)
	{
		return getUrlBinary(sUrl, null, DEFAULT_CONTENT_TYPE, null, null, null);
	}

	public static byte[] getUrlBinary(String sUrl, byte[] cbPost, String sContentType)
	{
		return getUrlBinary(sUrl, cbPost, sContentType, null, null, null);
	}

	public static byte[] getUrlBinary(String sUrl, byte[] cbPost, String sContentType, String sCookie)
	{
		return getUrlBinary(sUrl, cbPost, sContentType, sCookie, null, null);
	}

	public static byte[] getUrlBinary(String sUrl, byte[] cbPost, String sContentType, String sCookie, HashMap<String, String> mapHeaders)
	{
		return getUrlBinary(sUrl, cbPost, sContentType, sCookie, mapHeaders, null);
	}

	public static byte[] getUrlBinary(String sUrl, byte[] cbPost, String sContentType, String sCookie, HashMap<String, String> mapHeaders, String sMethod)
	{
		byte[] cbData = null;

		try
		{
			String s = sUrl.replace(" ", "%20");
			cbData = getUrlBinary(new URL(s), cbPost, sContentType, sCookie, mapHeaders, sMethod);
		}
		catch (MalformedURLException e)
		{
			Log.log(TAG, "getUrlBinary()", e);
		}

		return cbData;
	}

	public static String getUrl(URL url)
	{
		return getUrl(url, null, DEFAULT_CONTENT_TYPE, null, null, null);
	}

	public static String getUrl(URL url, byte[] cbPost)
	{
		return getUrl(url, cbPost, DEFAULT_CONTENT_TYPE, null, null, null);
	}

	public static String getUrl(URL url, byte[] cbPost, String sContentType)
	{
		return getUrl(url, cbPost, sContentType, null, null, null);
	}

	public static String getUrl(URL url, byte[] cbPost, String sContentType, String sCookie)
	{
		return getUrl(url, cbPost, sContentType, sCookie, null, null);
	}

	public static String getUrl(URL url, byte[] cbPost, String sContentType, String sCookie, HashMap<String, String> mapHeaders)
	{
		return getUrl(url, cbPost, sContentType, sCookie, mapHeaders, null);
	}

	/**
	 * The bytes are decoded as UTF-8 and then every char at 128 or above becomes a numeric entity.
	 * For example, é becomes &#233;. Any failure, including null bytes, is logged and gives null.
	 */
	public static String getUrl(URL url, byte[] cbPost, String sContentType, String sCookie, HashMap<String, String> mapHeaders, String sMethod)
	{
		String sResult = null;

		try
		{
			// A failed request does not throw here, because getUrlBinary already returns the
			// exception text as bytes; that text is then decoded and returned like a page.
			byte[] cbData = getUrlBinary(url, cbPost, sContentType, sCookie, mapHeaders, sMethod);

			sResult = new String(cbData, "UTF-8");

			sResult = encodeUTF16toHtml(sResult);
		}
		catch (Exception e)
		{
			Log.log(TAG, "getUrl()", e);
		}

		return sResult;
	}

	public static byte[] getUrlBinary(URL url)
	{
		return getUrlBinary(url, null, DEFAULT_CONTENT_TYPE, null, null, null);
	}

	public static byte[] getUrlBinary(URL url, byte[] cbPost)
	{
		return getUrlBinary(url, cbPost, DEFAULT_CONTENT_TYPE, null, null, null);
	}

	/**
	 * A null sMethod becomes POST for a non-empty body and GET otherwise; an explicit value is
	 * used as given. Headers are set in the order Content-Type, Cookie, User-Agent, then each
	 * mapHeaders entry. setRequestProperty replaces an earlier value of the same name, so the map
	 * can override any of them. No exception escapes: on failure the result is the exception's
	 * toString as bytes, and any opened connection is disconnected.
	 */
	public static byte[] getUrlBinary(URL url, byte[] cbPost, String sContentType, String sCookie, HashMap<String, String> mapHeaders, String sMethod)
	{
		HttpURLConnection connection = null;
		byte[] cbData;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

		try
		{
			connection = (HttpURLConnection) url.openConnection();

			if (cbPost != null && cbPost.length > 0)
			{
				if (sMethod == null)
				{
					sMethod = "POST";
				}

				connection.setRequestProperty("Content-Length", Integer.toString(cbPost.length));
			}
			else
			{
				if (sMethod == null)
				{
					sMethod = "GET";
				}
			}

			connection.setRequestMethod(sMethod);

			if (sContentType != null)
			{
				connection.setRequestProperty("Content-Type", sContentType);
			}

			if (sCookie != null && sCookie.length() > 0)
			{
				connection.setRequestProperty("Cookie", sCookie);
			}

			// A fixed desktop-browser User-Agent string goes on each request unless mapHeaders
			// supplies its own.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.143 Safari/537.36");

			if (mapHeaders != null)
			{
				Map.Entry<String, String> entry;
				Iterator<Map.Entry<String, String>> iterator = mapHeaders.entrySet().iterator();

				while (iterator.hasNext())
				{
					entry = iterator.next();

					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			// 20000 ms = 20 seconds for each blocking read. No connect timeout is set here, so
			// connecting waits as long as the connection's default allows.
			connection.setReadTimeout(20000);

			// Only null is checked here, so an empty non-null body still turns on output and
			// writes zero bytes, while the method stays GET unless sMethod names one.
			if (cbPost != null)
			{
				connection.setDoOutput(true);

				DataOutputStream outputPost = new DataOutputStream(connection.getOutputStream());

				outputPost.write(cbPost);

				// Send the request

				outputPost.flush();
				outputPost.close();
			}
			else
			{
				connection.connect();
			}

			int iResponseCode = connection.getResponseCode();

			// A 404 or temporary redirect is fetched again through SocketHelper with the same
			// arguments, and that result replaces this reply.
			if (iResponseCode == HttpURLConnection.HTTP_NOT_FOUND || iResponseCode == HttpURLConnection.HTTP_MOVED_TEMP)
			{
				// Fall back to a plain socket request
				cbData = SocketHelper.getUrlBinary(url, cbPost, sContentType, sCookie, mapHeaders, sMethod);
			}
			else if (iResponseCode == HttpURLConnection.HTTP_MOVED_TEMP)
			{
				String sLocation = connection.getHeaderField("Location");

				cbData = getUrlBinary(new URL(sLocation), cbPost, sContentType, sCookie, mapHeaders, sMethod);
			}
			else
			{
				// Other statuses read the body in 8192-byte blocks until read returns -1. For
				// error statuses such as 500, getInputStream throws, so the catch below returns
				// the exception text instead of the error page.
				cbData = new byte[8192];
				InputStream input = connection.getInputStream();
				int iRead;

				iRead = input.read(cbData, 0, 8192);

				while (iRead >= 0)
				{
					byteStream.write(cbData, 0, iRead);

					iRead = input.read(cbData, 0, 8192);
				}

				cbData = byteStream.toByteArray();
			}
		}
		catch (Exception e)
		{
			Log.log(TAG, "getUrlBinary()", e);
			// Callers get bytes instead of null here, and they cannot tell this text from a page
			// by its type.
			cbData = e.toString().getBytes();
		}

		if (connection != null)
		{
			connection.disconnect();
		}

		return cbData;
	}

	/**
	 * Works one UTF-16 char at a time, so a char outside the Basic Multilingual Plane becomes two
	 * entities, one per surrogate: U+1F600 gives &#55357;&#56832;. ASCII chars, including < and &,
	 * pass through unescaped.
	 */
	private static String encodeUTF16toHtml(String sData)
	{
		StringBuffer sb = new StringBuffer(sData.length());
		int iCount = sData.length();

		for (int i = 0; i < iCount; i++)
		{
			char cChar = sData.charAt(i);

			int iChar = cChar;

			if (iChar >= 128)
			{
				sb.append("&#" + iChar + ";");
			}
			else
			{
				sb.append(cChar);
			}
		}

		return sb.toString();
	}
}
