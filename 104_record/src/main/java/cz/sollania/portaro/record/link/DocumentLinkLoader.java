/*
 * A contract that produces the web links for a given rich document.
 */
package cz.sollania.portaro.record.link;

import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.record.document.RichDocument;

import java.util.List;

public interface DocumentLinkLoader {

    List<? extends Link> getByDocument(RichDocument document);

}
