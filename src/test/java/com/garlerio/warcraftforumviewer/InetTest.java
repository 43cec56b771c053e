/*
 * Checks Inet.getUrl against Server, a loopback socket server started for each test. Server
 * records every raw request and answers each connection with the next prepared raw response. The
 * tests cover a GET carrying a cookie and extra headers, a POST carrying a form body, and a 404
 * reply. After the 404, getUrl makes a second request over a plain socket and decodes a chunked
 * body.
 */
package com.garlerio.warcraftforumviewer;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InetTest {
	/** A loopback server that answers each connection, in turn, with the next of the given responses. */
	static class Server extends Thread {
		final ServerSocket m_cSocket;
		final String[] m_asResponses;
		final List<String> m_arrayRequests = Collections.synchronizedList(new ArrayList<String>());

		Server(String... asResponses) throws Exception {
			// Port 0 makes the system pick a free port, and binding to loopback keeps the server
			// local.
			m_cSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
			m_asResponses = asResponses;
			// Starting in the constructor puts accept in place before a test calls getUrl.
			start();
		}

		String url(String sPath) {
			return "http://localhost:" + m_cSocket.getLocalPort() + sPath;
		}

		public void run() {
			try (ServerSocket cSocket = m_cSocket) {
				// Accepts exactly as many connections as there are responses, then the socket
				// closes.
				for (String sResponse : m_asResponses) {
					try (Socket s = cSocket.accept()) {
						InputStream in = s.getInputStream();
						ByteArrayOutputStream cRequest = new ByteArrayOutputStream();
						// Reads byte by byte up to the blank line that ends the headers.
						while (!cRequest.toString().endsWith("\r\n\r\n")) {
							cRequest.write(in.read());
						}
						Matcher m = Pattern.compile("Content-Length: (\\d+)").matcher(cRequest.toString());
						// Reads exactly Content-Length body bytes, or none when the header is
						// absent. The POST body a=1&b=2, for example, is 7 bytes.
						cRequest.write(in.readNBytes(m.find() ? Integer.parseInt(m.group(1)) : 0));
						m_arrayRequests.add(cRequest.toString());
						s.getOutputStream().write(sResponse.getBytes("UTF-8"));
					}
				}
			}
			catch (Exception e) {
				// A failure is recorded in place of a request, so a test reading the requests sees
				// its text.
				m_arrayRequests.add(e.toString());
			}
		}
	}

	@Test
	public void getSendsHeadersAndCookie() throws Exception {
		// Content-Length 10 counts UTF-8 bytes: "Café page" has 9 characters, but é takes two
		// bytes. getUrl returns the é as the entity &#233;.
		Server cServer = new Server("HTTP/1.1 200 OK\r\nContent-Length: 10\r\nConnection: close\r\n\r\nCaf\u00e9 page");
		HashMap<String, String> mapHeaders = new HashMap<String, String>();
		mapHeaders.put("X-Test", "yes");
		assertEquals("Caf&#233; page", Inet.getUrl(cServer.url("/page?a=b c"), null, Inet.DEFAULT_CONTENT_TYPE, "session=1", mapHeaders));
		String sRequest = cServer.m_arrayRequests.get(0);
		// The space in the query is sent encoded as %20.
		assertTrue(sRequest, sRequest.startsWith("GET /page?a=b%20c HTTP/1.1\r\n"));
		assertTrue(sRequest, sRequest.contains("\r\nCookie: session=1\r\n"));
		assertTrue(sRequest, sRequest.contains("\r\nX-Test: yes\r\n"));
		assertTrue(sRequest, sRequest.contains("\r\nUser-Agent: Mozilla/5.0"));
	}

	@Test
	public void postSendsTheBody() throws Exception {
		// One chunk of 2 bytes carries "ok", and the 0 chunk ends the body.
		Server cServer = new Server("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n2\r\nok\r\n0\r\n\r\n");
		assertEquals("ok", Inet.getUrl(cServer.url("/form"), "a=1&b=2"));
		String sRequest = cServer.m_arrayRequests.get(0);
		assertTrue(sRequest, sRequest.startsWith("POST /form HTTP/1.1\r\n"));
		assertTrue(sRequest, sRequest.contains("\r\nContent-Type: " + Inet.CONTENT_TYPE_URLENCODED + "\r\n"));
		assertTrue(sRequest, sRequest.endsWith("\r\n\r\na=1&b=2"));
	}

	@Test
	public void notFoundFallsBackToAPlainSocketWithAChunkedBody() throws Exception {
		Server cServer = new Server("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n",
				"HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nHello\r\n7\r\n, world\r\n0\r\n\r\n");
		assertEquals("Hello, world", Inet.getUrl(cServer.url("/moved")));
		String sRequest = cServer.m_arrayRequests.get(1);
		// The fallback request line carries the full absolute URL, and its headers include Host
		// and Connection: close.
		assertTrue(sRequest, sRequest.startsWith("GET " + cServer.url("/moved") + " HTTP/1.1\r\n"));
		assertTrue(sRequest, sRequest.contains("\r\nHost: localhost\r\n"));
		assertTrue(sRequest, sRequest.contains("\r\nConnection: close\r\n"));
	}
}
