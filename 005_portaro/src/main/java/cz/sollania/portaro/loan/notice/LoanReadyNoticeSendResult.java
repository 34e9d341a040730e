/*
 * Closed set of outcomes a sender may return: one success marker per sender kind, plus
 * SendingError carrying the caught exception.
 */
package cz.sollania.portaro.loan.notice;

public sealed interface LoanReadyNoticeSendResult permits LoanReadyNoticeMailSender.MailSentOK, LoanReadyNoticeMultipleSender.MultipleSendStatus, LoanReadyNoticeSendResult.SendingError, LoanReadyNoticeSmsSender.SmsSentOK {

	record SendingError(Exception lastError) implements LoanReadyNoticeSendResult {}

}
