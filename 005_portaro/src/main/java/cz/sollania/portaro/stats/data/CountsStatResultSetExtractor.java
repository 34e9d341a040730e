/*
 * Turns a JDBC result set into labeled long counts, taking each label from one named column and
 * each count from another. Rows keep the result-set order, so any SQL ordering is preserved.
 */
package cz.sollania.portaro.stats.data;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.stats.model.LabeledCount;
import cz.sollania.portaro.stats.model.MultipleCountsStat;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.val;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

@RequiredArgsConstructor
public class CountsStatResultSetExtractor implements ResultSetExtractor<MultipleCountsStat<Long>> {
    @NonNull private final String countColumn;
    @NonNull private final String nameColumn;

    @Override
    public MultipleCountsStat<Long> extractData(ResultSet rs) throws SQLException, DataAccessException {
        val counts = new ArrayList<LabeledCount<Long>>();
        // An empty result set yields an empty list, which is still wrapped into a stat object.
        while (rs.next()) {
            // By JDBC rules, getLong returns 0 for an SQL NULL count.
            counts.add(LabeledCount.ofLong(Texts.ofNative(rs.getString(nameColumn)), rs.getLong(countColumn)));
        }
        return MultipleCountsStat.ofLongs(counts);
    }
}
