/*
 * Sends the notice to the waiting reader as one SMS. The department's default locale is used to
 * turn the loan's document into a viewable record. A template then renders the loan and that
 * record into text, which is sent from the active user to the waiting reader. Errors from
 * conversion, rendering or sending propagate as exceptions, and the success result is returned
 * only after sending returns.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sms.SmsSender;
import cz.sollania.portaro.sms.SmsSenderCommand;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.Templates;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class LoanReadyNoticeSmsSender implements LoanReadyNoticeSender {

	public record SmsSentOK() implements LoanReadyNoticeSendResult {}

	@NonNull
	private final TemplateEngine templateEngine;
	@NonNull
	private final SmsSender smsSender;
	@NonNull
	private final ContextualProvider<Department, @NonNull Locale> defaultLocaleProvider;
	@NonNull
	private final ViewableItemsTypedConverter<cz.sollania.portaro.record.Record, ViewableRecord> recordsToViewableRecordsConverter;

	@Override
	public LoanReadyNoticeSendResult send(LoanReadyNotice notice) {
		// The locale is taken from the department, not from the reader.
		Locale locale = defaultLocaleProvider.getOn(notice.ctx());
		ViewableRecord viewableRecord = recordsToViewableRecordsConverter.convertSingle(notice.waitingLoan().getDocument(), notice.currentAuth(), notice.ctx(), locale);
		// The template sees exactly two keys, loan and record, so renaming either one breaks the
		// template.
		Map<String, Object> model = new HashMap<>();
		model.put("loan", notice.waitingLoan());
		model.put("record", viewableRecord);
		String content = templateEngine.build(Templates.TEMPLATE_LOAN_READY_SMS, notice.currentAuth(), notice.ctx(), model);
		smsSender.send(SmsSenderCommand.createCommon(
				notice.currentAuth().getActiveUser(),
				notice.waitingUser(),
				notice.ctx(),
				notice.currentAuth(),
				content
		));
		return new SmsSentOK();
	}
}
