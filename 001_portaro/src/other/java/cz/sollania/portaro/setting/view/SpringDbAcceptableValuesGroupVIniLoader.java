/*
 * Loads a group of acceptable string values from the database. It hands a table name and two
 * column names to the shared Spring JDBC loader base and turns each result row into an identifier
 * paired with a label. The row's obsah column becomes both the identifier and the fallback label.
 */
package cz.sollania.portaro.setting.view;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.object.AbstractSpringDbAcceptableValuesGroupLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

public class SpringDbAcceptableValuesGroupVIniLoader
		extends AbstractSpringDbAcceptableValuesGroupLoader<LabeledIdentified<String>, String> {

	public SpringDbAcceptableValuesGroupVIniLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory) {
		super(jdbcTemplate, queryFactory, "ini_valhod", "id_valhod", "poradi");
	}

	@Override
	public LabeledIdentified<String> mapRow(ResultSet rs, int rowNum) throws SQLException {
		String value = rs.getString("obsah");

		// The label is popis unless that is blank, so a row with obsah X and an empty popis is
		// labeled X.
		Text text = Texts.ofNative(
				StringUtil.firstNotBlank(rs.getString("popis"), value)
		);

		return new LabeledId<>(value, text);
	}

}
