package cz.sollania.portaro.resourcesupdate.migrationto20;
import cz.sollania.portaro.commons.convert.StringToStringListConverter;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.resourcesupdate.UpdatesProvider;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

public class Migration13To20UpdatesProvider implements UpdatesProvider {
	private static final Logger logger = LoggerFactory.getLogger(Migration13To20UpdatesProvider.class);

	private final JdbcTemplate jdbcTemplate;

	private Map<Long, Long> getBuildingToRentalConversionTable(JdbcTemplate jdbcTemplate) {
		return jdbcTemplate.query("SELECT id_budova_puv, id_pujc FROM def_pujc", rs -> {
			Map<Long, Long> buildingToRentalMap = new HashMap<>();
			while (rs.next()) {
				Long oldId = rs.getLong("id_budova_puv");
				long newId = rs.getLong("id_pujc");
				buildingToRentalMap.put(oldId, newId);
			}
			return buildingToRentalMap;
		});
	}

	private String convertBuildingsToRentalsString(String oldVal, String oldValAcceptableDelimiters, String newValDelimiter, Map<Long, Long> buildingToRentalConversionTable) {
		List<String> oldBuildingStrings = new StringToStringListConverter(oldValAcceptableDelimiters)
				.skipBlankItems()
				.trimResults(true)
				.convert(oldVal);
		List<String> newRentalIds = ListUtil.convert(oldBuildingStrings, given0 -> {
			String oldBuildingString = (String) given0;
			try {
				long oldBuildingId = Long.parseLong(oldBuildingString.trim());
				Long newRentalId = buildingToRentalConversionTable.get(oldBuildingId);
				if (newRentalId != null) {
					return String.valueOf(newRentalId);
				} else {
					logger.warn("New rental id not found for old building id " + oldBuildingId);
				}
			} catch (NumberFormatException e) {
				logger.warn("Cannot convert \"" + oldBuildingString + "\" to old building id");
			}
			return oldBuildingString;
		});
		return StringUtil.listToString(newRentalIds, newValDelimiter);
	}

	private void updateLLKeywordForType(int typtisk, String oldKeyword, String newKeyword) {
		List<Map<String, Object>> query = jdbcTemplate.query("select ID_TISKSEST, DEF_LL from DEF_TISKSEST where FK_TYPTISK = " + typtisk + " and def_ll is not null", new ColumnMapRowMapper());
		query.forEach(row -> {
			Integer tisksestId = (Integer) row.get("ID_TISKSEST");
			byte[] data = (byte[]) row.get("DEF_LL");
			logger.warn("Conversion of DEF_TISKSEST ID_TISKSEST=" + tisksestId + " for " + oldKeyword + "->" + newKeyword);
			String oldContent = new String(data, StandardCharsets.UTF_16LE);
			updateLLKeywordForType(tisksestId, oldContent, oldKeyword, newKeyword);
		});
	}

	private void updateLLKeywordForType(Integer tisksestId, String oldContent, String oldKeyword, String newKeyword) {
		String newContent = DefTisksestMigrationHelper.convertKeyword(oldContent, oldKeyword, newKeyword);
		if (oldContent.equals(newContent)) {
			logger.warn(oldKeyword + " was not found in ID_TISKSEST=" + tisksestId);
			if (oldContent.contains(oldKeyword)) {
				logger.warn("...but it contains " + oldKeyword + ", so check it:\n" + oldContent);
			}
		} else {
			logger.warn(oldKeyword + " was found in ID_TISKSEST=" + tisksestId + " ... updating\n"
					+ "OLD CONTENT:\n" + oldContent
					+ "\n"
					+ "NEW CONTENT:\n" + newContent
					+ "\n");
			byte[] bytes = newContent.getBytes(StandardCharsets.UTF_16LE);
			jdbcTemplate.update("update DEF_TISKSEST set DEF_LL = ? where ID_TISKSEST = " + tisksestId, bytes);
		}
	}

	private static String keepSource(String source) {
		return source;
	}

	private static String convertFacetNames(String source) {
		return new StringToStringListConverter()
				.skipBlankItems()
				.convert(source)
				.stream()
				.map(facetName -> {
					if (facetName.equals("REZS_BUDOVA")) { // old facet key, now it is REZS_PUJC
						return "REZS_PUJC";
					} else {
						return facetName;
					}
				})
				.collect(Collectors.joining(","));
	}

	private String lookupLocationIdFirst(String source) {
		try {
			Integer newLocationId = jdbcTemplate.queryForObject("SELECT ID_LOKACE FROM DEF_LOKACE WHERE upper(KOD_LOKACE) = ?", Integer.class, source.toUpperCase());
			return String.valueOf(newLocationId);
		} catch (EmptyResultDataAccessException e) {
			logger.error("Wrong value in DEFAULTLOKACE: '" + source + "' - such location not found in DEF_LOKACE.KOD_LOKACE, returning old");
			return source;
		}
	}

	private String lookupLocationIdSecond(String source) {
		try {
			Integer newLocationId = jdbcTemplate.queryForObject("SELECT ID_LOKACE FROM DEF_LOKACE WHERE upper(KOD_LOKACE) = ?", Integer.class, source.toUpperCase());
			return String.valueOf(newLocationId);
		} catch (EmptyResultDataAccessException e) {
			logger.error("Wrong value in DEFAULTLOKACE: '" + source + "' - such location not found in DEF_LOKACE.KOD_LOKACE, returning old");
			return source;
		}
	}
}
