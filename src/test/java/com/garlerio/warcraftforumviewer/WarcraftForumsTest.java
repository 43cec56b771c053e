/*
 * Feeds WarcraftForums small hand-made HTML snippets and checks what its scrapers pull out: forums
 * with their section headings, thread rows, posts, joined URLs, and the section and attribute
 * helpers beneath them. JUnit makes a new test object for each method, so each test gets its own
 * m_cForums and setForumURL in urls() does not reach the others. BASE is passed in as the page URL
 * that relative links are joined to.
 */
package com.garlerio.warcraftforumviewer;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garlerio.warcraftforumviewer.WarcraftForums.WarcraftForum;
import com.garlerio.warcraftforumviewer.WarcraftForums.WarcraftPost;
import com.garlerio.warcraftforumviewer.WarcraftForums.WarcraftThread;

/** The scraper's rules, on pages made here. */
@RunWith(RobolectricTestRunner.class)
public class WarcraftForumsTest {
	static final String BASE = "http://us.battle.net/wow/en/forum/";
	WarcraftForums m_cForums = new WarcraftForums();

	@Test
	public void forumListWithSections() {
		// The first link comes before any heading yet takes the next heading's section. Entities
		// are decoded, the em text is dropped from the heading, and spaces and the img are trimmed
		// from a name. The last heading sits inside an extra div, and the last href is absolute.
		ArrayList<WarcraftForum> arrayForums = m_cForums.getForumListFromData(BASE,
				"<a class=\"forum-link\" href=\"0/\"><span class=\"forum-title\">Early</span></a>"
				+ "<div class=\"child-forum\"><span class=\"forum-title\">News &amp; Events<em>new</em></span>"
				+ "<a class=\"forum-link\" href=\"1/\"><span class=\"forum-title\"> Patch &amp; Notes <img/></span></a></div>"
				+ "<div class=\"child-forum\"><div><span class=\"forum-title\">Classes</span></div>"
				+ "<a class=\"forum-link\" href=\"http://eu.battle.net/f/2/\"><span class=\"forum-title\">Mage</span></a></div>");
		assertEquals(3, arrayForums.size());
		assertEquals("Early", arrayForums.get(0).m_sName);
		assertEquals("News & Events", arrayForums.get(0).m_sSection);
		assertEquals(BASE + "0/", arrayForums.get(0).m_sURL);
		assertEquals("Patch & Notes", arrayForums.get(1).m_sName);
		assertEquals("News & Events", arrayForums.get(1).m_sSection);
		assertEquals("Classes", arrayForums.get(2).m_sSection);
		assertEquals("http://eu.battle.net/f/2/", arrayForums.get(2).m_sURL);
		// A page with no forum links gives null, not an empty list.
		assertNull(m_cForums.getForumListFromData(BASE, "<html><body></body></html>"));
	}

