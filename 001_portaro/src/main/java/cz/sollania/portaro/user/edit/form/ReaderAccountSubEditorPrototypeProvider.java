/*
 * Provides the starting value for a new reader-account entry in the user form: an empty edit
 * request whose overdue-notice and reservation print types are preset from the two default
 * providers.
 */
package cz.sollania.portaro.user.edit.form;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;
import cz.sollania.portaro.user.role.reader.PrintType;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.val;

@RequiredArgsConstructor
public class ReaderAccountSubEditorPrototypeProvider implements ContextualProvider<Department, ReaderAccountEditationRequest> {

    @NonNull
    private final Provider<PrintType> defaultOverdueNoticesPrintTypeProvider;
    @NonNull
    private final Provider<PrintType> defaultReservationsPrintTypeProvider;

    @Override
    public ReaderAccountEditationRequest getOn(Department department) throws ItemNotFoundException {

        // A new request is built on each call and the department argument is not used, so each
        // department gets the same defaults; Optional.of throws NullPointerException if a default
        // provider returns null.
        val req = ReaderAccountEditationRequest.ofEmpty();
        req.setOverdueNoticesPrintType(Optional.of(defaultOverdueNoticesPrintTypeProvider.get()));
        req.setReservationsPrintType(Optional.of(defaultReservationsPrintTypeProvider.get()));

        return req;
    }
}
