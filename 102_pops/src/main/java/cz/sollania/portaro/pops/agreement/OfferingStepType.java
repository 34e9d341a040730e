/*
 * Enumerates the step types of an offering, each carrying a flag for whether the step is feasible
 * only while the tender is not finished.
 */
package cz.sollania.portaro.pops.agreement;

public enum OfferingStepType {
	TENDER_START(true),
	OFFER_ADD(true),
	TERMS_AND_CONDITIONS_ACCEPT(true),
	AGREEMENT_FILE_DOWNLOAD(true),
	SIGNED_AGREEMENT_FILE_UPLOAD(true),
	AGREEMENT_CONFIRM(true),
	/**
	 * Evaluation is the only step not requiring an unfinished tender.
	 */
	TENDER_EVALUATION(false);

	private final boolean requiringNotFinishedTenderToBeFeasible;

	OfferingStepType(final boolean requiringNotFinishedTenderToBeFeasible) {
		this.requiringNotFinishedTenderToBeFeasible = requiringNotFinishedTenderToBeFeasible;
	}

	public boolean isRequiringNotFinishedTenderToBeFeasible() {
		return requiringNotFinishedTenderToBeFeasible;
	}
}
