/*
 * Builds ForeignDatabase objects from rows of table central_databaze, with the base loader
 * supplying id and name and this class reading the remaining columns. Column "portaro" holds the
 * root web URL and column "permalink" an optional link template that, when present, replaces both
 * default templates of the database.
 */
package cz.sollania.portaro.foreigndatabase;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.database.SpringDbLabeledIdentifiableLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.NonNull;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

public class SpringDbForeignDatabaseLoader extends SpringDbLabeledIdentifiableLoader<ForeignDatabase, Integer> {

    public SpringDbForeignDatabaseLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory) {
        super(jdbcTemplate, queryFactory, "central_databaze", "id_databaze", "nazev", "id_databaze");
    }

    @Override
    protected ForeignDatabase createObject(Integer id, String name, ResultSet rs) throws SQLException {
        // A null web URL is not accepted, since every link and availability URL is built from it.
        @NonNull final String webUrl = DbUtils.getStringNotNull(rs, "portaro");
        // Null stays null and leads to the default permalink templates.
        @NullableNotBlank final String permalink = StringUtil.requireNullableNotBlank(rs.getString("permalink"));
        ForeignDatabase foreignDatabase = new ForeignDatabase(id, name, webUrl, permalink);
        return foreignDatabase;
    }

}
