package com.garlerio.warcraftforumviewer;

import android.content.Context;
import android.text.Html;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Scrapes forum lists, thread lists and posts out of the forum HTML by plain string searching,
 * with no DOM parser. Every parse method returns null rather than an empty list when nothing
 * matched.
 */
public class WarcraftForums
{
    public static final String TAG = "WarcraftForums";

    public static String DEFAULT_URL_FORUM_ROOT = "http://us.battle.net";
    public static String DEFAULT_URL_FORUM_LIST = DEFAULT_URL_FORUM_ROOT + "/wow/en/forum/";
    public String URL_FORUM_ROOT = DEFAULT_URL_FORUM_ROOT;
    public String URL_FORUM_LIST = DEFAULT_URL_FORUM_LIST;

    public static final String XPATH_FORUM_LIST         = "//a[@class='forum-link']";

    protected HashMap<String, String> m_hashHeaders = new HashMap<String, String>();

    /**
     * Default constuctor
     */
    public WarcraftForums()
    {
    }


    /**
     * Return the list of forums available.
     * 
     * @return ArrayList - List of WarcraftForum objects.
     */
    public ArrayList<WarcraftForum> getForumList()
    {
        return getForumList(URL_FORUM_LIST);
    }

    /**
     * Return the list of forums available.
     * 
     * @param sBaseURL The URL of the forum list
     * @return ArrayList - List of WarcraftForum objects.
     */
    public ArrayList<WarcraftForum> getForumList(String sBaseURL)
    {
        String sData = null;

        Log.d(TAG, "getForumList(" + sBaseURL + ") downloading START");
        sData = Inet.getUrl(sBaseURL);
        Log.d(TAG, "getForumList(" + sBaseURL + ") downloading END");

        return getForumListFromData(sBaseURL, sData);
    }

    /**
     * Return the list of forums from supplied data.
     * 
     * @param sBaseURL The base URL to apply relative forum links. If no default is known, set to empty string.
     * @param sForumHtml The HTML formatted forum list used to extract the forum entries.
     * @return ArrayList - List of WarcraftForum objects.
     */
    public ArrayList<WarcraftForum> getForumListFromData(String sBaseURL, String sForumHtml)
    {
        int iPos = 0;
        int iOnParent = 0;
        int iNextParentPos = 0;
        int iParentCount = 0;
        int iFirstParentPos = 0;
        WarcraftForum forum = null;
        ArrayList<WarcraftForum> arrayForums = new ArrayList<WarcraftForum>();
        HtmlSection sectionForumLink = null;
        HtmlSection sectionForumParent = null;
        HtmlSection sectionTitle = null;
        String sParentTitle = null;
        String sSection = null;
        String sTemp = null;
        // This records the start offset of each "child-forum" block in the page, so forum links
        // can be assigned to the section they fall inside.
        class ForumParent
        {
            String m_sName = null;
            int m_iPos = 0;
        };
        ForumParent parent = null;
        ArrayList<ForumParent> arraySections = new ArrayList<ForumParent>();

        try
        {
            Log.d(TAG, "Loading url: " + sBaseURL);

            // Create a mapping from the different forum sections to the urls in the list.
            // The href container will be nested inside the div of the forum secion the urls belong to. 
            iPos = 0;
            // The first pass collects every section title and its start offset, in page order. The
            // second pass depends on these offsets increasing.
            while (iPos >= 0)
            {
                sectionForumParent = getHtmlSection(sForumHtml, "class=\"child-forum\"", iPos);
                if (sectionForumParent != null)
                {
                    sectionTitle = getHtmlSection(sectionForumParent.m_sText, "class=\"forum-title\"", 0);
                    sParentTitle = getHtmlInnerText(sectionTitle.m_sText);
                    // Section titles can carry trailing markup, so only the text before the first
                    // "<" is kept.
                    if (sParentTitle.indexOf("<") >= 0)
                        sParentTitle = sParentTitle.substring(0, sParentTitle.indexOf("<"));
                    sParentTitle = sParentTitle.trim();

                    int iParentPos = sectionForumParent.m_iPos;

                    parent = new ForumParent();
                    parent.m_sName = sParentTitle;
                    parent.m_iPos = iParentPos;
                    arraySections.add(parent);

                    iPos = sectionForumParent.m_iPosEnd;
                }
                else
                    iPos = -1;
            }

            iParentCount = arraySections.size();
            // The first section is chosen before any link is read. Links that appear before the
            // first section block are therefore labelled with the first section's name. With no
            // sections at all, sSection stays null.
            if (iOnParent < iParentCount)
            {
                parent = arraySections.get(iOnParent);
                iFirstParentPos = parent.m_iPos;
                // An iNextParentPos of -1 means the current section is the last one, and no
                // further switching happens.
                if (1 < iParentCount)
                    iNextParentPos = arraySections.get(1).m_iPos;
                else
                    iNextParentPos = -1;
                sSection = fromHtml(parent.m_sName);
            }

            // Parse all the forum links in the forum list  
            iPos = 0;
            while (iPos >= 0)
            {
                sectionForumLink = getHtmlSection(sForumHtml, "class=\"forum-link", iPos);
                if (sectionForumLink != null)
                {
                    forum = new WarcraftForum();

                    // Determine if this link is in a new parent forum section
                    while (sectionForumLink.m_iPos > iNextParentPos && iNextParentPos > -1)
                    {
                        iOnParent++;
                        parent = arraySections.get(iOnParent);
                        if (iOnParent + 1 < iParentCount)
                            iNextParentPos = arraySections.get(iOnParent + 1).m_iPos;
                        else
                            iNextParentPos = -1;
                        sSection = fromHtml(parent.m_sName);
                    }

                    forum.m_sSection = sSection;

                    // Parse the forum name
                    sectionTitle = getHtmlSection(sectionForumLink.m_sText, "class=\"forum-title\"", 0);
                    if (sectionTitle != null)
                    {
                        sTemp = getHtmlInnerText(sectionTitle.m_sText);
                        // iPos is reused here as a scratch index. It is overwritten from the
                        // section end before the loop tests it again.
                        iPos = sTemp.indexOf("<");
                        if (iPos >= 0)
                            forum.m_sName = sTemp.substring(0, iPos);
                        else
                            forum.m_sName = sTemp;
                        forum.m_sName = fromHtml(forum.m_sName);
                        forum.m_sName = forum.m_sName.trim();
                    }

                    // Parse the forum url
                    forum.m_sURL = getHtmlAttribute(sectionForumLink.m_sText, "href");
                    if (!forum.m_sURL.toLowerCase().startsWith("http"))
                        forum.m_sURL = sBaseURL + forum.m_sURL;
                    forum.m_sURL = forum.m_sURL.trim();

                    arrayForums.add(forum);

                    iPos = sectionForumLink.m_iPosEnd;
                }
                else
                    iPos = -1;
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "getForumList()", ex);
        }

        // Callers get null, not an empty list, when the page had no forum links.
        if (arrayForums.size() == 0)
            arrayForums = null;

        return arrayForums;
    }

