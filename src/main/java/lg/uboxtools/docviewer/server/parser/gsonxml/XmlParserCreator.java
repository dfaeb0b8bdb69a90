package lg.uboxtools.docviewer.server.parser.gsonxml;

import org.xmlpull.v1.XmlPullParser;

/**
 * Helps create {@link XmlPullParser} instances.
 */
public interface XmlParserCreator extends com.stanfy.gsonxml.XmlParserCreator {
    /**
     * @return Created {@link XmlPullParser} instance.
     */
    XmlPullParser createParser();
}
