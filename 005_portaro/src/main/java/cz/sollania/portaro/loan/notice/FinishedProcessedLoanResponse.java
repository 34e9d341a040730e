/*
 * Builds the final response after a loan-ready notice has been processed, joining three texts into
 * one message: what the loan's state changed to, whether a debt was charged to the reader, and how
 * sending the notice went. Each part comes from the matching component of
 * LoanReadyProcessingResult. The notice part reuses FinishedLoanReadyNoticeSendResponse, so its
 * wording matches the standalone send response.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponseWithText;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

public record FinishedProcessedLoanResponse(@NonNull Text text) implements ActionResponseWithText {

    @NonNull
    public String responseType() {
        return "FinishedProcessedLoanResponse";
    }

    /**
     * Statická metoda pro vytvoření response s oznámením o stavu zpracování výpůjčky.
     * @param processingResult výsledek zpracování výpůjčky
     * @return response s textem oznámení
     */
    public static FinishedProcessedLoanResponse fromResult(@NonNull LoanReadyProcessingResult processingResult) {
        var loanStateChanged = createLoanStatusText(processingResult);
        var debtCreationResult = getDebtCreationResult(processingResult);
        var notificationSendResultText = getNotificationSendResultText(processingResult);

        // The three placeholders are filled in order (state text, then debt text, then notice
        // text), each followed by a period and separated by a space.
        return new FinishedProcessedLoanResponse(MultiText.ofTexts("{}. {}. {}", loanStateChanged, debtCreationResult, notificationSendResultText));
    }

    private static Text createLoanStatusText(@NonNull LoanReadyProcessingResult processingResult) {
        var loanStateChangeResult = processingResult.loanStateChangeResult();
        return switch (loanStateChangeResult.newState()) {
            case PROCESSED_ORDER -> Texts.ofNative("Objednávka změněna na \"vyřízená\"");
            case SENT_RESERVATION -> Texts.ofNative("Rezervace změněna na \"odeslaná\"");
            // Only the two states ExemplarAwareLoanStateChanger can produce are worded; any other
            // state throws.
            default -> throw new UnsupportedOperationException("Unsupported loan status %s".formatted(processingResult.loanStateChangeResult().newState()));
        };
    }

    @NonNull
    private static Text getDebtCreationResult(@NonNull LoanReadyProcessingResult processingResult) {
        var debtCreationResult = processingResult.debtCreationResult();
        Price debt = debtCreationResult.debt();
        // Only a debt greater than zero is reported with the reader and amount; a zero debt gives
        // the no-booking-fee message.
        if (debt.isGtZero()) {
            BasicUser user = debtCreationResult.user();
            return MultiText.ofTexts("Čtenáři {} byl vygenerován dluh {}", user.getText(), debt.text());
        }
        return Texts.ofMessageCoded("loan.NoBookingFeeGenerated");
    }

    @NonNull
    private static Text getNotificationSendResultText(@NonNull LoanReadyProcessingResult processingResult) {
        return FinishedLoanReadyNoticeSendResponse.noticeSenderResultToResponse(processingResult.noticeSendResult()).text();
    }

}
