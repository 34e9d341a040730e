/*
 * Contract for checking whether a loan can be renewed.
 */
package cz.sollania.portaro.loan.renewal;

import lombok.NonNull;

public interface RenewabilityService {

    @NonNull Renewability getRenewability(@NonNull RenewabilityCommand command);
}
