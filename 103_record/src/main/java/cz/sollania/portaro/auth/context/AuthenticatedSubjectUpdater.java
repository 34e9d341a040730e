package cz.sollania.portaro.auth.context;

import cz.sollania.portaro.auth.UserAuthentication;

/**
 * Updates a subject in a context on behalf of the given authentication; may return a different
 * instance than it was given.
 */
public interface AuthenticatedSubjectUpdater<SUBJECT, CTX> {
    SUBJECT update(SUBJECT subject, CTX ctx, UserAuthentication currentAuth);
}
