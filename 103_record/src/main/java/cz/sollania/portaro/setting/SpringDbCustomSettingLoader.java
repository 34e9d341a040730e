/*
 * Loads custom setting values from the ini_file table through one shared query helper. Each public
 * finder passes a lambda that adds its conditions to the WHERE brackets. The helper then adds the
 * fixed column list, the table and a fixed ordering, runs the SQL with the named parameters and
 * maps each row. Section, key, department and fond together form the complete id. A null
 * department or fond is matched with IS NULL, so the value for all departments or fonds is kept
 * apart from the specific ones.
 */
package cz.sollania.portaro.setting;

import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Custom setting values from table ini_file (null fk_pujc or cis_fond: for all departments or fonds).
 */
@RequiredArgsConstructor
public class SpringDbCustomSettingLoader implements CustomSettingLoader {

    public static final String TABLE = "ini_file";
    public static final String ID = "id";
    public static final String FK_SEKCE = "fk_sekce";
    public static final String FK_KLIC = "fk_klic";
    public static final String FK_PUJC = "fk_pujc";
    public static final String CIS_FOND = "cis_fond";
    public static final String HODNOTA = "hodnota";
    public static final String POZNAMKA = "poznamka";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public List<CustomSetting<String>> getAllBySections(@NonNull List<String> sections) {
        // An empty list returns at once, so no IN clause with no values is ever built.
        if (sections.isEmpty()) {
            return List.of();
        }
        return query(where -> where.in(FK_SEKCE, sections));
    }

    @Override
    public List<CustomSetting<String>> getAllBySection(@NonNull String section) {
        return query(where -> where.eq(FK_SEKCE, section));
    }

    @Override
    public List<CustomSetting<String>> getAllByTypeId(@NonNull SettingTypeId typeId) {
        return query(where -> where.eq(FK_SEKCE, typeId.getSection()).and().eq(FK_KLIC, typeId.getName()));
    }

    @Override
    public List<CustomSetting<String>> getAllByDepartmentId(@NonNull Integer departmentId) {
        return query(where -> where.eq(FK_PUJC, departmentId));
    }

    @Override
    public CustomSetting<String> getByCompleteIdOrCreateEmpty(@NonNull CustomSettingId id) {
        // When no row matches, the result is a setting with the requested id and a null value,
        // note and row id; nothing is stored here.
        return findByCompleteId(id).orElseGet(() -> new CustomSetting<>(id, null, null, null));
    }

    @Override
    public Optional<CustomSetting<String>> findByCompleteId(@NonNull CustomSettingId id) {
        List<CustomSetting<String>> found = query(where -> {
            where.eq(FK_SEKCE, id.getSection()).and().eq(FK_KLIC, id.getName()).and();
            // SQL equality with NULL matches no row, so a missing department needs IS NULL; the
            // fond below is handled the same way.
            if (id.getDepartmentId() == null) where.isNull(FK_PUJC); else where.eq(FK_PUJC, id.getDepartmentId());
            where.and();
            if (id.getFondId() == null) where.isNull(CIS_FOND); else where.eq(CIS_FOND, id.getFondId());
        });
        // If several rows match, only the first in the helper's ordering is returned.
        return found.stream().findFirst();
    }

    /**
     * The callback gets the query's WHERE brackets and must add its conditions there before the
     * SQL is generated.
     */
    private List<CustomSetting<String>> query(Consumer<Brackets> whereFiller) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(ID, FK_SEKCE, FK_KLIC, FK_PUJC, CIS_FOND, HODNOTA, POZNAMKA);
        sq.from(TABLE);
        whereFiller.accept(sq.where());
        sq.orderBy().addAsc(FK_SEKCE).addAsc(FK_KLIC).addAsc(FK_PUJC).addAsc(CIS_FOND + " NULLS FIRST"); // a department's value without fond before those of its fonds
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, _) -> mapRow(rs));
    }

    private static CustomSetting<String> mapRow(ResultSet rs) throws SQLException {
        CustomSettingId id = new CustomSettingId(
                new SettingTypeId(DbUtils.getStringNotNull(rs, FK_SEKCE), DbUtils.getStringNotNull(rs, FK_KLIC)),
                DbUtils.getInteger(rs, FK_PUJC),
                DbUtils.getInteger(rs, CIS_FOND));
        // The complete id is built from section, key, department and fond, and the setting gets
        // the value, the note and the row id.
        return new CustomSetting<>(id, rs.getString(HODNOTA), rs.getString(POZNAMKA), DbUtils.uuidOrNull(rs, ID));
    }
}
