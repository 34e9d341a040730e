/*
 * Reports a transaction for a verified person to Alive. It sends the department's discount id, the
 * verification id, the current time and the amount.
 */
package cz.sollania.portaro.ext.alive;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.alive.datatypes.AliveTransactionRequest;
import cz.sollania.portaro.user.Person;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@Slf4j
public class AliveTransactionSender {

    @NonNull
    DynamicDepartmentedAliveClient aliveClient;
    @NonNull
    ContextualProvider<Department, @NonNull Integer> discountIdProvider;

    public void sendTransaction(Department ctx, Person person, Integer verifyId, Double amount) {
        // A ValidationException, which the error decoder builds from an Alive error body, is
        // logged and swallowed so the caller carries on. Any other exception propagates.
        try {
            // The timestamp is taken when the request is sent, not from the transaction being
            // reported.
            var transaction = aliveClient.transaction(ctx, new AliveTransactionRequest(
                    discountIdProvider.getOn(ctx),
                    verifyId,
                    Instant.now(),
                    amount
            ));
            log.info("Successfully send alive transaction request for user ({}) with response: {}", person, transaction);
        } catch (ValidationException e) {
            log.error("Alive transaction validation failed for person (%s): %s".formatted(person, e.getMessage()), e);
        }
    }

}
