/*
 * Immutable carrier of the department, acting authentication and user that
 * NewDiscountRequestMailSender needs to render and address the notification.
 */
package cz.sollania.portaro.record.binding.user;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import lombok.NonNull;

public record SendNewDiscountNotificationCommand(
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth,
        @NonNull User user
) {
}
