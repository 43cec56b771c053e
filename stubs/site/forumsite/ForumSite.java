// Stand-in for the game's forum website, which can't be had here: a small HTTP server that loads
// sections, forums, threads and posts from a plain text data file (see sample-forum.txt beside
// this folder) and serves the forum list, a forum's threads and a thread's posts as pages in the
// markup the app scrapes. Any host and any locale serve the same data. The app reaches it through
// the JVM's http.proxyHost / http.proxyPort settings (useAsProxy), so its own URLs stay as they are.
package forumsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForumSite {
	public static final String DEFAULT_DATA = "stubs/site/sample-forum.txt";
	public static final int PAGE_SIZE = 20;

	static final Pattern PATH = Pattern.compile("^/wow/([^/]+)/forum/(?:(\\d+)/?|topic/(\\d+))?$");
	static final Pattern PAGE = Pattern.compile("(?:^|&)page=(\\d+)");

	static class Forum {
		String m_sSection, m_sName;
		List<Topic> m_arrayThreads = new ArrayList<Topic>();
	}

	static class Topic {
		String m_sID, m_sFlag, m_sAuthor, m_sTitle, m_sSummary;
		int m_iViews;
		List<String[]> m_arrayPosts = new ArrayList<String[]>();
	}

	protected final Map<String, Forum> m_mapForums = new LinkedHashMap<String, Forum>();
	protected final Map<String, Topic> m_mapThreads = new LinkedHashMap<String, Topic>();
	protected HttpServer m_cServer = null;

	/**
	 * Lines: "section|NAME", "forum|ID|NAME" (in the last section),
	 * "thread|ID|FORUM ID|sticky, featured or -|VIEWS|AUTHOR|TITLE|SUMMARY" and
	 * "post|THREAD ID|AUTHOR|REALM|CLASS NUMBER|CHARACTER INFO|DATE|BODY HTML". Blank lines and
	 * lines starting with # are skipped.
	 */
	public ForumSite(String sDataFile) throws IOException {
		String sSection = "";
		for (String sLine : Files.readAllLines(Paths.get(sDataFile), StandardCharsets.UTF_8)) {
			String[] as = sLine.split("\\|", -1);
			if (sLine.trim().isEmpty() || sLine.startsWith("#")) {
				continue;
			}
			else if (as[0].equals("section")) {
				sSection = as[1];
			}
			else if (as[0].equals("forum")) {
				Forum cForum = new Forum();
				cForum.m_sSection = sSection;
				cForum.m_sName = as[2];
				m_mapForums.put(as[1], cForum);
			}
			else if (as[0].equals("thread")) {
				Topic cThread = new Topic();
				cThread.m_sID = as[1];
				cThread.m_sFlag = as[3];
				cThread.m_iViews = Integer.parseInt(as[4]);
				cThread.m_sAuthor = as[5];
				cThread.m_sTitle = as[6];
				cThread.m_sSummary = as[7];
				m_mapThreads.put(as[1], cThread);
				m_mapForums.get(as[2]).m_arrayThreads.add(cThread);
			}
			else if (as[0].equals("post")) {
				m_mapThreads.get(as[1]).m_arrayPosts.add(as);
			}
			else {
				throw new IOException("Unknown line: " + sLine);
			}
		}
		// Sticky and featured threads come first, the rest keep the order of the file
		for (Forum cForum : m_mapForums.values()) {
			cForum.m_arrayThreads.sort((a, b) -> Boolean.compare(a.m_sFlag.equals("-"), b.m_sFlag.equals("-")));
		}
	}

	/** Starts serving on a free loopback port. */
	public ForumSite start() throws IOException {
		m_cServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_cServer.createContext("/", this::handle);
		m_cServer.start();
		return this;
	}

	/** Points the JVM's plain HTTP proxy at this server, so http://any-host/... reaches it. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", m_cServer.getAddress().getHostString());
		System.setProperty("http.proxyPort", Integer.toString(m_cServer.getAddress().getPort()));
	}

	public void stop() {
		m_cServer.stop(0);
	}

	protected void handle(HttpExchange cExchange) throws IOException {
		Matcher m = PATH.matcher(cExchange.getRequestURI().getPath());
		String sQuery = cExchange.getRequestURI().getQuery();
		Matcher mPage = PAGE.matcher(sQuery == null ? "" : sQuery);
		int iPage = mPage.find() ? Integer.parseInt(mPage.group(1)) : 1;
		String sPage = null;

		if (m.matches() && m.group(2) == null && m.group(3) == null) {
			sPage = forumList();
		}
		else if (m.matches() && m.group(2) != null && m_mapForums.containsKey(m.group(2))) {
			sPage = threadList(m.group(1), m_mapForums.get(m.group(2)), iPage);
		}
		else if (m.matches() && m.group(3) != null && m_mapThreads.containsKey(m.group(3))) {
			sPage = postList(m.group(1), m_mapThreads.get(m.group(3)), iPage);
		}

		if (sPage == null) {
			cExchange.sendResponseHeaders(404, -1);
		}
		else {
			cExchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			cExchange.sendResponseHeaders(200, 0);
			try (OutputStream out = cExchange.getResponseBody()) {
				out.write(sPage.getBytes(StandardCharsets.UTF_8));
			}
		}
		cExchange.close();
	}

	protected String forumList() {
		StringBuilder sb = new StringBuilder("<html><body>\n");
		String sSection = null;
		for (Map.Entry<String, Forum> e : m_mapForums.entrySet()) {
			if (!e.getValue().m_sSection.equals(sSection)) {
				if (sSection != null) {
					sb.append("</div>\n");
				}
				sSection = e.getValue().m_sSection;
				sb.append("<div class=\"child-forum\"><span class=\"forum-title\">").append(escape(sSection)).append("</span>\n");
			}
			sb.append("<a class=\"forum-link\" href=\"").append(e.getKey()).append("/\"><span class=\"forum-title\">")
				.append(escape(e.getValue().m_sName)).append("</span></a>\n");
		}
		if (sSection != null) {
			sb.append("</div>\n");
		}
		return sb.append("</body></html>\n").toString();
	}

	protected String threadList(String sLocale, Forum cForum, int iPage) {
		StringBuilder sb = new StringBuilder("<html><body>\n<div class=\"forum-actions top\"><div class=\"pageNav\">");
		for (int k = 1; k <= pages(cForum.m_arrayThreads.size()); k++) {
			sb.append("<a href=\"?page=").append(k).append("\">").append(k).append("</a>");
		}
		sb.append("</div></div>\n<table><tbody>\n");
		int iEnd = Math.min(cForum.m_arrayThreads.size(), iPage * PAGE_SIZE);
		for (int i = (iPage - 1) * PAGE_SIZE; i < iEnd; i++) {
			Topic cThread = cForum.m_arrayThreads.get(i);
			String sURL = "/wow/" + sLocale + "/forum/topic/" + cThread.m_sID;
			sb.append("<tr id=\"postRow").append(cThread.m_sID).append("\">\n<td class=\"title-cell\"><a class=\"topic-title\" href=\"")
				.append(sURL).append("\"><span itemprop=\"headline\">").append(escape(cThread.m_sTitle)).append("</span></a>\n")
				.append("<div class=\"topic-detail\">\"").append(escape(cThread.m_sSummary)).append("\"</div>\n");
			if (!cThread.m_sFlag.equals("-")) {
				String sFlag = cThread.m_sFlag;
				sb.append("<span class=\"status-text\">").append(Character.toUpperCase(sFlag.charAt(0))).append(sFlag.substring(1)).append("</span>\n");
			}
			int iPostPages = pages(cThread.m_arrayPosts.size());
			if (cThread.m_arrayPosts.size() > PAGE_SIZE) {
				sb.append("<ul class=\"ui-pagination\">");
				for (int k = 1; k <= iPostPages; k++) {
					sb.append("<li><a href=\"").append(sURL).append("?page=").append(k).append("\">").append(k).append("</a></li>");
				}
				sb.append("</ul>\n");
			}
			sb.append("</td>\n<td class=\"author-name\">").append(escape(cThread.m_sAuthor)).append("</td>\n")
				.append("<td class=\"reply-cell\">").append(Math.max(0, cThread.m_arrayPosts.size() - 1)).append("</td>\n")
				.append("<td class=\"view-cell\">").append(cThread.m_iViews).append("</td>\n</tr>\n");
		}
		return sb.append("</tbody></table>\n</body></html>\n").toString();
	}

	protected String postList(String sLocale, Topic cThread, int iPage) {
		StringBuilder sb = new StringBuilder("<html><body>\n");
		int iEnd = Math.min(cThread.m_arrayPosts.size(), iPage * PAGE_SIZE);
		for (int i = (iPage - 1) * PAGE_SIZE; i < iEnd; i++) {
			String[] as = cThread.m_arrayPosts.get(i);
			sb.append("<div class=\"topic-post\">\n<div class=\"post-character\"><a class=\"poster-name\" href=\"/wow/")
				.append(sLocale).append("/character/").append(as[3]).append('/').append(as[2]).append("/\">")
				.append(escape(as[2])).append("</a>\n<span class=\"wow-class-").append(as[4]).append("\">")
				.append(escape(as[5])).append("</span></div>\n")
				.append("<div class=\"post-index\"><a href=\"#").append(i + 1).append("\">#").append(i + 1).append("</a></div>\n")
				.append("<div class=\"date\">").append(escape(as[6])).append("</div>\n")
				.append("<div class=\"post-detail\">").append(as[7]).append("</div>\n</div>\n");
		}
		return sb.append("</body></html>\n").toString();
	}

	static int pages(int iCount) {
		return Math.max(1, (iCount + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
