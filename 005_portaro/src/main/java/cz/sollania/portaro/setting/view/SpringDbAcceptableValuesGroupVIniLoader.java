/*
 * Loads acceptable-value groups from the ini_valhod table. It passes the superclass the table
 * name, the poradi column and a mapper that builds group ids, and maps each row to a labeled
 * value.
 */
package cz.sollania.portaro.setting.view;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.object.AbstractSpringDbAcceptableValuesGroupLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.NonNull;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

public class SpringDbAcceptableValuesGroupVIniLoader
    extends AbstractSpringDbAcceptableValuesGroupLoader<LabeledIdentified<String>>
{
    public SpringDbAcceptableValuesGroupVIniLoader(
        NamedParameterJdbcOperations jdbcTemplate,
        QueryFactory queryFactory
    )
    {
        // The superclass runs the queries, and this class only supplies the table, the column name
        // and the two row mappers.
        super(jdbcTemplate, queryFactory, "ini_valhod", "poradi", createGroupIdMapper());
    }

    private static @NonNull RowMapper<String> createGroupIdMapper()
    {
        return (rs, rowNum) -> {
            // Builds the group id from the numeric id_valhod column, so id_valhod 7 becomes
            // "INIVAL7".
            Integer nativeGroupId = DbUtils.getIntegerNotNull(rs, "id_valhod");
            return "INIVAL" + nativeGroupId;
        };
    }

    @Override
    public LabeledIdentified<String> mapRow(ResultSet rs, int rowNum) throws SQLException
    {
        String value = rs.getString("obsah");
        // The label is popis unless it is blank, in which case the value is used, so popis "" with
        // obsah "A" gives label "A".
        Text text = Texts.ofNative(StringUtil.firstNotBlank(
            rs.getString("popis"),
            value)
        );
        return new LabeledId<>(value, text);
    }
}
