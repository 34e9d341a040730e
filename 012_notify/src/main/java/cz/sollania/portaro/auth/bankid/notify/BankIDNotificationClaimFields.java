/*
 * Declares the claim under which a notification token carries its events, as a list of objects.
 */
package cz.sollania.portaro.auth.bankid.notify;

import cz.sollania.portaro.token.ClaimField;

import java.util.List;

import lombok.NonNull;

public final class BankIDNotificationClaimFields {

    public static final ClaimField<@NonNull List<NotificationEvent>> EVENTS = ClaimField.ofObjectArray("events", NotificationEvent.class);

}
