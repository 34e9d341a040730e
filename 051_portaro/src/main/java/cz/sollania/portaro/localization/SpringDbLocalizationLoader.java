package cz.sollania.portaro.localization;

import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Localizations from table lokalizace; a row without department (fk_pujc null) holds the default
 * texts of the whole library.
 */
@RequiredArgsConstructor
public class SpringDbLocalizationLoader implements LocalizationLoader {

    public static final String TABLE = "lokalizace";
    public static final String ID_LOKALIZACE = "id_lokalizace";
    public static final String FK_PUJC = "fk_pujc";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final RowMapper<Localization> localizationRowMapper;

    /**
     * A row without department is read as the root's, so the root's own row of the same code takes
     * its place (it comes after it) and the code is listed once on the root.
     */
    @Override
    public List<Localization> getAll() {
        Map<List<Object>, Localization> byCodeAndDepartment = new LinkedHashMap<>();
        query(where -> {}).forEach(localization -> byCodeAndDepartment.put(List.of(localization.code(), localization.department().getId()), localization));
        return List.copyOf(byCodeAndDepartment.values());
    }

    @Override
    public Optional<Localization> findByCodeAndDepartmentId(@NonNull String code, @NonNull Integer departmentId) {
        return query(where -> where.eq(ID_LOKALIZACE, code).and().eq(FK_PUJC, departmentId)).stream().findFirst();
    }

    private List<Localization> query(Consumer<Brackets> whereFiller) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(LocalizationRowMapper.COLUMNS);
        sq.from(TABLE);
        whereFiller.accept(sq.where());
        // rows without department first, so that the root department's own row comes after (and overrides) them
        sq.orderBy().addAsc(ID_LOKALIZACE).addDesc(FK_PUJC);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), localizationRowMapper);
    }
}
