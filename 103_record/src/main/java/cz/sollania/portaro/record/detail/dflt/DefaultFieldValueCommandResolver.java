/*
 * Contract for turning a configured default into a ready field value command for a given field
 * type, fond and department.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Optional;

import lombok.NonNull;

public interface DefaultFieldValueCommandResolver {

    /**
     * Reports whether a default exists for this combination, without building a command or needing
     * the user.
     */
    boolean hasDefault(@NonNull FieldTypeId fieldTypeId,
                       @NonNull Fond fond,
                       @NonNull Department ctx);

    /**
     * Builds the default as a command. The user authentication is available to implementations for
     * user-dependent defaults.
     */
    Optional<FieldValueCommand> findOn(@NonNull FieldTypeId fieldTypeId,
                                       @NonNull Fond fond,
                                       @NonNull Department ctx,
                                       @NonNull UserAuthentication userAuth);

}
