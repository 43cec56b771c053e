/*
 * Fetches a URL over a raw TCP socket with a hand-built HTTP/1.1 request and parses the reply
 * itself. getUrlBinary sends GET, reads the whole stream to its end through
 * Utility.InputStreamToBytes and finds the blank line that ends the headers. It then collects the
 * headers into a map and returns the body, de-chunked when Transfer-Encoding says chunked. An
 * IOException gives the exception text as bytes.
 */
package com.garlerio.warcraftforumviewer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.HashMap;

public class SocketHelper
{
	public static byte[] getUrlBinary(URL url, byte[] cbPost, String sContentType, String sCookie, HashMap<String, String> mapHeaders, String sMethod)
	{
		byte[] cbResult;
		String sHeader;

		String sHost = url.getHost();
		int iPort = url.getPort();
		HashMap<String, String> mapResponseHeaders = new HashMap<String, String>();
		StringBuffer stringBuffer = new StringBuffer();

		// getPort returns -1 when the URL names no port, so the HTTP default 80 is used.
		if (iPort <= 0)
		{
			iPort = 80;
		}

		try
		{
			// Setup the Sockets connection
			SocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(sHost), iPort);
			Socket socket = new Socket();

			// Only the connect waits at most 2000 ms. Reading waits for the server to close,
			// which the request asks for, because the whole stream is read to EOF.
			socket.connect(socketAddress, 2000); // 2000 ms = 2 seconds connection timeout

			OutputStream output = socket.getOutputStream();

			// Write the HTTP request
			sHeader = "GET " + url.toString() + " HTTP/1.1\r\n";
			sHeader += "Accept: text/html, application/xhtml+xml, */*\r\n";
			sHeader += "Host: " + sHost + "\r\n";
			sHeader += "Connection: close\r\n";

			output.write((sHeader + "\r\n").getBytes());
			output.flush();

			InputStream input = socket.getInputStream();
			byte[] cbData = Utility.InputStreamToBytes(input);
			int iResponseLength = cbData.length;
			String sBody;
			int i = 0;
			int iCRLF = 0;

			// Find the end of the header

			for (i = 0; i < iResponseLength; i++)
			{
				if (i > 0 && cbData[i] == 10 && cbData[i-1] == 13)
				{
					iCRLF++;

					if (iCRLF >= 2)
					{
						break;
					}
				}
				else
				{
					if (cbData[i] == 10 || cbData[i] == 13)
					{

					}
					else
					{
						iCRLF = 0;
					}
				}
			}

			// Steps past that LF, so i is both the header length and the body's start offset.
			i++;

			String sResponse = new String(cbData, 0, i);

			// Read the headers

			int iLastPos=0;
			// The status line has no colon and is skipped. A repeated header name keeps only its
			// last value, and names are stored as sent, so the Transfer-Encoding lookup below is
			// case-sensitive.
			int iPos = sResponse.indexOf("\r\n",iLastPos);

			while (iPos >= 0)
			{
				sHeader = sResponse.substring(iLastPos, iPos).trim();

				int iHeaderPos = sHeader.indexOf(":");

				if (iHeaderPos >= 0)
				{
					String sHeaderName = sHeader.substring(0, iHeaderPos).trim();
					String sHeaderValue = sHeader.substring(iHeaderPos + 1).trim();

					mapResponseHeaders.put(sHeaderName, sHeaderValue);
				}

				// iLastPos stays on the CR, so each later line starts with the previous CRLF,
				// which trim removes.
				iLastPos = iPos;
				iPos = sResponse.indexOf("\r\n", iLastPos + 1);

				if (sHeader.length() == 0)
				{
					break;
				}
			}

			iLastPos = i;

			// Process the Body

			String sTransferEncoding = mapResponseHeaders.get("Transfer-Encoding");

			// Each chunk is a hex size line, a CRLF, that many data bytes and another CRLF. The
			// loop finds the size line's CRLF, parses it (e.g. "1a" is 26 bytes), appends the data
			// and jumps past the trailing CRLF.
			if (sTransferEncoding != null && sTransferEncoding.toLowerCase().indexOf("chunked") >= 0)
			{
				int iChunkSize;

				iPos = iLastPos;

				while (iPos >= 0 && iPos < iResponseLength)
				{
					iPos = -1;

					for (int x=iLastPos; x<iResponseLength; x++)
					{
						if (x > 0 && cbData[x] == 10 && cbData[x-1] == 13)
						{
							iPos = x - 1;
							break;
						}
					}

					if (iPos < 0)
					{
						break;
					}

					sHeader = new String(cbData, iLastPos, iPos - iLastPos );
					iChunkSize = Integer.parseInt(sHeader, 16);

					iPos += 2;
					stringBuffer.append(new String(cbData, iPos, iChunkSize));

					iLastPos = iPos + iChunkSize + 2;
				}

				sBody = stringBuffer.toString();
			}
			else
			{
				sBody = new String(cbData, iLastPos, cbData.length - iLastPos);
			}

			// The body String is turned back into bytes with the platform default charset.
			cbResult = sBody.getBytes();

			input.close();
			output.close();
			socket.close();
		}
		catch (IOException e)
		{
			cbResult = e.toString().getBytes();
		}

		return cbResult;
	}
}