    /**
     * Parse the supplied HTML and create a WarcraftForum object.
     * 
     * @param sEntry The HTML that contains the forum link.
     * @return The WarcraftForum that was extracted from the HTML.
     */
    protected WarcraftForum parseForumLink(String sEntry)
    {
        // This reads an older markup form. The URL comes from the first href and the name from the
        // text after the "int-padding" element. Both must be found, or null is returned.
        int iPos = 0;
        int iEndPos = 0;
        WarcraftForum forum = null;

        if (sEntry != null && sEntry.length() > 0)
        {
            forum = new WarcraftForum();

            iPos = sEntry.indexOf("href=");
            if (iPos >= 0)
            {
                iPos += 5;
                // The value is read up to the next double quote, so only unquoted values or
                // double-quoted values are handled.
                if (sEntry.charAt(iPos) == '"')
                    iPos++;
                iEndPos = sEntry.indexOf("\"", iPos);
                if (iEndPos > 0)
                    forum.m_sURL = sEntry.substring(iPos, iEndPos);
            }

            iPos = sEntry.indexOf("class=\"int-padding\"");
            if (iPos >= 0)
            {
                iPos = sEntry.indexOf(">", iPos);
                if (iPos >= 0)
                {
                    iPos++;
                    iEndPos = sEntry.indexOf("<", iPos);
                    if (iEndPos >= 0)
                    {
                        forum.m_sName = sEntry.substring(iPos, iEndPos);
                        forum.m_sName = forum.m_sName.trim();
                        forum.m_sName = fromHtml(forum.m_sName);
                    }
                }
            }
        }

        // Validate that a forum object was created
        if (forum == null || forum.m_sName == null || forum.m_sURL == null)
            forum = null;
        else
        {
            forum.m_sName = forum.m_sName.trim();
            forum.m_sURL = forum.m_sURL.trim();
        }

        return forum;
    }

    /**
     * Searches data for the lowest occurrence of any of the list of find strings.
     * @return Index of first find string or -1 if none found
     */
    protected int findText(String sData, int iStartingPos, ArrayList<String> arrayFind)
    {
        // The result is the lowest index among the search strings, or -1 when sData or arrayFind
        // is empty.
        int iPos = -1;
        int iPosFind = 0;
        int iCount = 0;

        if (sData != null && sData.length() > 0 && arrayFind != null && arrayFind.size() > 0)
        {
            iCount = arrayFind.size();
            for (int i = 0; i < iCount; i++)
            {
                iPosFind = sData.indexOf(arrayFind.get(i), iStartingPos);
                if (iPosFind >= 0 && (iPos == -1 || iPosFind < iPos))
                    iPos = iPosFind;
            }
        }

        return iPos;
    }

