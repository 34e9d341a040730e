/*
 * Reads stored backlink URLs for a record from the obalkyknih table and returns each as a link
 * with a fixed label. getByRecord builds the query through the query factory and runs it with this
 * object as the row mapper, so every matching row becomes one link.
 */
package cz.sollania.portaro.record.link;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.commons.web.StaticLink;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@RequiredArgsConstructor
public class SpringDbObalkyKnihRecordLinkLoader implements RecordLinkLoader, RowMapper<Link> {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;

    @Override
    public List<? extends Link> getByRecord(@NonNull Record record) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from("obalkyknih");
        // Rows whose url_backlink is null are excluded in SQL, so mapRow never builds a link with
        // a null URL.
        sq.where().eq("record_id", record.getId()).and().isNotNull("url_backlink");
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
    }

    @Override
    public Link mapRow(ResultSet rs, int rowNum) throws SQLException {
        String backlinkUrl = rs.getString("url_backlink");
        return new StaticLink(backlinkUrl, Texts.ofNative("obalkyknih.cz"));
    }

}
