/*
 * Reads SDI requests from opac_sdi with SQL built by the query factory. Every query goes through
 * one helper, which runs it in a read-only transaction. The helper keeps only rows whose je_exist
 * is null or true, adds the caller's conditions, orders by id and maps each row with its user and
 * department loaded. The helpers are private, so the only way in is the four loader methods.
 */
package cz.sollania.portaro.user.sdi;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Reads SDI requests from table opac_sdi; rows with je_exist = false are left out.
 */
@RequiredArgsConstructor
public class SpringDbSdiRequestLoader implements SdiRequestLoader {

    public static final String TABLE = "opac_sdi";
    public static final String ID = "id_opac_sdi";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final ByIdLoadable<BasicUser, Integer> basicUserLoader;
    @NonNull private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull private final TransactionTemplate readonlyTransactionTemplate;

    @Override
    public SdiRequest getById(@NonNull Integer id) throws ItemNotFoundException {
        // The id is the key, so at most one row is found. A row marked not existing is not found
        // either.
        List<SdiRequest> found = query(sq -> sq.where().and().eq(ID, id));
        if (found.isEmpty()) {
            throw new ItemNotFoundException(SdiRequest.class, id);
        }
        return found.getFirst();
    }

    @Override
    public List<SdiRequest> getAll() {
        // No further condition is added, so this returns every existing request.
        return query(_ -> {});
    }

    @Override
    public List<SdiRequest> getAllByUser(@NonNull BasicUser user) {
        return query(sq -> sq.where().and().eq("fk_uziv", user.getId()));
    }

    @Override
    public List<SdiRequest> getAllActive() {
        // Taken once, so both conditions compare with the same moment.
        Instant now = Instant.now();
        return query(sq -> {
            sq.where().and().eq("je_aktiv", true);
            // A request terminated exactly now is left out, because gt excludes the bound. This
            // matches SdiService.isSendable, where a termination not after now also stops sending.
            sq.where().and().brackets().isNull("cas_ukonceni").or().gt("cas_ukonceni", Timestamp.from(now));
        });
    }

    private List<SdiRequest> query(Consumer<SelectQuery> whereFiller) {
        List<SdiRequest> result = readonlyTransactionTemplate.execute(_ -> {
            SelectQuery sq = queryFactory.newSelectQuery();
            sq.from(TABLE);
            // A row whose je_exist is null counts as existing. The callers' conditions are added
            // after this with and().
            sq.where().brackets().isNull("je_exist").or().eq("je_exist", true);
            whereFiller.accept(sq);
            // Orders by id ascending, so lists come in creation order of ids, and getById's
            // getFirst is deterministic.
            sq.orderBy().addAsc(ID);
            return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this::mapRow);
        });
        // A null from execute fails here.
        return Objects.requireNonNull(result);
    }

    /**
     * By the JDBC rules, getInt reads a NULL fk_uziv, fk_pujc or periodicita as 0. getBoolean
     * reads a NULL je_aktiv or lze_smazat as false.
     */
    private SdiRequest mapRow(ResultSet rs, int rowNum) throws SQLException {
        // The basic user loader gives full users (loaded by the user loader), which the request holds.
        User user = (User) basicUserLoader.getById(rs.getInt("fk_uziv"));
        Department department = departmentLoader.getById(rs.getInt("fk_pujc"));
        return new SdiRequest(
                rs.getInt(ID),
                rs.getString("nazev"),
                user,
                department,
                rs.getString("dotaz"),
                Periodicity.CODEBOOK.getById(rs.getInt("periodicita")),
                Objects.requireNonNull(toInstant(rs.getTimestamp("cas_vyt"))),
                toInstant(rs.getTimestamp("cas_ukonceni")),
                rs.getBoolean("je_aktiv"),
                rs.getBoolean("lze_smazat")
        );
    }

    /**
     * Keeps a NULL timestamp as null. The caller decides whether null is allowed: cas_vyt fails on
     * it, while cas_ukonceni keeps it.
     */
    private static @Nullable Instant toInstant(@Nullable Timestamp timestamp) {
        return timestamp == null ? null : timestamp.toInstant();
    }
}
