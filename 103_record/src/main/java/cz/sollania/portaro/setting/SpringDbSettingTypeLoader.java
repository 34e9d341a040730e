/*
 * Loads setting definitions from ini_keys and turns each row into a SettingTypeDto whose default
 * value stays a raw string. Both finders go through one query helper, which adds the columns, the
 * table and the ordering to the conditions the caller fills in. For each row the datatype is
 * resolved through the injected datatype loader. It uses the explicit datatype name if there is
 * one, else a name built from the acceptable-values group, else text. A struktura of LIST wraps
 * that scalar type in a list type. Resolution runs once per row.
 */
package cz.sollania.portaro.setting;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.object.repo.IdAndOptIdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Setting types from table ini_keys: default value (defval), description (popis) and datatype
 * (datovy_typ; when empty, the acceptable values group fk_valhod, else text; struktura LIST makes it a list of them).
 */
@RequiredArgsConstructor
public class SpringDbSettingTypeLoader implements SettingTypeLoader {

    public static final String TABLE = "ini_keys";
    public static final String FK_SEKCE = "fk_sekce";
    public static final String ID_KLIC = "id_klic";
    public static final String POPIS = "popis";
    public static final String DEFVAL = "defval";
    public static final String DATOVY_TYP = "datovy_typ";
    public static final String FK_VALHOD = "fk_valhod";
    public static final String PORADI = "poradi";
    public static final String STRUKTURA = "struktura";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final IdAndOptIdAndIdsLoadable<ScalarDatatype, String> datatypeLoader;

    @Override
    public SettingTypeDto<String> getById(@NonNull SettingTypeId id) throws ItemNotFoundException {
        List<SettingTypeDto<String>> found = query(where -> where.eq(FK_SEKCE, id.getSection()).and().eq(ID_KLIC, id.getName()));
        // An unknown section and key throw ItemNotFoundException; if several rows match, the first
        // by poradi is returned.
        if (found.isEmpty()) {
            throw new ItemNotFoundException(SettingTypeDto.class, id);
        }
        return found.getFirst();
    }

    @Override
    public List<SettingTypeDto<String>> getAllBySections(@NonNull List<String> sections) {
        if (sections.isEmpty()) {
            return List.of();
        }
        return query(where -> where.in(FK_SEKCE, sections));
    }

    private List<SettingTypeDto<String>> query(Consumer<Brackets> whereFiller) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(FK_SEKCE, ID_KLIC, POPIS, DEFVAL, DATOVY_TYP, FK_VALHOD, STRUKTURA);
        sq.from(TABLE);
        whereFiller.accept(sq.where());
        // Keys come grouped by section and, within a section, in their poradi order.
        sq.orderBy().addAsc(FK_SEKCE).addAsc(PORADI);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, _) -> mapRow(rs));
    }

    private SettingTypeDto<String> mapRow(ResultSet rs) throws SQLException {
        SettingTypeId id = new SettingTypeId(DbUtils.getStringNotNull(rs, FK_SEKCE), DbUtils.getStringNotNull(rs, ID_KLIC));
        String structure = rs.getString(STRUKTURA);
        ScalarDatatype datatype = getDatatype(rs);
        // Only LIST, compared ignoring case and surrounding spaces, gives a list type; for example
        // " list " wraps the datatype, while null or any other value keeps it scalar.
        return new SettingTypeDto<>(id, rs.getString(POPIS), rs.getString(DEFVAL), structure != null && "LIST".equalsIgnoreCase(structure.trim()) ? Datatype.listOf(datatype) : datatype);
    }

    private ScalarDatatype getDatatype(ResultSet rs) throws SQLException {
        String datatypeName = rs.getString(DATOVY_TYP);
        // A blank name counts as missing, and a name padded with spaces is looked up without them.
        if (datatypeName != null && !datatypeName.isBlank()) {
            return datatypeLoader.getById(datatypeName.trim());
        }
        Integer acceptableValuesGroupId = DbUtils.getInteger(rs, FK_VALHOD);
        if (acceptableValuesGroupId != null) {
            // For example, group 5 is looked up as the datatype named "INIVAL5".
            return datatypeLoader.getById("INIVAL" + acceptableValuesGroupId); // group ids as in SpringDbAcceptableValuesGroupVIniLoader
        }
        // With neither a datatype name nor a group, the setting is treated as plain text.
        return CoreConstants.Datatype.TEXT;
    }
}
