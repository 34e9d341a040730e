/*
 * Carries out a pay command and returns the response to the action.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.conversation.ActionResponse;

import lombok.NonNull;

public interface PaymentService {

    ActionResponse pay(@NonNull PayCommand command);
}