    /**
     * Get list of WarcraftThread objects from the specified forum page.
     * 
     * @param sForumURL The url of the forums thread list.
     * @param iPageNumber The current page number to retrieve.
     * @return ArrayList of WarcraftThread objects. Null if unsuccessful.
     */
    public ArrayList<WarcraftThread> getThreads(String sForumURL, int iPageNumber)
    {
        // Page 1 uses the bare forum URL; later pages add "?page=N".
        String sPageURL = sForumURL;
        if (iPageNumber > 1)
            sPageURL += "?page=" + iPageNumber;

        Log.d(TAG, "getThreads(" + sForumURL + ") downloading START");
        String sForumHtml = Inet.getUrl(sPageURL);
        Log.d(TAG, "getThreads(" + sForumURL + ") downloading END");

        return getThreadsFromData(sForumURL, sForumHtml);
    }

    /**
     * Get list of WarcraftThread objects from the supplied data.
     * 
     * @param sBaseURL The forum's URL, which relative thread links are joined to.
     * @param sForumHtml The HTML formatted thread list used to extract the thread entries.
     * @return ArrayList of WarcraftThread objects. Null if unsuccessful.
     */
    public ArrayList<WarcraftThread> getThreadsFromData(String sBaseURL, String sForumHtml)
    {
        WarcraftThread thread = null;
        ArrayList<WarcraftThread> arrayThreads = new ArrayList<WarcraftThread>();

        HtmlSection sectionRow = null;
        HtmlSection sectionTitle = null;
        HtmlSection sectionURL = null;
        HtmlSection sectionHeadline = null;
        HtmlSection sectionDetails = null;
        HtmlSection sectionStatus = null;
        HtmlSection sectionAuthor = null;
        HtmlSection sectionReplies = null;
        HtmlSection sectionViews = null;
        HtmlSection sectionPageNav = null;
        HtmlSection sectionPageRef = null;

        int iPos = 0;
        int iPosFind = 0;
        int iPage = 0;
        int iMaxPage = 0;
        String sText = null;

        while (iPos >= 0)
        {
            // Each thread row is an element whose id starts with "postRow".
            sectionRow = getHtmlSection(sForumHtml, "id=\"postRow", iPos);
            if (sectionRow != null)
            {
                thread = new WarcraftThread();
                sectionTitle = getHtmlSection(sectionRow.m_sText, "class=\"title-cell\"", 0);
                if (sectionTitle != null)
                {
                    // Parse the threads details from the title section
                    sectionDetails = getHtmlSection(sectionTitle.m_sText, "class=\"topic-detail\"", 0);
                    if (sectionDetails != null)
                    {
                        thread.m_sDetails = fromHtml(getHtmlInnerText(sectionDetails.m_sText));

                        // One leading quote and one trailing quote are removed from the thread
                        // summary text.
                        if (thread.m_sDetails.startsWith("\""))
                            thread.m_sDetails = thread.m_sDetails.substring(1);
                        if (thread.m_sDetails.endsWith("\""))
                            thread.m_sDetails = thread.m_sDetails.substring(0, thread.m_sDetails.length() - 1);
                    }

                    // Parse the thread url from the title section
                    sectionURL = getHtmlSection(sectionTitle.m_sText, "class=\"topic-title\"", 0);
                    if (sectionURL != null)
                    {
                        thread.m_sURL = fromHtml(getHtmlAttribute(sectionURL.m_sText, "href"));
                        // URLs starting with "/" are resolved against URL_FORUM_ROOT, other
                        // relative ones against the forum's URL.
                        thread.m_sURL = addBaseURL(thread.m_sURL, sBaseURL);

                        // Parse the threads title from the title section
                        sectionHeadline = getHtmlSection(sectionURL.m_sText, "itemprop=\"headline\"", 0);
                        sText = getHtmlInnerText(sectionHeadline.m_sText);
                        iPosFind = sText.indexOf('<');
                        if (iPosFind >= 0)
                            sText = sText.substring(0, iPosFind);
                        thread.m_sTitle = fromHtml(sText.trim());
                    }

                    // Parse the threads state from the title section
                    sectionStatus = getHtmlSection(sectionTitle.m_sText, "class=\"status-text\"", 0);
                    if (sectionStatus != null)
                    {
                        sText = getHtmlInnerText(sectionStatus.m_sText);
                        // Featured threads are flagged as sticky, the same as sticky ones.
                        if (sText != null && sText.toLowerCase().indexOf("sticky") >= 0)
                            thread.m_bSticky = true;
                        else if (sText != null && sText.toLowerCase().indexOf("featured") >= 0)
                            thread.m_bSticky = true;
                    }
                }

                // Parse the threads author from the row
                sectionAuthor = getHtmlSection(sectionRow.m_sText, "class=\"author-name\"", 0);
                if (sectionAuthor != null)
                {
                    sText = getHtmlInnerText(sectionAuthor.m_sText);
                    // The author name may be wrapped in a span, which is peeled one level.
                    if (sText.indexOf("<span") == 0)
                        sText = getHtmlInnerText(sText);
                    iPosFind = sText.indexOf("<img");
                    // The name is cut at "<img"; trim then drops the space before the image tag.
                    if (iPosFind >= 0)
                        sText = sText.substring(0, iPosFind);
                    thread.m_sAuthor = fromHtml(sText.trim());
                }

                // Parse the # of replies the thread has from the row
                sectionReplies = getHtmlSection(sectionRow.m_sText, "class=\"reply-cell\"", 0);
                if (sectionReplies != null)
                {
                    sText = getHtmlInnerText(sectionReplies.m_sText);
                    iPosFind = sText.indexOf("<");
                    if (iPosFind >= 0)
                        sText = sText.substring(0, iPosFind).trim();
                    // Separators such as the one in "1,234" are dropped. Empty counts leave the
                    // default of 0.
                    sText = sText.replaceAll("\\D", "");
                    if (sText != null && sText.length() > 0)
                        thread.m_iReplies = Integer.parseInt(sText);
                }

                // Parse the # of views the thread has from the row
                sectionViews = getHtmlSection(sectionRow.m_sText, "class=\"view-cell\"", 0);
                if (sectionViews != null)
                {
                    sText = getHtmlInnerText(sectionViews.m_sText);
                    iPosFind = sText.indexOf("<");
                    if (iPosFind >= 0)
                        sText = sText.substring(0, iPosFind).trim();
                    sText = sText.replaceAll("\\D", "");
                    if (sText != null && sText.length() > 0)
                        thread.m_iViews = Integer.parseInt(sText);
                }

                // Determine how many pages the thread has
                sectionPageNav = getHtmlSection(sectionRow.m_sText, "class=\"ui-pagination\"", 0);
                if (sectionPageNav != null)
                {
                    // The row-scan position is borrowed for the page-link loop. That loop always
                    // ends with -1, so it is reset from the row end afterwards.
                    iPos = 0;
                    iMaxPage = 0;
                    while (iPos >= 0)
                    {
                        sectionPageRef = getHtmlSection(sectionPageNav.m_sText, "<a", iPos);
                        if (sectionPageRef != null)
                        {
                            sText = getHtmlAttribute(sectionPageRef.m_sText, "href");
                            if (sText != null && sText.length() > 0)
                            {
                                // The page number is taken from after the last "=" in each link.
                                // For example, "?page=7" gives 7, and the highest page found wins.
                                iPosFind = sText.lastIndexOf('=');
                                if (iPosFind >= 0)
                                {
                                    iPage = Integer.parseInt(sText.substring(iPosFind + 1));
                                    if (iPage > iMaxPage)
                                        iMaxPage = iPage;
                                }
                            }

                            iPos = sectionPageRef.m_iPosEnd;
                        }
                        else
                            iPos = -1;
                    }

                    thread.m_iMaxPages = iMaxPage;
                }
                else
                    thread.m_iMaxPages = thread.m_iReplies / 20;
                // Every thread reports at least one page.
                if (thread.m_iMaxPages < 1)
                    thread.m_iMaxPages = 1;

                arrayThreads.add(thread);

                iPos = sectionRow.m_iPosEnd;
            }
            else
                iPos = -1;
        }

        // A page with no thread rows returns null.
        if (arrayThreads.size() == 0)
            arrayThreads = null;

        return arrayThreads;
    }

