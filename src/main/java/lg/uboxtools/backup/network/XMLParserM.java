/*
 * Builds the same kind of node tree as XMLParser from an XML string: a root named "Document" and
 * one child per element, with the handler moving down on each start tag and back up on each end
 * tag. Text handling differs: character chunks are appended to the current node's value as they
 * arrive, without trimming. APP_NAME and name elements collect their text separately in mChars.
 * Lookups search the tree depth-first by tag name or by value.
 */
package lg.uboxtools.backup.network;

import android.util.Xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParserM {

	public XMLParserM() {
	}

	// XMLparser (to String)
	public XMLDataSetM parse(String str) {
		XMLDataHandler parserT = null;
		XMLDataSetM dataSet = null;
		try {
			parserT = new XMLDataHandler();
			// Null is returned when parsing throws SAXException.
			Xml.parse(str, parserT);
			dataSet = parserT.getXMLDataSet();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return dataSet;
	}

	public class XMLDataSetM {
		private String tagName;
		private String tagValue = null;
		private ArrayList<XMLDataSetM> childList = new ArrayList<XMLDataSetM>();
		private XMLDataSetM parentNode;

		public XMLDataSetM(String tagName, XMLDataSetM parentNode) {
			this.tagName = tagName;
			this.parentNode = parentNode;
		}

		public void addChildNode(XMLDataSetM node) {
			childList.add(node);
		}

		/**
		 * Checks each child and then that child's subtree before moving to the next child, and
		 * never compares this node itself. Gives the first match in document order, or null.
		 */
		public XMLDataSetM getXMLDataSetFromTagName(String paramName) {
			XMLDataSetM retNode = null;
			for (int i = 0; i < getChildList().size(); i++) {
				if (getChildList().get(i).getTagName().equals(paramName))
					return getChildList().get(i);
				else {
					if (getChildList().get(i).getChildList().size() > 0) {
						retNode = getChildList().get(i)
								.getXMLDataSetFromTagName(paramName);
						if (retNode != null)
							break;
					}
				}
			}

			return retNode;
		}

		/**
		 * Yields the parent of the first descendant with an equal value; a match among the direct
		 * children yields this node.
		 */
		public XMLDataSetM getParentXMLDataSetFromTagValue(String paramValue) {
			XMLDataSetM retNode = null;
			for (int i = 0; i < getChildList().size(); i++) {
				if (getChildList().get(i).getTagValue() != null
						&& getChildList().get(i).getTagValue()
								.equals(paramValue))
					return getChildList().get(i).getParentNode();
				else {
					if (getChildList().get(i).getChildList().size() > 0) {
						retNode = getChildList()
								.get(i)
								.getParentXMLDataSetFromTagValue(paramValue);
						if (retNode != null)
							break;
					}
				}
			}

			return retNode;
		}

		/**
		 * Appends all matching descendants to the caller's list in document order, nested matches
		 * included.
		 */
		public void getXMLDataListFromTagName(ArrayList<XMLDataSetM> list,
				String paramName) {

			for (int i = 0; i < getChildList().size(); i++) {
				if (getChildList().get(i).getTagName().equals(paramName))
					list.add(getChildList().get(i));

				if (getChildList().get(i).getChildList().size() > 0)
					getChildList().get(i).getXMLDataListFromTagName(list,
							paramName);
			}

		}

		/**
		 * @param value
		 *            the value to set
		 */
		public void setTagValue(String value) {
			tagValue = value;
		}

		/**
		 * @return the name
		 */
		public String getTagName() {
			return tagName;
		}

		/**
		 * @return the value
		 */
		public String getTagValue() {
			return tagValue;
		}

		/**
		 * @return the childList
		 */
		public ArrayList<XMLDataSetM> getChildList() {
			return childList;
		}

		/**
		 * @return the parentNode
		 */
		public XMLDataSetM getParentNode() {
			return parentNode;
		}
	}

	public class XMLDataHandler extends DefaultHandler {

		private XMLDataSetM xmlList = null;
		private XMLDataSetM currentDataSet;

		public XMLDataSetM getXMLDataSet() {
			return xmlList;
		}

		public void startDocument() throws SAXException {
			xmlList = new XMLDataSetM("Document", null);
			currentDataSet = xmlList;
		}

		public void endDocument() throws SAXException {
			// do nothing
		}

		String mChars = null;

		boolean isAppName = false;

		int mPriCharlength = 0;

		String mPriChar = null;

		boolean isCheckChar = false;

		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if (currentDataSet != null) {
				if (localName.equals("APP_NAME") || localName.equals("name")) {
					isAppName = true;
				}

				XMLDataSetM child = new XMLDataSetM(localName,
						(XMLDataSetM) currentDataSet);
				((XMLDataSetM) currentDataSet).addChildNode(child);

				currentDataSet = child;
			}
		}

		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// Values are written as text arrives, so only the name flag and mChars need resetting
			// here.
			if (localName.equals("APP_NAME") || localName.equals("name")) {
				isAppName = false;
				mChars = null;
			}

			// Moves back to the parent so that later text and siblings attach there.
			currentDataSet = (XMLDataSetM) ((XMLDataSetM) currentDataSet)
					.getParentNode();
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			String value = new String(ch, start, length);

			if (isAppName) {
				// Chunks of one name element are joined, and the node value is replaced with the
				// whole text so far: "Back" then "up" gives "Backup".
				if (mChars == null) {
					mChars = value;
				} else {
					mChars = mChars + value;
				}

				if (mChars.length() > 0) {
					currentDataSet.setTagValue(mChars);
				}

			} else {
				// Chunks are joined and nothing is trimmed. Whitespace-only text after a
				// child's end tag is not added to the parent's value.
				if (value.length() > 0
						&& !(value.trim().length() == 0 && currentDataSet.getChildList().size() > 0)) {
					// Before any child exists, even whitespace is kept: "\n  " before the first
					// child tag becomes the start of the parent's value.
					String prev = currentDataSet.getTagValue();
					currentDataSet.setTagValue(prev == null ? value : prev + value);
				}
			}
		}
	}

}
