/*
 * Reads the rows of one fond's style from the styly table and turns each row into a
 * RichEditableFieldTypeDto. The query and the row mapper are built per call, so the loader keeps
 * no state between calls. A row with a subfield code becomes a subfield entry under its field, and
 * a row without one becomes an entry for the field itself.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondResolver;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Loads editable field type DTOs from the database - table <code>styly</code>.
 */
@RequiredArgsConstructor
public class SpringDbRichEditableFieldTypeDtoByFondLoader {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    /**
     * Loads style field types of the given fond (styles are keyed by fond id).
     */
    public List<RichEditableFieldTypeDto> loadStyl(@NonNull Fond fond) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from("styly");
        sq.where().eq("id_styl", fond.getId());
        // Whether the fond is an authority fond decides the prefix ("a" or "d") of every field
        // and subfield type id in the result.
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), new Extractor(FondResolver.isAuthorityFond(fond)));
    }

    @RequiredArgsConstructor
    private static class Extractor implements RowMapper<RichEditableFieldTypeDto> {

        /**
         * Set once per query, so every row of one result gets the same authority flag.
         */
        private final boolean inAuthorityRecord;

        @Override
        public RichEditableFieldTypeDto mapRow(ResultSet rs, int rowNum) throws SQLException {
            // A null id_styl column fails the row with a NullPointerException instead of producing
            // a DTO without a style.
            Integer styleId = Objects.requireNonNull(DbUtils.getInteger(rs, "id_styl"));
            // The field number is read as an int and turned into text, so a stored 7 becomes "7"
            // with no leading zeros, and a SQL NULL reads as 0 and becomes "0".
            String fieldCode = String.valueOf(rs.getInt("cis_pol"));
            String subfieldCode = StringUtil.notBlankTrimmedString(rs.getString("podpole"));
            FieldTypeId topfieldTypeId = FieldTypeId.recordField(inAuthorityRecord, fieldCode);
            // A null subfield code marks a row that describes the field itself. Otherwise the
            // subfield id hangs under the field id, and the caller uses that parent link to group
            // subfields.
            FieldTypeId fieldTypeId = subfieldCode == null ? topfieldTypeId : FieldTypeId.subfield(topfieldTypeId, subfieldCode);
            FieldDisplayType fieldDisplayType = FieldDisplayType.CODEBOOK.getById(DbUtils.getIntegerNotNull(rs, "zpus_zobr"));
            // Field rows take their order from poradi_pole and subfield rows from poradi_podp, and
            // a SQL NULL in the chosen column reads as 0.
            Integer order = subfieldCode == null ? rs.getInt("poradi_pole") : rs.getInt("poradi_podp");
            boolean entryElement = rs.getBoolean("je_vstup");
            return new RichEditableFieldTypeDto(styleId, fieldTypeId, fieldDisplayType, order, entryElement);
        }

    }

}
