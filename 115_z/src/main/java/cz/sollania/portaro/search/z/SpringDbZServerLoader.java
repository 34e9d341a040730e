/*
 * Loads Z-server definitions from the def_zserver table and builds a ZServer from each row. The
 * base loader is given the table and its column names and calls createObject for each row with the
 * id and name already read. This class adds the authority flag and the list of fonds the server
 * accepts. That list is resolved either from the row's fond id list or, when that list is blank,
 * from all enabled fonds.
 */
package cz.sollania.portaro.search.z;

import cz.sollania.portaro.commons.convert.IdToObjectConverter;
import cz.sollania.portaro.commons.convert.StringToAnyListConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerToAnyConverter;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.database.SpringDbLabeledIdentifiableLoader;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static java.util.Optional.ofNullable;

public class SpringDbZServerLoader extends SpringDbLabeledIdentifiableLoader<ZServer, Integer> {

	private static class DEF_ZSERVER {
		public static final String TABLE = "def_zserver";
		public static final String ID_ZSERVER = "id_zserver";
		public static final String JE_AUTORITNI = "je_autoritni";
		public static final String VALIDFOND = "validfond";
		public static final String PORADI = "poradi";
		public static final String POPIS = "popis";
		public static final String ADRESA = "adresa";
		public static final String DATABAZE = "databaze";
		public static final String CHARSET = "charset";
		public static final String FORMAT = "format";
		public static final String PRENOS = "prenos";
		public static final String UZIVATEL = "uzivatel";
		public static final String HESLO = "heslo";
		public static final String TIMEOUT = "timeout";
	}

	@NonNull
	private final Converter<@NonNull String, @NonNull List<Fond>> stringToFondsConverter;

	@NonNull
	private final AllValuesProvider<Fond> enabledFondsProvider;

	public SpringDbZServerLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory,
								 @NonNull ByIdLoadable<Fond, Integer> fondLoader, @NonNull AllValuesProvider<Fond> enabledFondsProvider) {
		// The last three arguments name the id column, the label column and one more column of the
		// table for the base loader.
		super(jdbcTemplate, queryFactory, DEF_ZSERVER.TABLE, DEF_ZSERVER.ID_ZSERVER, DEF_ZSERVER.POPIS, DEF_ZSERVER.PORADI);

		// Converts a fond id list string into Fond objects: the list converter splits it, each
		// piece is parsed as an integer and looked up through fondLoader, and both throwWhenNull
		// calls make a null result throw rather than end up in the list.
		stringToFondsConverter = StringToAnyListConverter.create(
								StringToIntegerToAnyConverter.nullConvertingToNull(
									new IdToObjectConverter<Integer, Fond>(fondLoader))
										.throwWhenNull())
										.throwWhenNull();
		this.enabledFondsProvider = enabledFondsProvider;
	}

	@Override
	protected ZServer createObject(Integer id, String name, ResultSet rs) throws SQLException {

		// The authority flag decides which fonds survive the filter below, so a server keeps
		// either only authority fonds or only document fonds.
		boolean authorityType = rs.getBoolean(DEF_ZSERVER.JE_AUTORITNI);
		// A blank or missing validfond value means no restriction, so every enabled fond is taken instead.
		Optional<String> validFondIdsString = ofNullable(StringUtil.notBlankTrimmedString(rs.getString(DEF_ZSERVER.VALIDFOND)));
		// Example: an authority server whose validfond lists three fonds, one of them a document
		// fond, ends up with two acceptable fonds. If no listed fond has the right type, the
		// server gets an empty list rather than failing. A listed fond that is not enabled is
		// still kept, because the enabled provider is used only when the column is blank.
		List<Fond> validFonds = validFondIdsString
				.map(stringToFondsConverter::convert)
				.orElseGet(enabledFondsProvider::getAll).stream()
				.filter(authorityType ? Fond::isOfAuthority : Fond::isOfDocument)
				.toList();

		return new ZServer(id, name, authorityType, validFonds);
	}
}
