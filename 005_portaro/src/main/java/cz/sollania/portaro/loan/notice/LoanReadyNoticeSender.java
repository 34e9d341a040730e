/*
 * Single-method contract for delivering a loan-ready notice and reporting how delivery went.
 */
package cz.sollania.portaro.loan.notice;

public interface LoanReadyNoticeSender {

	LoanReadyNoticeSendResult send(LoanReadyNotice notice);

}
