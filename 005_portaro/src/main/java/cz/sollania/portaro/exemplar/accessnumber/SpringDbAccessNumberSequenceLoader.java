/*
 * Loads the access number sequences from def_prircis_rady that apply to a fond and location,
 * building the SQL with the query factory and running it through the named-parameter JDBC
 * template. Each of the two filters keeps rows with an empty column, plus the rows equal to the
 * given value when one is given. The ordering puts specific rows first. Rows are mapped by mapRow,
 * which takes the fond from the caller and the location from the location loader.
 */
package cz.sollania.portaro.exemplar.accessnumber;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Access number sequences from def_prircis_rady. A sequence applies to a fond and location when
 * its fk_dokfond and fk_lokace equal them or are empty (valid for all); the specific ones come
 * first.
 */
@RequiredArgsConstructor
public class SpringDbAccessNumberSequenceLoader implements AccessNumberSequenceLoader {

    public static final String TABLE = "def_prircis_rady";
    public static final String ID_PRIRCIS = "id_prircis";
    public static final String FK_DOKFOND = "fk_dokfond";
    public static final String FK_LOKACE = "fk_lokace";
    public static final String PRIR_PREF = "prir_pref";
    public static final String PRIR_TELO = "prir_telo";
    public static final String PRIR_DELKA = "prir_delka";
    public static final String PRIR_SUFF = "prir_suff";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final ByIdLoadable<Location, Integer> locationLoader;

    @Override
    public List<AccessNumberSequence> getByFondAndLocation(@Nullable Fond fond, @Nullable Location location) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select().from(TABLE);
        // With fond id 3 this gives (fk_dokfond IS NULL OR fk_dokfond = 3). With a null fond, only
        // rows valid for every fond remain.
        Brackets fondCondition = sq.where().and().brackets().isNull(FK_DOKFOND);
        if (fond != null) {
            fondCondition.or().eq(FK_DOKFOND, fond.getId());
        }
        Brackets locationCondition = sq.where().and().brackets().isNull(FK_LOKACE);
        if (location != null) {
            locationCondition.or().eq(FK_LOKACE, location.getId());
        }
        // Ascending on the IS NULL expressions sorts false before true, so rows with a set fond
        // come first. Among those, rows with a set location come first, and the rest are ordered
        // by id.
        sq.orderBy().addAsc(FK_DOKFOND + " IS NULL", FK_LOKACE + " IS NULL", ID_PRIRCIS);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> mapRow(rs, rowNum, fond));
    }

    /**
     * The fond of a row is the asked fond (rows with another fond are not selected).
     */
    private AccessNumberSequence mapRow(ResultSet rs, int rowNum, @Nullable Fond fond) throws SQLException {
        // getObject is used so an empty column reads as null rather than 0.
        Integer fondId = rs.getObject(FK_DOKFOND, Integer.class);
        Integer locationId = rs.getObject(FK_LOKACE, Integer.class);
        // A set fk_dokfond can only equal the asked fond, so that object is reused. The location
        // is loaded by id for each row that has one.
        return new AccessNumberSequence(
                rs.getInt(ID_PRIRCIS),
                fondId == null ? null : fond,
                locationId == null ? null : locationLoader.getById(locationId),
                rs.getString(PRIR_PREF),
                rs.getLong(PRIR_TELO),
                rs.getObject(PRIR_DELKA, Integer.class),
                rs.getString(PRIR_SUFF));
    }
}
