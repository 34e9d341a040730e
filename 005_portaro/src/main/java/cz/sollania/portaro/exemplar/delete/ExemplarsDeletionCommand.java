package cz.sollania.portaro.exemplar.delete;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;

import java.util.List;

import lombok.NonNull;

/**
 * Exemplars to delete; the flags allow deleting despite a not deletable status or existing history.
 */
public record ExemplarsDeletionCommand(
        @NonNull List<Exemplar> exemplars,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth,
        boolean ignoreNotDeletableExemplarStatus,
        boolean ignoreExistingLoansHistory,
        boolean ignoreExistingExchangeSetsHistory,
        boolean ignoreExistingSuppliedIssuesHistory
) {}
