/*
 * Works out which offering steps a supplier institution has finished in a tender and which can
 * still be done. The configured agreement style picks one of two fixed step sequences.
 * getFinishedSteps walks nested checks on tender phase, offers, the agreement, its confirmation
 * and dates, and each step is recorded only when all earlier checks passed. getState then marks
 * each step of the chosen sequence as done when that walk reached it. Steps that need an
 * unfinished tender are feasible only while the tender phase is below 4.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.pops.Offer;
import cz.sollania.portaro.pops.OfferLoader;
import cz.sollania.portaro.pops.Tender;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.role.supplier.SupplierRole;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

@RequiredArgsConstructor(onConstructor=@__(@ConstructorProperties({"agreementLoader", "offerLoader", "agreementStyleProvider"})))
public class OfferingStateResolver {

    // Sequence for agreements that the supplier downloads, signs and uploads as a file.
    private static final List<OfferingStepType> FILE_SIGNING_REQUIRED_STEPS = List.of(
            OfferingStepType.TENDER_START,
            OfferingStepType.OFFER_ADD,
            OfferingStepType.TERMS_AND_CONDITIONS_ACCEPT,
            OfferingStepType.AGREEMENT_FILE_DOWNLOAD,
            OfferingStepType.SIGNED_AGREEMENT_FILE_UPLOAD,
            OfferingStepType.TENDER_EVALUATION
    );

    // Sequence for agreements confirmed without a file.
    private static final List<OfferingStepType> BUTTON_REQUIRED_STEPS = List.of(
            OfferingStepType.TENDER_START,
            OfferingStepType.OFFER_ADD,
            OfferingStepType.TERMS_AND_CONDITIONS_ACCEPT,
            OfferingStepType.AGREEMENT_CONFIRM,
            OfferingStepType.TENDER_EVALUATION
    );

    @NonNull
    private final AgreementLoader agreementLoader;

    @NonNull
    private final OfferLoader offerLoader;

    @NonNull
    private final Provider<AgreementStyle> agreementStyleProvider;

    public OfferingState getState(Tender tender, Institution supplierInstitution) {
        // The style is read on every call, so a changed setting applies to the next request.
        List<OfferingStepType> requiredSteps = agreementStyleProvider.get() == AgreementStyle.FILE_SIGNING ? FILE_SIGNING_REQUIRED_STEPS : BUTTON_REQUIRED_STEPS;
        List<OfferingStepType> finishedStepTypes = getFinishedSteps(tender, supplierInstitution);
        List<OfferingStep> steps = ListUtil.convert(requiredSteps, requiredStepType -> {
            // The finished list can hold types missing from the chosen sequence, such as
            // AGREEMENT_CONFIRM under file signing; these are ignored because only the required
            // types are mapped.
            boolean done = finishedStepTypes.contains(requiredStepType);
            // For example, a step flagged as needing an unfinished tender is not feasible at phase
            // 4, while an unflagged step is feasible in every phase.
            boolean feasible = !requiredStepType.isRequiringNotFinishedTenderToBeFeasible() || tender.getPhase() < 4;
            return new OfferingStep(requiredStepType, done, feasible);
        });
        // Like the proxy, this casts the tender id to Integer and fails with ClassCastException
        // for other id types.
        return new OfferingState((Integer) tender.getId(), steps);
    }

    private List<OfferingStepType> getFinishedSteps(Tender tender, Institution supplierInstitution) {
        // Throws IllegalStateException for an institution without the supplier role.
        Assert.state(supplierInstitution.hasRole(SupplierRole.class), "User has not supplier's role");

        ArrayList<OfferingStepType> successfulSteps = new ArrayList<>();

        // check the tender start phase
        if (tender.getPhase() >= 3) {
            successfulSteps.add(OfferingStepType.TENDER_START);

            // check if the user has added at least one offer (a company without its authority record has none; the
            // loader would take its null id as no supplier filter)
            List<? extends Offer> offersOfThisTenderAndUser = supplierInstitution.getRid() == null ? List.of() : offerLoader.getAllByTenderAndSupplierCompany(tender, supplierInstitution.getRid(), false);
            if (!offersOfThisTenderAndUser.isEmpty()) {
                successfulSteps.add(OfferingStepType.OFFER_ADD);

                // check if the user has accepted the agreement, i.e. if he has an agreement
                Optional<Agreement> agreement = agreementLoader.getBySupplierAndTender(supplierInstitution.getRid(), (Integer) tender.getId());

                if (agreement.isPresent()) {
                    successfulSteps.add(OfferingStepType.TERMS_AND_CONDITIONS_ACCEPT);
                    // One agreement record marks both the acceptance step and the download step as
                    // done.
                    successfulSteps.add(OfferingStepType.AGREEMENT_FILE_DOWNLOAD);

                    if (agreement.get().getConfirmDate().isPresent()) {
                        // The latest update is taken over all of this supplier's offers, counting
                        // a deleted offer by its delete date.
                        Instant lastTenderUpdateDate = getLastTenderUpdateDate(offersOfThisTenderAndUser);
                        // check if agreement create date is placed after last tender update
                        if (agreement.get().getCreateDate().isAfter(lastTenderUpdateDate)) {
                            successfulSteps.add(OfferingStepType.SIGNED_AGREEMENT_FILE_UPLOAD);
                            successfulSteps.add(OfferingStepType.AGREEMENT_CONFIRM);

                            // Evaluation counts only at phase 4 or later, and only after every
                            // earlier step is done.
                            if (tender.getPhase() >= 4) {
                                successfulSteps.add(OfferingStepType.TENDER_EVALUATION);
                            }
                        }
                    }
                }
            }
        }

        return successfulSteps;
    }

    // Returns the greatest of each offer's delete date, or its create date when it was not
    // deleted; the caller passes only a non-empty list.
    private Instant getLastTenderUpdateDate(List<? extends Offer> offersOfThisTenderAndUser) {
        boolean seen = false;
        Instant best = null;

        for (Offer o : offersOfThisTenderAndUser) {
            Instant instant = o.getDeleteDate().orElseGet(o::getCreateDate);

            // The seen flag keeps the null starting value from being compared on the first offer.
            if (!seen || instant.compareTo(best) > 0) {
                seen = true;
                best = instant;
            }
        }

        // An empty list has no result and throws IllegalStateException.
        return (seen ? Optional.of(best) : Optional.<Instant>empty())
                .orElseThrow(() -> new IllegalStateException("offersOfThisTenderAndUser list cannot be empty"));
    }

}