    /**
     * Determine the # of pages the specified thread has.
     * 
     * @param sForumURL The url of the thread.
     * @return Returns the # of pages the thread has.
     */
    protected int getThreadMaxPages(String sForumURL)
    {
        HtmlSection sectionForumNav = null;
        HtmlSection sectionPageNav = null;
        HtmlSection sectionPageRef = null;
        int iPos = 0;
        int iPosFind = 0;
        int iPage = 0;
        int iMaxPage = 0;
        String sText = null;

        Log.d(TAG, "getThreadMaxPages(" + sForumURL + ") downloading START");
        String sForumHtml = Inet.getUrl(sForumURL);
        Log.d(TAG, "getThreadMaxPages(" + sForumURL + ") downloading END");

        sectionForumNav = getHtmlSection(sForumHtml, "class=\"forum-actions top\"", 0);
        if (sectionForumNav != null)
        {
            sectionPageNav = getHtmlSection(sectionForumNav.m_sText, "class=\"pageNav\"", 0);
            if (sectionPageNav != null)
            {
                iPos = 0;
                iMaxPage = 0;
                while (iPos >= 0)
                {
                    sectionPageRef = getHtmlSection(sectionPageNav.m_sText, "<a", iPos);
                    if (sectionPageRef != null)
                    {
                        sText = getHtmlAttribute(sectionPageRef.m_sText, "href");
                        if (sText != null && sText.length() > 0)
                        {
                            iPosFind = sText.lastIndexOf('=');
                            if (iPosFind >= 0)
                            {
                                iPage = Integer.parseInt(sText.substring(iPosFind + 1));
                                if (iPage > iMaxPage)
                                    iMaxPage = iPage;
                            }
                        }

                        iPos = sectionPageRef.m_iPosEnd;
                    }
                    else
                        iPos = -1;
                }
            }
        }

        if (iMaxPage < 1)
            iMaxPage = 1;

        return iMaxPage;
    }