	@Test
	public void threadRows() {
		// Row 1 is "Sticky", has a quoted summary, a view count with a comma and no pagination
		// list. Row 2 is "Featured", has page links 7 then 2, an img after its author and an
		// absolute href. Row 3 has no status, no author cell and a "../" href.
		ArrayList<WarcraftThread> arrayThreads = m_cForums.getThreadsFromData(BASE + "1/", "<table>"
				+ "<tr id=\"postRow1\"><td class=\"title-cell\"><a class=\"topic-title\" href=\"/wow/en/forum/topic/1\"><span itemprop=\"headline\">Rules &amp; more</span></a>"
				+ "<div class=\"topic-detail\">\"Read this\"</div><span class=\"status-text\">Sticky</span></td>"
				+ "<td class=\"author-name\"><span>Moderator</span></td><td class=\"reply-cell\">45</td><td class=\"view-cell\">1,900</td></tr>"
				+ "<tr id=\"postRow2\"><td class=\"title-cell\"><a class=\"topic-title\" href=\"http://eu.battle.net/t/2\"><span itemprop=\"headline\">News</span></a>"
				+ "<span class=\"status-text\">Featured</span><ul class=\"ui-pagination\"><li><a href=\"/t/2?page=7\">7</a></li><li><a href=\"/t/2?page=2\">2</a></li></ul></td>"
				+ "<td class=\"author-name\">Staff <img src=\"x\"/></td><td class=\"reply-cell\">3</td></tr>"
				+ "<tr id=\"postRow3\"><td class=\"title-cell\"><a class=\"topic-title\" href=\"../topic/3\"><span itemprop=\"headline\">Plain</span></a></td>"
				+ "<td class=\"reply-cell\">5</td></tr></table>");
		assertEquals(3, arrayThreads.size());
		WarcraftThread cThread = arrayThreads.get(0);
		assertEquals("Rules & more", cThread.m_sTitle);
		// The quotes around the summary are stripped.
		assertEquals("Read this", cThread.m_sDetails);
		assertEquals("http://us.battle.net/wow/en/forum/topic/1", cThread.m_sURL);
		assertEquals("Moderator", cThread.m_sAuthor);
		assertTrue(cThread.m_bSticky);
		assertEquals(45, cThread.m_iReplies);
		// The comma is dropped, so "1,900" reads as 1900.
		assertEquals(1900, cThread.m_iViews);
		// With no pagination list, the page count comes from the 45 replies, and here it must be
		// 2.
		assertEquals(2, cThread.m_iMaxPages);
		cThread = arrayThreads.get(1);
		// "Featured" counts as sticky just as "Sticky" does.
		assertTrue(cThread.m_bSticky);
		assertEquals("http://eu.battle.net/t/2", cThread.m_sURL);
		assertEquals("Staff", cThread.m_sAuthor);
		// The largest page link wins, 7, not the last one, 2.
		assertEquals(7, cThread.m_iMaxPages);
		cThread = arrayThreads.get(2);
		assertFalse(cThread.m_bSticky);
		// A relative href is appended to the page URL as it stands, "../" included.
		assertEquals(BASE + "1/../topic/3", cThread.m_sURL);
		assertEquals(1, cThread.m_iMaxPages);
		// A table without rows gives null.
		assertNull(m_cForums.getThreadsFromData(BASE, "<table></table>"));
	}

	@Test
	public void postsWithNumbersAndEmptyOnesDropped() {
		// Post 1 has its character info inside a nested span, an index of "#12" and markup in its
		// body. Post 2 has an empty body. Post 3 has an index without '#' and an absolute profile
		// link.
		ArrayList<WarcraftPost> arrayPosts = m_cForums.getPostsFromData(
				"<div class=\"topic-post\"><div><a class=\"poster-name\" href=\"/wow/en/character/Realm/Name/\">Name</a>"
				+ "<span class=\"wow-class-7\"><span>90 Orc Shaman</span></span></div><div class=\"post-index\"><a href=\"#12\">#12</a></div>"
				+ "<div class=\"date\">01/02/2014</div><div class=\"post-detail\">Hello <b>there</b></div></div>"
				+ "<div class=\"topic-post\"><a class=\"poster-name\" href=\"/x/\">Quiet</a><div class=\"post-detail\"></div></div>"
				+ "<div class=\"topic-post\"><a class=\"poster-name\" href=\"http://eu.battle.net/c/\">Mage</a><span class=\"wow-class-8\">90 Gnome Mage</span>"
				+ "<div class=\"post-index\"><a href=\"#13\">13</a></div><div class=\"post-detail\">Second</div></div>");
		// The post with an empty body is dropped, so two posts are left.
		assertEquals(2, arrayPosts.size());
		WarcraftPost cPost = arrayPosts.get(0);
		assertEquals("Name", cPost.m_sAuthor);
		assertEquals("http://us.battle.net/wow/en/character/Realm/Name/", cPost.m_sProfileURL);
		assertEquals("90 Orc Shaman", cPost.m_sCharacterInfo);
		assertEquals(12, cPost.m_iPostNumber);
		assertEquals("01/02/2014", cPost.m_sPostDate);
		// The body keeps its inner markup as it is.
		assertEquals("Hello <b>there</b>", cPost.m_sDetails);
		cPost = arrayPosts.get(1);
		assertEquals("90 Gnome Mage", cPost.m_sCharacterInfo);
		assertEquals(13, cPost.m_iPostNumber);
		assertEquals("http://eu.battle.net/c/", cPost.m_sProfileURL);
		// A page without posts gives null.
		assertNull(m_cForums.getPostsFromData("<div></div>"));
	}

