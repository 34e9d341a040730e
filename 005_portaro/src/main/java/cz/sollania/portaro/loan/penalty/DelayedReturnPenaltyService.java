/*
 * Contract for looking up the delayed-return penalty of a given reader.
 */
package cz.sollania.portaro.loan.penalty;

import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

public interface DelayedReturnPenaltyService {

    @NonNull DelayedReturnPenalty getDelayedReturnPenalty(@NonNull BasicUser user);
}