    /**
     * Searches the input HTML string and returns the first occurrence of the find string's parent tag that contains the find string.
     * The returned section will also include any children of the tag so the specified tag will be properly closed.
     * @param sText The HTML to search through
     * @param sFind The string to find
     * @param iStartPos The index to start the search at
     */
    protected HtmlSection getHtmlSection(String sText, String sFind, int iStartPos)
    {
        String sTag;
        String sFoundTag;
        int iPos;
        int iPosStart;
        int iPosSpace;
        int iPosEndTag;
        int iPosStartTag;
        int iTagMatches = 0;
        boolean bIsEndTag = false;
        HtmlSection result = null;
        int iPosEnd = -1;

        // Find our "find string"
        iPos = sText.indexOf(sFind, iStartPos);
        if (iPos >= 0)
        {
            // Find the start of the parent tag
            iPos = sText.lastIndexOf("<", iPos);
            if (iPos >= 0)
            {
                iPosStart = iPos;
                iPosSpace = sText.indexOf(" ", iPosStart);
                iPosEndTag = sText.indexOf(">", iPosStart);
                iPos = iPosSpace;
                // The tag name ends at whichever comes first, a space or ">". For example, "<div
                // class=x>" gives "div" and "<li>" gives "li".
                if (iPos == -1 || (iPosEndTag >= 0 && iPosEndTag < iPos))
                    iPos = iPosEndTag;
                sTag = sText.substring(iPosStart + 1, iPos).trim();

                // Check if the tag self closes itself
                if (iPosEndTag >= 0 && sText.charAt(iPosEndTag - 1) == '/')
                    iPosEnd = iPosEndTag;
                else
                    iTagMatches = 1; // Not self closing, find the close tag

                // Find the end of the parent tag
                iPos = iPosEndTag + 1;
                // This is a nesting counter for tags with the same name as the parent. Each
                // same-named opening tag adds one and each same-named closing tag subtracts one.
                // In "<div a><div></div></div>" the section ends at the second "</div>". Other tag
                // names are ignored.
                while (iTagMatches > 0)
                {
                    iPosEndTag = sText.indexOf(">", iPos);
                    // The tag for each ">" is found by stepping back to the nearest "<". A ">"
                    // inside an attribute value or in text can therefore be read as a tag
                    // boundary.
                    if (iPosEndTag >= 0)
                        iPosStartTag = sText.lastIndexOf("<", iPosEndTag);
                    else
                        iPosStartTag = -1;

                    if (iPosEndTag >= 0 && iPosStartTag >= 0)
                    {
                        // Find that tag's name
                        bIsEndTag = false;
                        sFoundTag = sText.substring(iPosStartTag + 1, iPosEndTag);
                        sFoundTag = getTagName(sFoundTag);
                        if (sFoundTag.startsWith("/"))
                        {
                            bIsEndTag = true;
                            sFoundTag = sFoundTag.substring(1);
                        }

                        // Does its tag name match our parent tag?
                        if (sFoundTag.equalsIgnoreCase(sTag))
                        {
                            // Is it an end tag or start tag?
                            if (bIsEndTag)
                                iTagMatches--; // End tag
                            else
                                iTagMatches++; // Starting tag
                        }

                        // Did we find the end of the parent tag?
                        if (iTagMatches == 0)
                            iPosEnd = iPosEndTag;

                        iPos = iPosEndTag + 1;
                    }
                    else
                        break;
                }

                // Create a HtmlSection object
                if (iPosEnd >= 0)
                {
                    result = new HtmlSection();
                    result.m_sText = sText.substring(iPosStart, iPosEnd + 1);
                    result.m_iPos = iPosStart;
                    result.m_iPosEnd = iPosEnd;
                }
            }
        }

        return result;
    }

