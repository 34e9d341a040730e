/*
 * Loads all rows of def_pujc in one query and maps each row to a Department. The column-name
 * constants are public so the save generator and the rid loader build their SQL from the same
 * names. mapRow is package-visible so the rid loader can reuse the row mapping. The institution id
 * comes from a correlated subquery rather than a join, so a department without an institution user
 * still appears, with a null institution id.
 */
package cz.sollania.portaro.department;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * All departments from table def_pujc (deleted ones too), in their order. The institution of a
 * department is the institution user whose record is the department's record (uzivatele.record_id =
 * def_pujc.id).
 */
@RequiredArgsConstructor
public class SpringDbDepartmentLoader implements AllValuesProvider<Department> {

    public static final String TABLE = "def_pujc";
    public static final String ID_PUJC = "id_pujc";
    public static final String NAZEV = "nazev";
    public static final String PORADI = "poradi";
    public static final String ID = "id";
    public static final String FK_NADR = "fk_nadr";
    public static final String JE_EXEMP = "je_exemp";
    public static final String SIGLA = "sigla";
    public static final String JE_ONLINE = "je_online";
    public static final String JE_UK = "je_uk";
    public static final String ACCOUNT_UNIT_ID = "account_unit_id";
    public static final String CREATION_EVENT_ID = "creation_event_id";
    public static final String ACTIVATION_EVENT_ID = "activation_event_id";
    public static final String DELETION_EVENT_ID = "deletion_event_id";
    public static final String SYNC_ID = "sync_id";
    /**
     * This is the alias under which INSTITUTION_ID_SELECT returns its value, and mapRow reads the
     * institution id by this name. If several institution users share the record, limit 1 without
     * an order returns any one of them.
     */
    public static final String INSTITUTION_ID = "institution_id";
    /** The institution user whose record is the department's record. */
    public static final String INSTITUTION_ID_SELECT = "(select u.id_uziv from uzivatele u join instituce i on i.fk_uziv = u.id_uziv where u.record_id = " + TABLE + "." + ID + " limit 1) as " + INSTITUTION_ID;

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public List<Department> getAll() {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(ID_PUJC, NAZEV, PORADI, ID, FK_NADR, JE_EXEMP, SIGLA, JE_ONLINE, JE_UK, ACCOUNT_UNIT_ID, CREATION_EVENT_ID, ACTIVATION_EVENT_ID, DELETION_EVENT_ID, SYNC_ID, INSTITUTION_ID_SELECT);
        sq.from(TABLE);
        // Ordering by poradi and then by id_pujc gives a fixed order even when several departments
        // share the same poradi value.
        sq.orderBy().addAsc(PORADI).addAsc(ID_PUJC);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, _) -> mapRow(rs));
    }

    /**
     * Columns are read by name, so any query that uses this mapping must select every column
     * listed here, including the institution_id alias. Nullable integers are read with getObject,
     * so a null stays null instead of becoming 0 as getInt would return. A null flag read with
     * getBoolean becomes false, and a null poradi becomes 0.
     */
    static Department mapRow(ResultSet rs) throws SQLException {
        return new Department(
                rs.getInt(ID_PUJC),
                rs.getString(NAZEV),
                rs.getInt(PORADI),
                rs.getObject(ID, UUID.class),
                (Integer) rs.getObject(FK_NADR),
                rs.getBoolean(JE_EXEMP),
                rs.getString(SIGLA),
                rs.getBoolean(JE_ONLINE),
                rs.getBoolean(JE_UK),
                (Integer) rs.getObject(ACCOUNT_UNIT_ID),
                (Integer) rs.getObject(INSTITUTION_ID),
                rs.getObject(CREATION_EVENT_ID, UUID.class),
                rs.getObject(ACTIVATION_EVENT_ID, UUID.class),
                rs.getObject(DELETION_EVENT_ID, UUID.class),
                rs.getString(SYNC_ID)
        );
    }
}
