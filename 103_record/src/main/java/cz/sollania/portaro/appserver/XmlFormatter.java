package cz.sollania.portaro.appserver;

import java.io.IOException;
import java.io.StringReader;
import java.util.Optional;

import lombok.NonNull;

import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Writes XML documents indented (e.g. for logs and error reports).
 */
public class XmlFormatter {

    public Optional<String> tryConvertToPrettyString(@NonNull Document document) {
        try {
            return Optional.of(new XMLOutputter(Format.getPrettyFormat()).outputString(document));
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }

    /**
     * Indents the XML text; a text that is not well-formed XML is returned as it is.
     */
    public String convertToPrettyString(@NonNull String xml) {
        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setExpandEntities(false);
            return tryConvertToPrettyString(builder.build(new StringReader(xml))).orElse(xml);
        } catch (JDOMException | IOException e) {
            return xml;
        }
    }
}