    /**
     * Returns the HTML tag name that is after the "<" (eg: "a href="url"" returns "a")
     */
    protected String getTagName(String sTag)
    {
        int iPosSpace = sTag.indexOf(" ");
        int iPosEndTag = sTag.indexOf(">");
        int iPos = iPosSpace;
        String sTagName = null;

        // The name ends at whichever comes first, a space or ">". With neither present, the whole
        // string is the name. "/div" keeps its slash for the caller to test.
        if (iPos == -1 || (iPosEndTag >= 0 && iPosEndTag < iPos))
            iPos = iPosEndTag;
        if (iPos >= 0)
            sTagName = sTag.substring(0, iPos);
        else
            sTagName = sTag;
        sTagName = sTagName.trim();

        return sTagName;
    }

    /**
     * Returns the inner text of the HTML tag (eg: "<a href="url">link</a>" returns "link")
     * @param sHtml The HTML tag to get the inner text for.
     */
    protected String getHtmlInnerText(String sHtml)
    {
        String sText = null;
        int iPosEnd;
        int iPos = 0;

        // The inner text runs from the first ">" to the last "<". Nested markup is kept; for
        // example, "<a><b>x</b></a>" gives "<b>x</b>". Callers trim at "<" or call this again to
        // peel one level.
        iPos = sHtml.indexOf(">");
        if (iPos >= 0)
        {
            iPos++;
            iPosEnd = sHtml.lastIndexOf("<");
            // An empty element such as "<a></a>" makes both indexes equal, and the result is null,
            // not "".
            if (iPosEnd >= 0 && iPosEnd > iPos)
                sText = sHtml.substring(iPos, iPosEnd).trim();
        }

        return sText;
    }

    /**
     * Returns the value of the HTML attribute in the specified HTML tag (eg: "<a href="url">link</a>" returns "url" when searching for "href")
     * @param sHtml The HTML tag to search through.
     * @param sAttribute The HTML attribute to search for.
     */
    protected String getHtmlAttribute(String sHtml, String sAttribute)
    {
        int iPos = 0;
        int iPosEnd;
        int iLength = sAttribute.length();
        String sAttributeValue = null;
        
        // Searching starts after the first space so that the tag name itself is not matched as an
        // attribute name.
        iPos = sHtml.indexOf(" ");
        if (iPos >= 0)
        {
            // Loop through all the instances if sAttribute has been used so we aren't partially matching another attribute
            iPos = sHtml.indexOf(sAttribute, iPos);
            while (iPos >= 0)
            {
                // Verify that after sAttribute is an equal sign and a quoted string
                iPos += iLength;
                // Spaces are allowed between the attribute name and "=". A name that is not
                // followed by "=" is treated as part of another attribute, and the loop moves to
                // the next occurrence.
                while (sHtml.charAt(iPos) == ' ')
                    iPos++;
                if (sHtml.charAt(iPos) == '=')
                {
                    // Now find the end quote
                    iPos++;
                    if (sHtml.charAt(iPos) == '\'')
                        iPosEnd = sHtml.indexOf('\'', iPos + 1);
                    else if (sHtml.charAt(iPos) == '\"')
                        iPosEnd = sHtml.indexOf('\"', iPos + 1);
                    else
                    {
                        // Unquoted value starts right after the equal sign
                        iPos--;
                        iPosEnd = sHtml.indexOf(' ', iPos + 1);
                        int iPosEndTag = sHtml.indexOf('>', iPos + 1);
                        if ((iPosEnd == -1) || (iPosEndTag != -1 && iPosEndTag < iPosEnd))
                            iPosEnd = iPosEndTag;
                    }
                    
                    if (iPosEnd >= 0)
                    {
                        sAttributeValue = sHtml.substring(iPos + 1, iPosEnd);
                        break;
                    }
                }

                // Move on to the next instance of sAttribute
                iPos = sHtml.indexOf(sAttribute, iPos);
            }
        }
        
        return sAttributeValue;
    }

    /**
     * Removes HTML tags so only the text remains.
     * @param sHtml The HTML to remove tags from
     */
    protected String fromHtml(String sHtml)
    {
        // This decodes entities and strips tags using Android's Html class. A null argument is not
        // guarded here.
        return Html.fromHtml(sHtml).toString();
    }

