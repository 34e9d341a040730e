package cz.sollania.portaro.event;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.UUID;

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

    /**
     * Jako {@link #save(String, UserAuthentication, Department, Object)}, ale s danym id udalosti
     * (udalost ulozena znovu se stejnym id tu predchozi nahradi).
     */
    Event save(@NonNull String code, @NonNull UserAuthentication currentAuth, @NonNull Department currentDepartment, @Nullable Object data, @NonNull UUID id);
}
