package cz.sollania.portaro.event;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Vytváří (a podle implementace i ukládá) události.
 */
public interface Eventer {

    /**
     * @param code kód události, např. "user-creation"
     * @param data data události (převedou se na JSON), nebo null
     */
    Event save(@NonNull String code, @NonNull UserAuthentication currentAuth, @NonNull Department currentDepartment, @Nullable Object data);
}
