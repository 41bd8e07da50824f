/*
 * Builds a list of Emoticon entries during a SAX parse. startDocument creates the list, each
 * Emoticon element becomes an entry, and endElement tags that entry with the id of the enclosing
 * Catalog before adding it. Parse state lives in instance fields, so one handler instance serves
 * one parse at a time. getEmoticons returns null until a document has started.
 */
package com.lorvelix.happy.ui.tools;

import com.lorvelix.entity.Emoticon;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * sax
 */
public class EmoticonXmlHandler extends DefaultHandler {
    private List<Emoticon> emoticons;
    private Emoticon currentEmoticon;
    private String currentElement;
    private String currentCatalog;

    public List<Emoticon> getEmoticons() {
        return emoticons;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        emoticons = new ArrayList<>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if ("Emoticon".equals(localName)) {
            currentEmoticon = new Emoticon();
            // Attributes are read by position, not by name, so the XML must list id, tag and
            // filename in that order.
            currentEmoticon.id = attributes.getValue(0);
            currentEmoticon.tag = attributes.getValue(1);
            currentEmoticon.filename = attributes.getValue(2);
        } else if ("Catalog".equals(localName)) {
            // The catalog's first attribute becomes the parent of each Emoticon that closes before
            // this Catalog closes.
            currentCatalog = attributes.getValue(0);
        }
        currentElement = localName;
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if ("Emoticon".equals(localName)) {
            // An Emoticon outside any Catalog gets a null parent.
            currentEmoticon.parent = currentCatalog;
            emoticons.add(currentEmoticon);
            currentEmoticon = null;
        } else if ("Catalog".equals(localName)) {
            currentCatalog = null;
            currentElement = null;
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Character data is ignored; every Emoticon field comes from attributes.
        super.characters(ch, start, length);
    }
}
