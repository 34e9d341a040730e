/*
 * Looks up one raw setting value with a single parametrised query over the ini_file columns named
 * in SpringDbCustomSettingLoader, and maps the row it finds to a custom setting whose id is built
 * from the key and the requested department.
 */
package cz.sollania.portaro.setting;

import cz.sollania.portaro.database.DbSpecifics;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;

import static cz.sollania.portaro.setting.SpringDbCustomSettingLoader.CIS_FOND;
import static cz.sollania.portaro.setting.SpringDbCustomSettingLoader.FK_KLIC;
import static cz.sollania.portaro.setting.SpringDbCustomSettingLoader.FK_PUJC;
import static cz.sollania.portaro.setting.SpringDbCustomSettingLoader.FK_SEKCE;
import static cz.sollania.portaro.setting.SpringDbCustomSettingLoader.HODNOTA;
import static cz.sollania.portaro.setting.SpringDbCustomSettingLoader.POZNAMKA;
import static cz.sollania.portaro.setting.SpringDbCustomSettingLoader.TABLE;

/**
 * Reads the value from table ini_file: the row of the department, else the row without department
 * (which counts for the root and so for all departments); rows on a fond are not read.
 */
@RequiredArgsConstructor
public class JdbcSimplifiedCustomSettingValueLoader implements SimplifiedCustomSettingValueLoader {

    /**
     * Parameters are bound in the order section, key and department; ordering by department with
     * nulls last puts the department's own row ahead of the row without a department, so rows for
     * department 5 and for null give the row of 5.
     */
    private static final String SQL = "select %s, %s from %s where %s = ? and %s = ? and (%s = ? or %s is null) and %s is null order by %s nulls last"
            .formatted(HODNOTA, POZNAMKA, TABLE, FK_SEKCE, FK_KLIC, FK_PUJC, FK_PUJC, CIS_FOND, FK_PUJC);

    @NonNull private final JdbcTemplate jdbcTemplate;
    @NonNull private final DbSpecifics dbSpecifics;

    @Override
    public Optional<CustomSetting<String>> findOnDepartment(@NonNull SettingKey<?> key, @NonNull Integer departmentId) {
        // The database-specific pagination wrapper keeps only the first row of that order; the
        // note column fills the note, and the uuid stays null.
        List<CustomSetting<String>> found = jdbcTemplate.query(dbSpecifics.getPaginatedQuery(SQL, 1, 1),
                (rs, _) -> new CustomSetting<>(
                        new CustomSettingId(new SettingTypeId(key.getSection(), key.getName()), departmentId, null),
                        rs.getString(HODNOTA),
                        rs.getString(POZNAMKA),
                        null),
                key.getSection(), key.getName(), departmentId);
        // Empty when neither the department row nor the row without a department exists.
        return found.stream().findFirst();
    }
}
