package cz.sollania.portaro.pops;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.pops.agreement.AgreementDeconfirmationCommand;
import cz.sollania.portaro.pops.agreement.AgreementDeconfirmer;
import cz.sollania.portaro.pops.agreement.AgreementLoader;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * Saves an offer and then withdraws the confirmation of the supplier's agreement for the same
 * tender.
 */
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class OfferSaver implements Saver<OfferSaveCommand, Offer> {

    @NonNull Saver<Offer, Offer> delegate;
    @NonNull AgreementLoader agreementLoader;
    @NonNull AgreementDeconfirmer agreementDeconfirmer;

    @Override
    @NonNull
    public Offer save(@NonNull OfferSaveCommand command) {
        // The offer is stored first; the agreement is looked up by the supplier and tender of the
        // submitted offer.
        Offer saved = delegate.save(command.offer());

        // Any change to an offer, deletion included, invalidates the existing agreements (several when the supplier
        // downloaded the agreement to sign again) because their terms may no longer match; with none nothing else happens.
        agreementLoader.getBy(null, command.offer().getSupplierAuthority().getId(), command.offer().getTenderId()).forEach(agreement -> agreementDeconfirmer.deconfirm(
                new AgreementDeconfirmationCommand(
                        agreement,
                        command.currentAuth(),
                        command.ctx()
                )
        ));

        return saved;
    }

}
