/*
 * Proposes a document's next volume number with a single SQL query. The query filters the volume
 * table by record id, with DATUM_SMAZANI null and CISLO_VOL not null, orders by ID_VOL descending
 * and keeps one row. The text of that number is trimmed and wrapped in a DefaultSequenceItem,
 * whose next() gives the result.
 */
package cz.sollania.portaro.exemplar.volumenumber;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.exemplar.volume.SpringDbVolumeLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.sequence.DefaultSequenceItem;
import cz.sollania.portaro.sequence.SequenceItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.exemplar.volume.SpringDbVolumeLoader.*;

/**
 * Takes the number of the document's last (highest id) not deleted volume and returns its next.
 */
@RequiredArgsConstructor
public class SpringDbVolumeNumberSequenceItemLoader implements VolumeNumberSequenceItemLoader {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public @Nullable SequenceItem getByDocument(@NonNull Record document) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(CISLO_VOL).from(SpringDbVolumeLoader.TABLE);
        // Volumes without a number are excluded here, so the newest numbered volume decides even
        // when newer unnumbered ones exist.
        sq.where().eq(RECORD_ID, document.getId()).and().isNull(DATUM_SMAZANI).and().isNotNull(CISLO_VOL);
        sq.orderBy().addDesc(ID_VOL);
        // Together with the descending order, a single-row range makes the highest ID_VOL win, not
        // the highest number.
        sq.setRange(Range.forSingle());
        List<String> numbers = jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), String.class);
        String last = ListUtil.firstOrNull(numbers);
        // A whitespace-only number gives null, even if older volumes carry usable numbers.
        // Otherwise, for example, " 12 " is trimmed to "12" before next() is called.
        return last == null || last.isBlank() ? null : new DefaultSequenceItem(last.trim()).next();
    }
}
