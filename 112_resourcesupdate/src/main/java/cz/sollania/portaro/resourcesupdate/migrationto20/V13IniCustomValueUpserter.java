package cz.sollania.portaro.resourcesupdate.migrationto20;

import cz.sollania.portaro.resourcesupdate.UpdateFactory;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stores a value of a 1.3 ini setting: the existing custom values of the key (one per department)
 * are overwritten, and without any the value is inserted on the root department.
 */
@RequiredArgsConstructor
public class V13IniCustomValueUpserter implements Consumer<String> {

    @NonNull
    private final String section;

    @NonNull
    private final String key;

    @NonNull
    private final UpdateFactory updateFactory;

    @NonNull
    private final JdbcTemplate jdbcTemplate;

    @Override
    public void accept(String value) {
        List<Integer> departmentIds = jdbcTemplate.queryForList("select fk_pujc from ini_file where fk_sekce = ? and fk_klic = ?", Integer.class, section, key);
        if (departmentIds.isEmpty()) {
            updateFactory.insertIniCustomValueOnRoot(section, key, value).run();
        } else {
            for (Integer departmentId : departmentIds) {
                updateFactory.updateIniCustomValueOn(section, key, value, departmentId).run();
            }
        }
    }
}
