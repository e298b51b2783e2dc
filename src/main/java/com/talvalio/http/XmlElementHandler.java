/*
 * Reports each XML element's text to a listener when the element ends, using SAX callbacks that
 * share one text buffer.
 */
package com.talvalio.http;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML 映射
 */
public class XmlElementHandler extends DefaultHandler {
    private StringBuffer textBuffer;
    private ElementListener listener;

    public XmlElementHandler(ElementListener listener) {
        this.listener = listener;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        textBuffer.append(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        listener.onElementEnd(localName, textBuffer.toString());
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // The buffer is created here, so characters and element callbacks must come after
        // startDocument.
        textBuffer = new StringBuffer();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The buffer is cleared at each start tag but not at end tags. For <a><b>x</b>y</a>, the
        // listener receives b with "x", then a with "xy".
        textBuffer.setLength(0);
    }

    public interface ElementListener {
        void onElementEnd(String localName, String text);
    }
}
