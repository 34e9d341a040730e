package cz.sollania.portaro.appserver;

import java.util.Optional;

import lombok.NonNull;

import org.jdom2.Document;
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
}
