/*
 * Loads MVS states from def_stavmvs, with id_stavmvs as the id and popis as the name, through the
 * shared labeled loader, which calls createObject for each row.
 */
package cz.sollania.portaro.loan.mvs;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SpringDbLabeledIdentifiableLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

public class SpringDbMvsStateLoader extends SpringDbLabeledIdentifiableLoader<MvsState, Integer> {

    private static final String DEF_STAVMVS = "def_stavmvs";
    private static final String ID_STAVMVS = "id_stavmvs";
    private static final String POPIS = "popis";

    public SpringDbMvsStateLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory) {
        super(jdbcTemplate, queryFactory, DEF_STAVMVS, ID_STAVMVS, POPIS);
    }

    @Override
    public List<MvsState> getAll() {
        List<MvsState> original = super.getAll();

        // Appends a nameless state -1, so the full list also holds the state that
        // SpringDbMvsRequestLoader gives to requests with no mvs row.
        return ListUtil.createNewListAppending(original, new MvsState(-1, null));
    }

    @Override
    protected MvsState createObject(Integer id, String name, ResultSet rs) throws SQLException {
        return new MvsState(id, name);
    }

}
