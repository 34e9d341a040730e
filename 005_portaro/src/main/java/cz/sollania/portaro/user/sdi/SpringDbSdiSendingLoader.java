/*
 * Reads SDI sendings from opac_sdi_sendings with SQL built by the query factory, mapping each row
 * to an SdiSending.
 */
package cz.sollania.portaro.user.sdi;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Reads SDI sendings from table opac_sdi_sendings.
 */
@RequiredArgsConstructor
public class SpringDbSdiSendingLoader implements SdiSendingLoader {

    public static final String TABLE = "opac_sdi_sendings";
    public static final String ID = "id_opac_sdi_sending";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public SdiSending getById(@NonNull Integer id) throws ItemNotFoundException {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from(TABLE);
        // Only one condition is used here, so no and() is needed.
        sq.where().eq(ID, id);
        List<SdiSending> found = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this::mapRow);
        if (found.isEmpty()) {
            throw new ItemNotFoundException(SdiSending.class, id);
        }
        return found.getFirst();
    }

    @Override
    public List<SdiSending> getAllByRequest(@NonNull SdiRequest request) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from(TABLE);
        // Matches the request's id, so the request must already have one.
        sq.where().eq("fk_opac_sdi", request.getId());
        // Newest sending date first, then by id for sendings of the same moment, as
        // getLastByRequest expects.
        sq.orderBy().addDesc("cas_odeslani", ID);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this::mapRow);
    }

    /**
     * A NULL zaznamy is read as "", giving a sending with no record ids. A NULL cas_odeslani fails
     * the read.
     */
    private SdiSending mapRow(ResultSet rs, int rowNum) throws SQLException {
        return new SdiSending(
                rs.getInt(ID),
                rs.getInt("fk_opac_sdi"),
                Objects.requireNonNull(rs.getTimestamp("cas_odeslani")).toInstant(),
                SdiSendingFromEntityConverter.splitRecordIds(Objects.requireNonNullElse(rs.getString("zaznamy"), ""))
        );
    }
}
