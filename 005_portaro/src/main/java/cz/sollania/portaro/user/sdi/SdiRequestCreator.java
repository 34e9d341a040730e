/*
 * Turns a creation request into a stored SDI request. The query comes from the last result of the
 * request's search, and the user is loaded again by id. A draft without an id is checked for
 * SDI_SAVE first. Only then is a new id drawn for the department and the request saved in a
 * transaction, so a refused or queryless request draws no id and saves nothing.
 */
package cz.sollania.portaro.user.sdi;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.PagedSearchResult;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.user.User;

import java.time.Instant;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

import static cz.sollania.portaro.user.sec.SecurityActions.SDI_SAVE;

/**
 * Creates an SDI request of the given search's query (the raw query the search used) in the current department.
 */
@RequiredArgsConstructor
public class SdiRequestCreator {

    @NonNull private final Saver<SdiRequest, SdiRequest> sdiRequestSaver;
    /**
     * Called only inside the transaction, after the permission check has passed.
     */
    @NonNull private final ContextualProvider<Department, @NonNull Integer> newIdProvider;
    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final SecurityManager securityManager;
    @NonNull private final ByIdLoadable<User, Integer> userLoader;

    public SdiRequest create(@NonNull SdiRequestCreationRequest request, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        // A search that has no last result counts the same as a blank query.
        PagedSearchResult<?, ?> result = request.search().getLastResult();
        String query = result == null ? null : result.usedRawQuery();
        if (query == null || query.isBlank()) {
            throw new IllegalArgumentException("Search %s has no query to repeat".formatted(request.search().getId()));
        }
        User user = userLoader.getById(request.user().getId());
        // Name and periodicity are required. Active and deletable are true unless given as FALSE,
        // so null means true.
        SdiRequest draft = new SdiRequest(null, Objects.requireNonNull(request.name()), user, ctx, query, Objects.requireNonNull(request.periodicity()), Instant.now(), request.terminationDate(),
                !Boolean.FALSE.equals(request.active()), !Boolean.FALSE.equals(request.deletable()));
        // The draft's id is still null here, so a refusal throws before any id is drawn.
        securityManager.throwIfCannot(SDI_SAVE, currentAuth, ctx, draft);
        SdiRequest saved = transactionTemplate.execute(_ -> sdiRequestSaver.save(new SdiRequest(newIdProvider.getOn(ctx), draft.getName(), draft.getUser(), draft.getDepartment(),
                draft.getQuery(), draft.getPeriodicity(), draft.getCreateDate(), draft.getTerminationDate(), draft.isActive(), draft.isDeletable())));
        // A null from the saver fails here instead of reaching the caller.
        return Objects.requireNonNull(saved);
    }
}
