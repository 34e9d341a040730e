/*
 * Reads exemplars and their signatures from the exemplar table by building SQL with the query
 * factory and running it through the named-parameter JDBC template. Loading by id or ids is not
 * done here but handed to the delegated all-by-ids loader. The other queries map rows with the
 * given row mapper and order results by PORADI, then ID_EX, so equal PORADI values still come in a
 * stable order.
 */
package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.volume.SpringDbVolumeLoader;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.Delegate;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.exemplar.ExemplarRowMapper.*;

/**
 * Exemplar loader over kat1_5; loading by ids goes through the given all-by-ids loader.
 */
@RequiredArgsConstructor
public class SpringDbExemplarLoader implements ExemplarLoader {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull @Delegate private final IdAndIdsLoadable<Exemplar, Integer> exemplarAllByIdsLoader;
    @NonNull private final RowMapper<Exemplar> exemplarRowMapper;

    @Override
    public List<String> getAllNonNullSignaturesByDocument(@NonNull Record document) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(SIGNATURA).from(TABLE);
        sq.where().eq(RECORD_ID, document.getId()).and().isNotNull(SIGNATURA);
        sq.orderBy().addAsc(PORADI, ID_EX);
        // Only rows with a set signature are selected, so no null enters the list. The result is
        // copied into a new ArrayList.
        return new ArrayList<>(jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), String.class));
    }

    @Override
    public List<Exemplar> getAllByVolume(@NonNull Volume volume, @NonNull List<Department> departments) {
        // ALL_DEPARTMENTS is compared by reference: that very list means no department filter. Any
        // other empty list means no department can match, so an empty list is returned without
        // querying.
        if (departments != ALL_DEPARTMENTS && departments.isEmpty()) {
            return new ArrayList<>();
        }
        SelectQuery sq = selectExemplars(queryFactory.newSelectQuery());
        // Only exemplars of this volume whose FK_UBYTEK is null are taken.
        sq.where().eq(FK_VOLUME, volume.getId()).and().isNull(FK_UBYTEK);
        if (departments != ALL_DEPARTMENTS) {
            // Restricts FK_PUJC to the ids of the given departments, e.g. departments 2 and 5 give
            // FK_PUJC IN (2, 5).
            sq.where().and().in(FK_PUJC, ListUtil.getListOfIds(departments));
        }
        sq.orderBy().addAsc(PORADI, ID_EX);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), exemplarRowMapper);
    }

    @Override
    public List<Exemplar> getAllByBundle(@NonNull Exemplar binding) {
        // Only when both the bundled volume number and year are null is no query run. If either is
        // set, the query below is built.
        if (binding.getBundledVolumeNumber() == null && binding.getBundledVolumeYear() == null) {
            return new ArrayList<>();
        }
        SelectQuery sq = selectExemplars(queryFactory.newSelectQuery());
        // Picks issue-type exemplars of the binding's record, leaving out the binding itself and
        // rows with FK_UBYTEK set. Their volume must be one whose number and year equal the
        // binding's bundled ones, and the subquery on the volume table supplies those volume ids.
        sq.where()
                .eq(RECORD_ID, binding.getRecordId())
                .and().eq(TYP_CISLA, ExemplarType.ISSUE.getId())
                .and().notEq(ID_EX, binding.getId())
                .and().isNull(FK_UBYTEK)
                .and().in(FK_VOLUME, volumes -> {
                    volumes.select(SpringDbVolumeLoader.ID_VOL).from(SpringDbVolumeLoader.TABLE);
                    volumes.where().eq(SpringDbVolumeLoader.CISLO_VOL, binding.getBundledVolumeNumber()).and().eq(SpringDbVolumeLoader.ROK, binding.getBundledVolumeYear());
                });
        sq.orderBy().addAsc(PORADI, ID_EX);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), exemplarRowMapper);
    }
}
