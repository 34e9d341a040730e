/*
 * Contract for renewing one loan or a batch of loans.
 */
package cz.sollania.portaro.loan.renewal;

import lombok.NonNull;

public interface RenewalService {

    @NonNull RenewalResult renew(@NonNull RenewalCommand command);

    @NonNull MultipleRenewalResult renewAll(@NonNull RenewalAllCommand command);
}
