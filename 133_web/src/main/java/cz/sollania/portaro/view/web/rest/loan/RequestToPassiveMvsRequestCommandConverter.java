/*
 * Builds a passive MVS request command from the submitted request and the department that handles
 * it. Lombok's @NonNull makes a null source or department throw a NullPointerException before
 * anything is built.
 */
package cz.sollania.portaro.view.web.rest.loan;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.mvs.PassiveMvsRequestCommand;

import lombok.NonNull;

public class RequestToPassiveMvsRequestCommandConverter {


    public @NonNull PassiveMvsRequestCommand convert(
        @NonNull PassiveMvsRequestRequest source,
        @NonNull Department requestDepartment
    ) {

        // The request department comes from the caller, not from the source. Constructor slots the
        // request does not carry are passed as null, and the last as 0.0. Because the arguments
        // are positional, adding or reordering constructor parameters means recounting these
        // literals.
        return new PassiveMvsRequestCommand(
            source.getDocumentName(),
            source.getDocumentAuthor(),
            source.getDocumentIsbn(),
            source.getDocumentPublisher(),
            source.getDocumentYear(),
            source.getAbroadDeliverable(),
            null,
            null,
            source.getRequester(),
            source.getVolume(),
            source.getPage(),
            source.getArticle(),
            requestDepartment,
            null,
            source.getDeadline(),
            source.getNote(),
            source.getByCopySolvable(),
            source.getEventuallyReservable(),
            source.getInPlaceLendable(),
            null,
            null,
            null,
            null,
            null,
            0.0
        );
    }
}
