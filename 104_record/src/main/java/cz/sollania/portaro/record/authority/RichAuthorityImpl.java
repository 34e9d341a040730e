/*
 * Plain, mutable authority record. Lombok generates accessors for the directory id, cover and last
 * update date, and the name falls back to a printed heading when none is stored.
 */
package cz.sollania.portaro.record.authority;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.record.BasicRecord;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.print.RecordDetailHtmlWithoutLinksPrinter;

import java.time.Instant;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RichAuthorityImpl extends BasicRecord implements RichAuthority {

    private Integer directoryId;
    private IdentifiedFile cover;
    private Instant lastUpdateDate;

    public RichAuthorityImpl(UUID id, Integer kindedId, Fond fond) {
        super(id, kindedId, fond);
        // Default status for a new record; the row mapper overwrites it with the stored status.
        setStatus(RecordStatus.NOT_NATIONAL_CREATED_BY_RECONS);
    }

    @Override
    public String getName() {
        // A null or blank stored name is replaced by the first match of the field query
        // "100,110,111,150", printed as HTML without links. If nothing matches, the blank stored
        // value is returned unchanged.
        if (StringUtil.isNullOrBlank(super.getName())) {
            var query = query("100,110,111,150").getFirst();
            if (query.isAny()) {
                return RecordDetailHtmlWithoutLinksPrinter.printGroup(query.purify());
            }
        }
        return super.getName();
    }

}
