/*
 * Copies the fields of an MVS local-document loan request into a new active MVS request command
 * and stamps it with the department that creates it.
 */
package cz.sollania.portaro.view.web.rest.loan;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.mvs.ActiveMvsRequestCommand;
import cz.sollania.portaro.loan.mvs.MvsLocalDocumentLoanRequestRequest;

import java.sql.Date;

import lombok.NonNull;

public class MvsLocalDocumentLoanRequestRequestToActiveMvsRequestCommandConverter {

    @NonNull
    public ActiveMvsRequestCommand convert(
            @NonNull MvsLocalDocumentLoanRequestRequest source,
            @NonNull Department createDepartment
    ) {
        ActiveMvsRequestCommand command = new ActiveMvsRequestCommand();
        command.setItems(source.items());
        command.setRequester(source.requester());
        command.setVolume(source.volume());
        command.setArticle(source.article());
        command.setNote(source.note());
        // The deadline must already be set, as the defaulter ensures for missing ones. A null
        // deadline makes Date.from throw a NullPointerException, since it reads the Instant as
        // epoch milliseconds.
        command.setDeadline(Date.from(source.deadline()));
        command.setByCopySolvable(source.byCopySolvable());
        command.setEventuallyReservable(source.eventuallyReservable());
        command.setInPlaceLendable(source.inPlaceLendable());
        command.setReferenceNumber(source.referenceNumber());
        command.setCreateDepartment(createDepartment);
        return command;
    }

}
