/*
 * Contract for resolving a document's download links with a caller-supplied context value.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.web.Link;

import java.util.List;

public interface DownloadLinkContextualResolver<CTX> {

    List<Link> resolveLinks(Document record, CTX ctx);

}
