/*
 * Builds a tree from an XML string with a SAX handler. A synthetic root named "Document" is made
 * at document start; each start tag adds a child to the current node and makes it current, and
 * each end tag moves back to the parent. Text of APP_NAME and name elements is kept as given,
 * while other elements keep their collected text with all whitespace removed. The tree is then
 * searched depth-first by tag name or by value.
 */
package lg.uboxtools.backup.network;

import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser {

	public XMLParser() {
	}

	// XMLparser (to String)
	public XMLDataSet parse(String str) {
		XMLDataHandler parserT = null;
		XMLDataSet dataSet = null;
		try {
			parserT = new XMLDataHandler();
			// On SAXException the stack trace is printed and null is returned, so callers must
			// check the result.
			Xml.parse(str, parserT);
			dataSet = parserT.getXMLDataSet();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return dataSet;
	}

	public class XMLDataSet {
		private String tagName;
		private String tagValue = null;
		private ArrayList<XMLDataSet> childList = new ArrayList<XMLDataSet>();
		private XMLDataSet parentNode;

		public XMLDataSet(String tagName, XMLDataSet parentNode) {
			this.tagName = tagName;
			this.parentNode = parentNode;
		}

		public void addChildNode(XMLDataSet node) {
			childList.add(node);
		}

		/**
		 * Only descendants are compared, never this node. Each child is checked and then its
		 * subtree is searched before the next child, so the first match in document order is
		 * returned, or null if there is none.
		 */
		public XMLDataSet getXMLDataSetFromTagName(String paramName) {

			XMLDataSet retNode = null;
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
		 * Returns the parent of the first descendant, in document order, whose value equals
		 * paramValue; a match among the direct children returns this node itself.
		 */
		public XMLDataSet getParentXMLDataSetFromTagValue(String paramValue) {

			XMLDataSet retNode = null;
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
		 * Adds every matching descendant to list in document order, including matches nested
		 * inside another match. The list is appended to, not cleared.
		 */
		public void getXMLDataListFromTagName(ArrayList<XMLDataSet> list,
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
		public ArrayList<XMLDataSet> getChildList() {
			return childList;
		}

		/**
		 * @return the parentNode
		 */
		public XMLDataSet getParentNode() {
			return parentNode;
		}
	}

	public class XMLDataHandler extends DefaultHandler {

		private XMLDataSet xmlList = null;
		private XMLDataSet currentDataSet;

		public XMLDataSet getXMLDataSet() {
			return xmlList;
		}

		public void startDocument() throws SAXException {
			xmlList = new XMLDataSet("Document", null);
			currentDataSet = xmlList;
		}

		public void endDocument() throws SAXException {
			// do nothing
		}

		/**
		 * One text buffer serves all non-name elements and is emptied at each of their end tags.
		 */
		StringWriter charsWriter = new StringWriter();

		String mChars = null;

		boolean isAppName = false;

		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if (currentDataSet != null) {

				// While this flag is set, characters go straight to the current node's value
				// instead of the buffer.
				if (localName.equals("APP_NAME") || localName.equals("name")) {
					isAppName = true;
				}

				XMLDataSet child = new XMLDataSet(localName,
						(XMLDataSet) currentDataSet);
				((XMLDataSet) currentDataSet).addChildNode(child);

				currentDataSet = child;
			}
		}

		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			if (localName.equals("APP_NAME") || localName.equals("name")) {
				isAppName = false;
				mChars = null;
			} else {
				// All whitespace is removed, including whitespace inside the text: " a b\n"
				// becomes "ab". Text that is only whitespace leaves the value unset.
				String str = charsWriter.toString().replaceAll("\\s+", "");
				if (str.length() > 0) {
					currentDataSet.setTagValue(str);
				}
				charsWriter.getBuffer().setLength(0);
			}
			// Pops back to the parent so the next sibling attaches to the right node.
			currentDataSet = (XMLDataSet) ((XMLDataSet) currentDataSet)
					.getParentNode();
		}

		public void characters(char[] ch, int start, int length) {

			String value = new String(ch, start, length);

			// SAX may split one text run over several calls, so chunks are joined in mChars and
			// the whole is rewritten each time: "My " then "App" gives "My App".
			if (isAppName) {
				if (mChars == null) {
					mChars = value;
				} else {
					mChars = mChars + value;
				}

				if (mChars.length() > 0) {
					currentDataSet.setTagValue(mChars);
				}

			} else {
				charsWriter.write(ch, start, length);
			}
		}
	}

}
