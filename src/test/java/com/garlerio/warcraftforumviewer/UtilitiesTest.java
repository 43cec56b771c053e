/*
 * Checks the XML parser, the string tokenizer, the file and stream helpers and the file log,
 * running under Robolectric. Every file goes into a temporary folder that the JUnit rule makes for
 * each test. The log test points Log.LOG_PATH there and turns logging off again in a finally
 * block, so later tests find it disabled.
 */
package com.garlerio.warcraftforumviewer;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	@Rule
	public TemporaryFolder m_cFolder = new TemporaryFolder();

	@Test
	public void xmlParserBuildsTheTreeWithNamespacedNames() {
		// The input mixes a namespace prefix, an attribute written as "Id", text on both sides of
		// a self-closing child and a non-ASCII character.
		XMLParser.XMLData cRoot = XMLParser.parse("<a:feed xmlns:a=\"urn:a\"><a:entry Id=\"7\"> one <b/>two </a:entry><title>T\u0416</title></a:feed>");
		assertEquals("a:feed", cRoot.m_sName);
		assertEquals(2, cRoot.m_cChildren.size());
		XMLParser.XMLData cEntry = cRoot.m_cChildren.get(0);
		assertEquals("a:entry", cEntry.m_sName);
		// Asking for "id" finds the attribute written "Id".
		assertEquals("7", cEntry.getAttribute("id"));
		// The text pieces " one " and "two " around the child come back trimmed and joined by a
		// newline.
		assertEquals("one\ntwo", cEntry.m_sData);
		assertEquals("b", cEntry.m_cChildren.get(0).m_sName);
		assertEquals("T\u0416", cRoot.m_cChildren.get(1).m_sData);
	}

	@Test
	public void xmlParserGivesNullOnAMismatchedEndTag() {
		assertNull(XMLParser.parse("<feed><entry></feed></entry>"));
	}

	@Test
	public void tokenString() {
		// Spaces around tokens are trimmed, and the trailing comma adds no empty token; a string
		// with no delimiter gives an empty list, not the whole string.
		assertEquals(Arrays.asList("a", "b", "c"), Utility.tokenString("a, b ,c,", ","));
		assertTrue(Utility.tokenString("abc", ",").isEmpty());
	}

	@Test
	public void fileAndStreamHelpers() throws Exception {
		String sFile = new File(m_cFolder.getRoot(), "data.txt").getPath();
		// A file that doesn't exist yet gives null.
		assertNull(Utility.FileToString(sFile));
		assertTrue(Utility.StringToFile(sFile, "old text"));
		// The second write must replace the first, not append to it.
		assertTrue(Utility.StringToFile(sFile, "text"));
		assertEquals("text", Utility.FileToString(sFile));
		assertTrue(Utility.BinaryToFile(sFile, new byte[] { 1, 2, 3 }));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Utility.FileToBinary(sFile));
		assertEquals("stream", Utility.InputStreamToString(new ByteArrayInputStream("stream".getBytes())));
	}

	@Test
	public void logWritesOnlyWhenEnabled() {
		Log.LOG_PATH = m_cFolder.getRoot().getPath() + "/log";
		// Logging starts disabled here, so nothing may create the file.
		Log.d("TAG", "hidden");
		assertFalse(new File(Log.LOG_PATH, Log.LOG_FILE).exists());
		Log.m_bLoggingEnabled = true;
		try {
			// Clearing first leaves exactly this test's two lines in the file.
			Log.clear();
			Log.d("TAG", "first");
			Log.e("TAG", "second", new Exception("why"));
		}
		finally {
			Log.m_bLoggingEnabled = false;
		}
		String[] asLines = Utility.FileToString(Log.LOG_PATH + "/" + Log.LOG_FILE).split("\r\n");
		assertEquals(2, asLines.length);
		assertTrue(asLines[0], asLines[0].matches("<1> \\(\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\) \\[TAG\\] first"));
		// The exception's string form follows the message after one space.
		assertTrue(asLines[1], asLines[1].startsWith("<2> ") && asLines[1].endsWith("[TAG] second java.lang.Exception: why"));
	}
}
