/*
 * Contract for resolving a document's download links without extra context.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.web.Link;

import java.util.List;

public interface DownloadLinkResolver {
    List<Link> resolveLinks(Document record);
}
