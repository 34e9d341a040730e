package cz.sollania.portaro.setting;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcOperations;

/**
 * Authenticates the transaction by the database procedure relog_user (Firebird), which takes the
 * id of the acting user.
 */
@RequiredArgsConstructor
public class RelogUserProcedureTransactionAuthenticator implements TransactionAuthenticator {

    private static final String SQL = "execute procedure relog_user(?)";

    @NonNull private final JdbcOperations jdbcTemplate;
    @NonNull private final Provider<@NonNull Integer> userIdProvider;

    @Override
    public void authenticate() {
        jdbcTemplate.update(SQL, userIdProvider.get());
    }
}