	@Test
	public void urls() {
		m_cForums.setForumURL("http://eu.battle.net/wow/de/forum/");
		// The root is the scheme and host only.
		assertEquals("http://eu.battle.net", m_cForums.getForumURLRoot());
		assertEquals("http://eu.battle.net/wow/de/forum/", m_cForums.getForumURLList());
		// A URL with no path is ignored, so the list URL stays as set before.
		m_cForums.setForumURL("http://nopath");
		assertEquals("http://eu.battle.net/wow/de/forum/", m_cForums.getForumURLList());
		// An absolute URL comes back unchanged.
		assertEquals("https://x/y", m_cForums.addBaseURL("https://x/y", null));
		// With a null base, a root-relative path gets the root set by setForumURL.
		assertEquals("http://eu.battle.net/t/1", m_cForums.addBaseURL("/t/1", null));
		// A relative path is joined with exactly one slash, with or without a slash at the end of
		// the base.
		assertEquals("http://s/f/t", m_cForums.addBaseURL("t", "http://s/f"));
		assertEquals("http://s/f/t", m_cForums.addBaseURL("t", "http://s/f/"));
	}

	@Test
	public void htmlSectionsNestAndEnd() {
		String sHtml = "<p><div class=\"a\"><div>x</div><br/></div><div>y</div></p>";
		// The marker finds the element that holds it. The section runs from that element's '<' to
		// its own closing tag, so the inner div is nested and the self-closing br is not counted.
		WarcraftForums.HtmlSection cSection = m_cForums.getHtmlSection(sHtml, "class=\"a\"", 0);
		assertEquals("<div class=\"a\"><div>x</div><br/></div>", cSection.m_sText);
		// m_iPos is the index of the opening '<', which is 3, just after "<p>".
		assertEquals(3, cSection.m_iPos);
		// m_iPosEnd is the index of the section's last '>', so the next character starts "<div>y".
		assertEquals(sHtml.indexOf("<div>y"), cSection.m_iPosEnd + 1);
		// A self-closing element is a whole section by itself.
		assertEquals("<img class=\"i\"/>", m_cForums.getHtmlSection("<p><img class=\"i\"/></p>", "class=\"i\"", 0).m_sText);
		// Starting the search at 9, past the marker, finds nothing.
		assertNull(m_cForums.getHtmlSection(sHtml, "class=\"a\"", 9));
		// An element that never closes gives null.
		assertNull(m_cForums.getHtmlSection("<div class=\"a\"><div></div>", "class=\"a\"", 0));
	}

	@Test
	public void htmlAttributesQuoted() {
		// "hreflang" must not be taken for "href"; single quotes work too.
		assertEquals("single", m_cForums.getHtmlAttribute("<a hreflang=\"en\" href='single'>", "href"));
		// A space before '=' is allowed.
		assertEquals("double", m_cForums.getHtmlAttribute("<a href =\"double\">", "href"));
		// An unquoted value ends at a space, or at '>' as on the next line.
		assertEquals("plain", m_cForums.getHtmlAttribute("<a href=plain class=x>", "href"));
		assertEquals("end", m_cForums.getHtmlAttribute("<a href=end>", "href"));
		// A missing attribute gives null.
		assertNull(m_cForums.getHtmlAttribute("<a class=\"x\">", "href"));
	}
}