    /**
     * Retrieves all the posts for a WarcraftThread and returns them in a list.
     * @param sThreadURL The thread being viewed.
     * @param iPageNumber The page number to retrieve
     */
    protected ArrayList<WarcraftPost> getPosts(String sThreadURL, int iPageNumber)
    {
        String sForumHtml = null;
        int iPos = 0;
        int iPosFind = 0;
        HashMap<String, String> mapHeaders = new HashMap<String, String>();

        // The page query is added before the ".." collapse, so it ends up on the collapsed URL.
        if (iPageNumber > 1)
            sThreadURL += "?page=" + iPageNumber;

        iPos = sThreadURL.indexOf("..");
        while (iPos >= 0)
        {
            iPosFind = sThreadURL.lastIndexOf("/", iPos);
            if (iPosFind >= 0)
                iPosFind = sThreadURL.lastIndexOf("/", iPosFind - 1);
            if (iPosFind >= 0)
            {
                sThreadURL = sThreadURL.substring(0, iPosFind) + sThreadURL.substring(iPos + 2);
                iPos = sThreadURL.indexOf("..");
            }
            else
                iPos = -1;
        }

        // Only this request sends an explicit Accept header. The other downloads use Inet.getUrl
        // with its defaults.
        mapHeaders.put("Accept", "text/html, application/xhtml+xml, */*");

        Log.d(TAG, "getPosts(" + sThreadURL + ") downloading START");
        sForumHtml = Inet.getUrl(sThreadURL, null,null,null, mapHeaders);
        Log.d(TAG, "getPosts(" + sThreadURL + ") downloading END");

        return getPostsFromData(sForumHtml);
    }

    /**
     * Parses the supplied HTML and return the array of WarcraftPost objects found.
     * @param sForumHtml The HTML formatted post list used to extract the thread entries.
     */
    public ArrayList<WarcraftPost> getPostsFromData(String sForumHtml)
    {
        ArrayList<WarcraftPost> arrayPosts = new ArrayList<WarcraftPost>();
        HtmlSection sectionRow = null;
        HtmlSection sectionCharacterInfo = null;
        HtmlSection sectionCharacterDesc = null;
        HtmlSection sectionDetail = null;
        HtmlSection sectionPostInfo = null;
        HtmlSection sectionPostNumber = null;
        HtmlSection sectionPostDate = null;
        WarcraftPost post = null;
        int iPos = 0;
        String sText = null;

        // First find the row for a post
        while (iPos >= 0)
        {
            // Each post is an element whose class starts with "topic-post".
            sectionRow = getHtmlSection(sForumHtml, "class=\"topic-post", iPos);
            if (sectionRow != null)
            {
                post = new WarcraftPost();

                // Then find the poster info (name, class/level, etc)
                sectionCharacterInfo = getHtmlSection(sectionRow.m_sText, "class=\"poster-name\"", 0);
                if (sectionCharacterInfo != null)
                {
                    post.m_sAuthor = fromHtml(getHtmlInnerText(sectionCharacterInfo.m_sText));
                    post.m_sProfileURL = addBaseURL(getHtmlAttribute(sectionCharacterInfo.m_sText, "href"), null);
                }
                // Character info is taken from the element whose class names the character's class.
                sectionCharacterDesc = getHtmlSection(sectionRow.m_sText, "class=\"wow-class-", 0);
                if (sectionCharacterDesc != null)
                {
                    sText = getHtmlInnerText(sectionCharacterDesc.m_sText);
                    // The character text may be wrapped in one more element, which is peeled one
                    // level.
                    if (sText.startsWith("<"))
                        sText = getHtmlInnerText(sText);
                    post.m_sCharacterInfo = fromHtml(sText.trim());
                }
                
                // Next the post body
                sectionDetail = getHtmlSection(sectionRow.m_sText, "class=\"post-detail\"", 0);
                // The post body is kept as raw inner HTML and is not passed through fromHtml, so
                // its markup survives.
                if (sectionDetail != null)
                    post.m_sDetails = getHtmlInnerText(sectionDetail.m_sText);
                
                // Then the posts id number
                sectionPostInfo = getHtmlSection(sectionRow.m_sText, "class=\"post-index\"", 0);
                if (sectionPostInfo != null)
                {
                    sectionPostNumber = getHtmlSection(sectionPostInfo.m_sText, "href=\"#", 0);
                    if (sectionPostNumber != null)
                    {
                        sText = getHtmlInnerText(sectionPostNumber.m_sText);
                        if (sText.startsWith("#"))
                            sText = sText.substring(1);
                        // Post numbers are shown as "#12", and the "#" is removed before parsing.
                        // Non-numeric text throws.
                        post.m_iPostNumber = Integer.parseInt(sText);
                    }
                }
                
                // Now the post's date
                sectionPostDate = getHtmlSection(sectionRow.m_sText, "class=\"date\"", 0);
                if (sectionPostDate != null)
                    post.m_sPostDate = fromHtml(getHtmlInnerText(sectionPostDate.m_sText));

                // Posts with no body text are dropped. The rest keep page order.
                if (post.m_sDetails != null && post.m_sDetails.length() > 0)
                    arrayPosts.add(post);

                iPos = sectionRow.m_iPosEnd;
            }
            else
                iPos = -1;
        }

        // A page with no posts that have a body returns null.
        if (arrayPosts.size() == 0)
            arrayPosts = null;

        return arrayPosts;
    }

