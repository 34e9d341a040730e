/*
 * Loads backlinks for a document from the obalkyknih table. It builds the select with the query
 * factory and maps each row to a static link labelled obalkyknih.cz. The class is its own row
 * mapper, so getByDocument passes itself to the JDBC query. The query returns one link per
 * matching row, or an empty list when there is none.
 */
package cz.sollania.portaro.record.link;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.commons.web.StaticLink;
import cz.sollania.portaro.record.document.RichDocument;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@AllArgsConstructor
public class SpringDbObalkyKnihDocumentLinkLoader implements DocumentLinkLoader, RowMapper<Link> {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @Override
    public List<? extends Link> getByDocument(RichDocument document) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from("obalkyknih");
        // Only rows for this record that have a non-null url_backlink are selected, so mapRow
        // never builds a link without a URL.
        sq.where()
                .eq("record_id", document.getId())
                .and()
                .isNotNull("url_backlink");

        return jdbcTemplate.query(
                sq.getSql(), sq.getParamMap(),
                this
        );
    }

    @Override
    public Link mapRow(ResultSet rs, int rowNum) throws SQLException {
        String backlinkUrl = rs.getString("url_backlink");
        return new StaticLink(backlinkUrl, Texts.ofNative("obalkyknih.cz"));
    }
}
