/*
 * Resolves a record's download links with help from a caller-supplied context of type CTX.
 */
package cz.sollania.portaro.record.view.downloadlink;

import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.record.Record;

import java.util.List;

public interface DownloadLinkContextualResolver<CTX> {

    List<Link> resolveLinks(Record record, CTX ctx);

}