    /**
     * Adds the base url to a forum or thread's url if needed.
     * @param sURL The relative URL used to map to a full URL.
     * @param sBaseURL The base URL of the forum list or forum/thread url.
     */
    protected String addBaseURL(String sURL, String sBaseURL)
    {
        // A URL containing "http" anywhere is left as it is. A URL starting with "/" is joined to
        // the site root. Any other URL is joined to sBaseURL, with exactly one "/" between them.
        if (sURL != null && sURL.toLowerCase().indexOf("http") < 0)
        {
            if (sURL.startsWith("/"))
                sURL = URL_FORUM_ROOT + sURL;
            else if (!sBaseURL.endsWith("/"))
                sURL = sBaseURL + "/" + sURL;
            else
                sURL = sBaseURL + sURL;
        }
        
        return sURL;
    }

    /**
     * Sets the list forum URL so the corrected root forum URL can be determined.
     * @param sURL The list forum URL (eg: "http://us.battle.net/wow/en/forum/")
     */
    public void setForumURL(String sURL)
    {
        int iPos = sURL.indexOf("://");
        if (iPos >= 0)
        {
            iPos += 3;
            iPos = sURL.indexOf("/", iPos);
        }

        // Both fields are set together, so the root and the list URL always come from the same
        // input.
        if (iPos >= 0)
        {
            URL_FORUM_ROOT = sURL.substring(0, iPos);
            URL_FORUM_LIST = sURL;
        }
    }
    
    public String getForumURLRoot()
    {
        return URL_FORUM_ROOT;
    }
    public String getForumURLList()
    {
        return URL_FORUM_LIST;
    }

    /**
     * The ForumEntry class has two parts: A URL and a name; both strings.
     * 
     */
    public static class ForumEntry
    {
        public String m_sURL = null;
        public String m_sName = null;

        public ForumEntry(String sURL, String sName)
        {
            m_sURL = sURL;
            m_sName = sName;
        }

        /**
         * These are the selectable regional forum lists, in the order the user sees them. The
         * display names come from string resources.
         */
        public static ForumEntry[] getAll(Context context)
        {
            ArrayList<ForumEntry> list = new ArrayList<WarcraftForums.ForumEntry>();

            list.add(new ForumEntry("http://us.battle.net/wow/en/forum/", context.getString(R.string.forumname_america_english)));
            list.add(new ForumEntry("http://us.battle.net/wow/es/forum/", context.getString(R.string.forumname_america_spanish)));

            list.add(new ForumEntry("http://eu.battle.net/wow/de/forum/", context.getString(R.string.forumname_europe_german)));
            list.add(new ForumEntry("http://eu.battle.net/wow/en/forum/", context.getString(R.string.forumname_europe_english)));
            list.add(new ForumEntry("http://eu.battle.net/wow/es/forum/", context.getString(R.string.forumname_europe_spanish)));
            list.add(new ForumEntry("http://eu.battle.net/wow/fr/forum/", context.getString(R.string.forumname_europe_french)));
            list.add(new ForumEntry("http://eu.battle.net/wow/ru/forum/", context.getString(R.string.forumname_europe_russian)));

            // The list is copied into a fixed array so that it can back a simple selection list.
            ForumEntry[] entries = new ForumEntry[list.size()];
            entries = list.toArray(entries);

            return entries;
        }

        public String toString()
        {
            return m_sName;
        }
    }

    public static class WarcraftForum
    {
        public long m_lID = 0;
        public String m_sName = null;
        public String m_sURL = null;
        public String m_sSection = null;
        public int m_iRetrievedPages = 0;
        public int m_iMaxPages = 0;
        public long m_lLastRetrieved = 0;

        public String toString()
        {
            return m_sName;
        }
    }

    public static class WarcraftThread
    {
        public long m_lID = 0;
        public String m_sTitle = null;
        public String m_sAuthor = null;
        public String m_sURL = null;
        public long m_lForum = 0;
        public String m_sDetails = null;
        public boolean m_bSticky = false;
        public int m_iViews = 0;
        public int m_iReplies = 0;
        public int m_iRetrievedPages = 0;
        public int m_iMaxPages = 0;
        public long m_lLastRetrieved = 0;

        public String toString()
        {
            return m_sTitle;
        }
    }

    public static class WarcraftPost
    {
        public long m_lID = 0;
        public String m_sDetails = null;
        public String m_sAuthor = null;
        public String m_sPostDate = null;
        public String m_sCharacterInfo = null;
        public String m_sServer = null;
        public int m_iPostNumber = 0;
        public long m_lThread = 0;
        public String m_sProfileURL = null;

        public String toString()
        {
            return m_sDetails;
        }
    }

    /**
     * m_iPos is the index of the opening "<" and m_iPosEnd the index of the closing ">", both
     * within the searched string. Both are -1 until the section is filled in.
     */
    protected class HtmlSection
    {
        public String m_sText = null;
        public int m_iPos = -1;
        public int m_iPosEnd = -1;
    }
}
