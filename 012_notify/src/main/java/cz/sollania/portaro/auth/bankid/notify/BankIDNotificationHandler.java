/*
 * Applies decoded notification events by refreshing the affected users. Each event's subject is
 * treated as a BankID identifier and looked up as a local user. That user is then reloaded from
 * BankID in the department's context. Events are processed one at a time in list order, and each
 * result is logged.
 */
package cz.sollania.portaro.auth.bankid.notify;

import cz.sollania.portaro.auth.bankid.BankIDUserLoader;
import cz.sollania.portaro.auth.bankid.BankIDUserReloader;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.token.Scope;
import cz.sollania.portaro.user.User;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class BankIDNotificationHandler {

    private final @NonNull BankIDUserLoader bankIDUserLoader;
    private final @NonNull BankIDUserReloader bankIDUserReloader;

    public void handleNotificationEvents(Department ctx, List<NotificationEvent> notificationEvents) {
        log.info("Handling {} notification events", notificationEvents.size());
        // The try sits inside the loop, so a failing event is logged and skipped while later
        // events in the same notification still run.
        for (NotificationEvent notificationEvent : notificationEvents) {
            try {
                log.info("Handling notification event: {}", notificationEvent);
                String subject = notificationEvent.subject();
                User user = bankIDUserLoader.getUserByBankIDId(subject);
                // Passing Scope.empty() asks for no extra scope. Whatever changed is fetched by
                // reloading the whole user rather than by reading affectedClaims from the event.
                User editationRequest = bankIDUserReloader.reload(ctx, user, Scope.empty());
                log.info("Notification event updated user {}", editationRequest);
            } catch (Exception e) {
                log.error("Error while handling notification event {}", notificationEvent, e);
            }
        }
    }

}
