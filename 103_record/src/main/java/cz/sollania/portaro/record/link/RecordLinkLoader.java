/*
 * Contract for sources that supply the web links to show for one record.
 */
package cz.sollania.portaro.record.link;

import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.record.Record;

import java.util.List;

import lombok.NonNull;

public interface RecordLinkLoader {

    List<? extends Link> getByRecord(@NonNull Record record);

}
