/*
 * Reads the field-type settings of all fonds with one ordered SQL query and maps each row to a
 * FondedFieldTypeEntity. styly is joined with def_fond on id_styl = id_fond, so a style row is
 * returned only when it matches a fond row, and results are ordered by style, field order and
 * subfield order. The query runs inside the read-only transaction template. Extractor converts
 * each row and uses the subfield column to decide whether the row describes a field or a subfield.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.db.QueryUtils;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.support.TransactionTemplate;

@Slf4j
@RequiredArgsConstructor
public class SpringDbFondedFieldTypeEntityLoader
        implements AllValuesProvider<FondedFieldTypeEntity> {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final TransactionTemplate readonlyTransactionTemplate;

    @Override
    public List<FondedFieldTypeEntity> getAll() {
        SelectQuery sq = this.queryFactory.newSelectQuery();
        sq.select("id_styl","poradi_pole","poradi_podp","zpus_zobr","cis_pol","podpole","requirement","force_search_subject","je_autoritni");
        sq.from("styly");
        sq.joins().add(
                "def_fond",
                QueryUtils.COLSEQ(
                        QueryUtils.TC("styly","id_styl"),
                        QueryUtils.TC("def_fond","id_fond")
                )
        );
        sq.orderBy().addAsc("id_styl","poradi_pole","poradi_podp");
        // execute returns the list produced by the callback, so the mapped rows come back in the
        // query's order.
        return readonlyTransactionTemplate.execute(status -> jdbcTemplate.query(sq.getSql(),sq.getParamMap(),new Extractor()));
    }

    @RequiredArgsConstructor
    private static class Extractor implements RowMapper<FondedFieldTypeEntity> {

        @Override
        public FondedFieldTypeEntity mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
            // The style id becomes the entity's fond id, matching the join condition that equates
            // it with def_fond.id_fond.
            Integer fondId = DbUtils.getIntegerNotNull(rs, "id_styl");
            boolean forAuthority = DbUtils.getBooleanNotNull(rs, "je_autoritni");
            // cis_pol is read as an int and turned into text, so 245 becomes "245" and a SQL NULL
            // becomes "0", because getInt returns 0 for NULL.
            String fieldCode = String.valueOf(rs.getInt("cis_pol"));
            String subfieldCode = StringUtil.notBlankTrimmedString(rs.getString("podpole"));
            // When notBlankTrimmedString yields null, the row is a setting of the field itself;
            // otherwise the code is appended as a subfield of that field.
            FieldTypeId fieldTypeId = subfieldCode == null
                    ? FieldTypeId.recordField(forAuthority, fieldCode)
                    : FieldTypeId.recordField(forAuthority, fieldCode).sub(subfieldCode);

            FieldDisplayType fieldDisplayType = FieldDisplayType
                    .CODEBOOK
                    .getById(DbUtils.getIntegerNotNull(rs, "zpus_zobr"));

            FieldRequirementType fieldRequirementType = FieldRequirementType
                    .CODEBOOK
                    .getById(DbUtils.getIntegerNotNull(rs, "requirement"));

            List<FieldForceSearchSubject> fieldForceSearchSubjects = mapFiledForceSearchSubjects(rs);

            // Fields take their order from poradi_pole and subfields from poradi_podp; NULL reads
            // as 0.
            Integer order = subfieldCode == null
                    ? rs.getInt("poradi_pole")
                    : rs.getInt("poradi_podp");

            return new FondedFieldTypeEntity(
                    fondId,
                    fieldTypeId,
                    fieldDisplayType,
                    fieldRequirementType,
                    order,
                    fieldForceSearchSubjects
            );
        }

        /**
         * force_search_subject holds comma-separated codebook ids, and each piece after the split
         * goes to getById untrimmed; an absent or blank column gives an empty list.
         */
        private static List<FieldForceSearchSubject> mapFiledForceSearchSubjects(@NonNull ResultSet rs) throws SQLException {
            Optional<String> forceSearchSubject = DbUtils.getOptionalNotBlankTrimmedString(rs, "force_search_subject");
            List<FieldForceSearchSubject> fieldForceSearchSubjects = forceSearchSubject
                    .map(s -> Arrays
                            .stream(s.split(","))
                            .map(FieldForceSearchSubject.CODEBOOK::getById)
                            .toList())
                    .orElseGet(List::of);

            return fieldForceSearchSubjects;
        }
    }
}
