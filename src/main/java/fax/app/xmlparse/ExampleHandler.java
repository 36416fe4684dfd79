package fax.app.xmlparse;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * SAX handler for a country list document: the text of every <country> element is collected, and
 * at the end of the document the names are published in CouID, which Inbound_new reads to pick
 * the flag images.
 */
public class ExampleHandler extends DefaultHandler {

    /**
     * This starts empty, never null, so readers can index it before any parse.
     */
    public static String[] CouID = new String[0];

    private final ArrayList<String> names = new ArrayList<String>();
    private StringBuilder text;

    @Override
    public void startDocument() {
        // Clearing here keeps names from an earlier document out of a reused handler.
        names.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("country".equalsIgnoreCase(elementName(localName, qName))) {
            // Text can arrive in several characters calls, so it is collected in a builder.
            text = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text outside a country element is ignored.
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (text != null && "country".equalsIgnoreCase(elementName(localName, qName))) {
            String name = text.toString().trim();
            // Blank entries are dropped, so CouID holds only non-empty names.
            if (name.length() > 0) {
                names.add(name);
            }
            text = null;
        }
    }

    @Override
    public void endDocument() {
        // CouID is replaced only at the document's end; a parse that fails midway leaves the
        // earlier array.
        CouID = names.toArray(new String[0]);
    }

    private static String elementName(String localName, String qName) {
        // localName is empty when the parser is not namespace-aware; the qualified name is used
        // then.
        return localName != null && localName.length() > 0 ? localName : qName;
    }
}
