package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.department.Department;

import java.util.Optional;

import lombok.NonNull;

/**
 * Finds a user by one identifier (username, bar code, card number...) within a department.
 */
public interface UserByContextualIdentifierLoader<USER> {

    Optional<? extends USER> getByCtxAndIdentifier(@NonNull Department ctx, @NonNull String identifier) throws MoreThanOneItemFoundException;
}
