/*
 * Loads foreign database rows from the central_databaze table, with id_databaze as the id and
 * nazev as the name, and maps each row to a ForeignDatabase.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.util.UrlUtils;
import cz.sollania.portaro.database.SpringDbLabeledIdentifiableLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

public class SpringDbForeignDatabaseLoader
    extends SpringDbLabeledIdentifiableLoader<ForeignDatabase, Integer> {

    public SpringDbForeignDatabaseLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory) {
        super(jdbcTemplate, queryFactory, "central_databaze", "id_databaze", "nazev", "id_databaze");
    }

    @Override
    protected ForeignDatabase createObject(Integer id, String name, ResultSet rs) throws SQLException {
        // Blank or missing values become null. A trailing slash is removed so the templates'
        // "{webUrl}/..." does not produce a double slash: "x/" becomes "x".
        String webUrl = StringUtil.notBlankTrimmedString(rs.getString("portaro"));
        webUrl = webUrl == null ? null : UrlUtils.removeTrailingSlash(webUrl);
        // A blank permalink becomes null, which makes ForeignDatabase fall back to its default
        // templates.
        final String permalink = StringUtil.notBlankTrimmedString(rs.getString("permalink"));
        return new ForeignDatabase(id, name, webUrl, permalink);
    }

}
