/*
 * Turns an XML string into a tree of XMLData nodes using a namespace-aware SAX parser. XMLHandler
 * receives the callbacks: startElement creates a node, attaches it to the open element and pushes
 * that element on a stack, characters appends trimmed text to the open node, and endElement checks
 * the closing name and pops back to the parent. Namespaced names become prefix:local through
 * mappings recorded in startPrefixMapping. parse returns the root node, or null after logging if
 * anything throws.
 */
package com.garlerio.warcraftforumviewer;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser {
	
	private static final String				TAG = "XMLParser";
	
	public static class XMLAttribute {
		public String				m_sName = null;
		public String				m_sData = null;
	};
	
	public static class XMLData {
		public String				m_sName = null;
		public String				m_sData = null;
		public ArrayList<XMLData>	m_cChildren = new ArrayList<XMLData>();
		public ArrayList<XMLAttribute>	m_cAttributes = new ArrayList<XMLAttribute>();
		
		/**
		 * Compares ignoring case and does not stop at a match, so with duplicate names the last
		 * one wins; null means no such attribute.
		 */
		public String getAttribute(String sName) {
			String	sData = null;
			int		i, iCount;
			
			iCount = m_cAttributes.size();
			for (i = 0; i < iCount; i++) {
				XMLAttribute cAttribute = m_cAttributes.get(i);
				if (cAttribute.m_sName.equalsIgnoreCase(sName)) {
					sData = cAttribute.m_sData;
				}
			}
			
			return sData;
		}
	};
	
	public static class XMLHandler extends DefaultHandler {
		/**
		 * Holds the ancestors of m_cCurrentData with the innermost last; m_cCurrentData is the
		 * element still open, and m_cRoot is the first element started.
		 */
		private ArrayList<XMLData>			m_cStack;
		private XMLData						m_cCurrentData, m_cRoot;
		private Hashtable<String, String>	m_cHashUriToPrefix;

		public XMLHandler() {
			m_cRoot = null;
			m_cCurrentData = null;
			m_cStack = new ArrayList<XMLData>();
			m_cHashUriToPrefix = new Hashtable<String, String>();
		}
		
		/**
		 * Whitespace-only pieces are dropped, and trimmed pieces are joined with newlines. Text
		 * the parser delivers in two calls, or text on both sides of a child element, therefore
		 * becomes two lines.
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			String	s = new String(ch).substring(start, start + length).trim();
			
			if (!s.equals("")) {
				if (m_cCurrentData == null) {
					throw new SAXException("Found data but no start/end tags");
				}
				else {
					if (m_cCurrentData.m_sData == null || m_cCurrentData.m_sData.equals("")) {
						m_cCurrentData.m_sData = s;
					}
					else {
						m_cCurrentData.m_sData = m_cCurrentData.m_sData + "\n" + s;
					}
				}
			}
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			String	s, sPrefix;
			
			if (m_cCurrentData == null) {
				// Hmm, elements ended without corresponding start?
				throw new SAXException("End tag '" + localName + "' came before start tag");
			}
			
			s = localName.trim();
			if (uri != null && uri.length() > 0) {
				sPrefix = m_cHashUriToPrefix.get(uri);
				if (sPrefix != null && sPrefix.length() > 0) {
					s = sPrefix + ":" + s;
				}
			}
			// Start and end names are built the same way and compared ignoring case; when the root
			// closes, the stack is empty and current stays on the root.
			if (s.equalsIgnoreCase(m_cCurrentData.m_sName)) {
				if (m_cStack.size() > 0) {
					m_cCurrentData = m_cStack.get(m_cStack.size() - 1);
					m_cStack.remove(m_cStack.size() - 1);
				}
				else {
					if (m_cCurrentData == m_cRoot) {
						// Returned to root OK
					}
					else {
						// Hmm, something went wrong here
						throw new SAXException("Parsing error near end tag '" + m_cCurrentData.m_sName + "'");
					}
				}
			}
			else {
				// Hmm, mismatching elements
				throw new SAXException("Parsing error, expected end tag '" + m_cCurrentData.m_sName + "'");
			}
		}
		
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			XMLData					cData = new XMLData();
			XMLAttribute			cAttribute = new XMLAttribute();
			int							iCount;
			String					s, sPrefix;
			
			s = localName.trim();
			if (uri != null && uri.length() > 0) {
				sPrefix = m_cHashUriToPrefix.get(uri);
				if (sPrefix != null && sPrefix.length() > 0) {
					s = sPrefix + ":" + s;
				}
			}
			cData.m_sName = s;
			iCount = attributes.getLength();
			for (int i = 0; i < iCount; i++) {
				cAttribute = new XMLAttribute();
				
				// Attribute names keep only the local part, without any namespace prefix.
				cAttribute.m_sName = attributes.getLocalName(i).trim();
				cAttribute.m_sData = attributes.getValue(i).trim();
				
				cData.m_cAttributes.add(cAttribute);
			}
			if (m_cCurrentData != null) {
				m_cCurrentData.m_cChildren.add(cData);
			}
			else {
				m_cRoot = cData;
			}
			if (m_cCurrentData != null) {
				m_cStack.add(m_cCurrentData);
			}
			m_cCurrentData = cData;
		}
		
		public void startPrefixMapping(String prefix, String uri) {
			// A later mapping for the same uri replaces the earlier prefix, and an empty
			// default-namespace prefix is skipped by the name builders.
			m_cHashUriToPrefix.put(uri, prefix);
		}
	};
	
	public XMLParser() {
	}
	
	public static XMLData parse(String sXML) {
		SAXParserFactory	spf = SAXParserFactory.newInstance();
		SAXParser			sp;
		XMLReader			xr;
		XMLHandler			cHandler;
		XMLData				cData = null;

		try {
			// Namespace awareness makes the parser fill in localName, from which the handler
			// builds element names.
			spf.setNamespaceAware(true);
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e) {
				// Parser can't switch off external entities; carry on with its defaults
			}
			cHandler = new XMLHandler();
			
			// The text is read as chars, so characters above 0xFF reach the parser unchanged.
			Reader is = new StringReader(sXML);
			InputSource src = new InputSource(is);
			
			xr.setContentHandler(cHandler);
			xr.parse(src);
			
			cData = cHandler.m_cRoot;
		} 
		catch (Exception e) {
			Log.log(TAG, "parse()", e);
		}

		return cData;
	}
}
