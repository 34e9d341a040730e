/*
 * Performs the confirm flow inside one transaction. It takes the supplier's existing agreement for
 * the tender, or creates a blank button agreement, then confirms it and returns it.
 */
package cz.sollania.portaro.pops.agreement;

import java.time.Instant;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
public class AgreementProcessor {

    @NonNull
    private final AgreementCreator agreementCreator;

    @NonNull
    private final AgreementConfirmer agreementConfirmer;

    @NonNull
    private final TransactionTemplate transactionTemplate;

    @NonNull
    private final AgreementLoader agreementLoader;

    public Agreement processAgreementConfirmation(
            @NonNull AgreementProcessConfirmationCommand command
    ) {

        // AgreementConfirmationException must be unchecked to be thrown from this lambda, so a
        // failed confirmation rolls back a freshly created agreement too.
        return transactionTemplate.execute(status -> {
            // orElseGet calls the creator only when no agreement is found, stamping the current
            // instant as the create date.
            Agreement loadedAgreement = agreementLoader.getBySupplierAndTender(
                    command.supplier().getRid(),
                    command.tenderId()
            ).orElseGet(() -> agreementCreator.create(AgreementCreationCommand.ofButtonNewBlank(
                    command.tenderId(),
                    command.supplier().getRid(),
                    Instant.now(),
                    command.currentAuth(),
                    command.ctx()
            )));

            agreementConfirmer.confirmAgreement(
                    loadedAgreement,
                    command.currentAuth(),
                    command.ctx()
            );

            return loadedAgreement;
        });

    }

}
