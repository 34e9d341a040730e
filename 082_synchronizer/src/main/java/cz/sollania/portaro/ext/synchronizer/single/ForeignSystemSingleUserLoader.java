package cz.sollania.portaro.ext.synchronizer.single;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;

import java.util.Optional;

import lombok.NonNull;

/**
 * Returns empty when the foreign system has no user for the identifier.
 */
public interface ForeignSystemSingleUserLoader {
    /**
     * Loads user transfer object for update or creation from foreign system.
     */
    Optional<UserRecordEditationCommand<PersonEditationCommand>> getForeignUserFromServer(@NonNull String identifier, @NonNull Department currentDepartment);
}
