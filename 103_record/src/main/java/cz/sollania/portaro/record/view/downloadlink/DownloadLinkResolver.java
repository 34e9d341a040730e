/*
 * Resolves a record's download links from the record alone, with no extra context.
 */
package cz.sollania.portaro.record.view.downloadlink;

import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.record.Record;

import java.util.List;

public interface DownloadLinkResolver {

    List<Link> resolveLinks(Record record);

}
