package cz.sollania.portaro.user.deletion;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.sql.generator.DeleteQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Deletes the personal data kept beside the user row: contacts (uziv_kontakty), addresses (adresy)
 * with their links (uziv_adresy), preferences (uziv_prefs) and service properties (uziv_service_prop).
 */
@RequiredArgsConstructor
public class UserDataDeleter implements Deleter<UserDataDeletionCommand> {

    /**
     * Table and its column holding the user id.
     */
    private record UserDataTable(@NonNull String table, @NonNull String userIdColumn) {}

    private static final List<UserDataTable> USER_DATA_TABLES = List.of(
            new UserDataTable("uziv_kontakty", "fk_uziv"),
            new UserDataTable("uziv_adresy", "fk_uziv"),
            new UserDataTable("uziv_prefs", "fk_uziv"),
            new UserDataTable("uziv_service_prop", "user_id")
    );

    @NonNull private final QueryFactory queryFactory;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;

    @Override
    public void delete(@NonNull UserDataDeletionCommand command) {
        // his addresses (adresy) go with their links, as the user saver removes them, so no address is left without a link
        DeleteQuery addressesDq = queryFactory.newDeleteQuery();
        addressesDq.delete("adresy");
        addressesDq.where().in("id_adresy", sq -> sq.select("fk_adresy").from("uziv_adresy").where().eq("fk_uziv", command.user().getId()));
        jdbcTemplate.update(addressesDq.getSql(), addressesDq.getParamMap());
        for (UserDataTable userDataTable : USER_DATA_TABLES) {
            DeleteQuery dq = queryFactory.newDeleteQuery();
            dq.delete(userDataTable.table());
            dq.where().eq(userDataTable.userIdColumn(), command.user().getId());
            jdbcTemplate.update(dq.getSql(), dq.getParamMap());
        }
    }
}
