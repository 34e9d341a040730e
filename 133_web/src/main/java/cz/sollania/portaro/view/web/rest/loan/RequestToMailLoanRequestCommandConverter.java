/*
 * Converts a mail loan request into a mail loan command by copying the requester's email and name,
 * the subject, the message and the items, without validation, defaults or transformation.
 */
package cz.sollania.portaro.view.web.rest.loan;

import cz.sollania.portaro.loan.mail.MailLoanRequestCommand;
import cz.sollania.portaro.loan.mail.MailLoanRequestRequest;

import org.springframework.core.convert.converter.Converter;

public class RequestToMailLoanRequestCommandConverter implements Converter<MailLoanRequestRequest, MailLoanRequestCommand> {

    @Override
    public MailLoanRequestCommand convert(MailLoanRequestRequest request) {

        // Arguments are positional, so their order must match the command's constructor.
        return new MailLoanRequestCommand(
            request.requesterEmail(),
            request.requesterName(),
            request.subject(),
            request.message(),
            request.items()
        );
    }
}
