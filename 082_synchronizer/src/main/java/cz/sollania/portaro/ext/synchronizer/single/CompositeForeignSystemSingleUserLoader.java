/*
 * Asks every registered loader for a user by identifier within a department and answers with the
 * single hit, if there is one. The list of loaders starts empty and is filled only through add.
 * Each loader is queried on every lookup, even after an earlier one has already found the user.
 */
package cz.sollania.portaro.ext.synchronizer.single;

import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class CompositeForeignSystemSingleUserLoader implements ForeignSystemSingleUserLoader {

    /**
     * Starts empty, so with no loaders added every lookup answers empty.
     */
    @NonNull
    private final Collection<ForeignSystemSingleUserLoader> loaders = new ArrayList<>();

    @Override
    public Optional<UserRecordEditationCommand<PersonEditationCommand>> getForeignUserFromServer(@NonNull String identifier, @NonNull Department currentDepartment) {
        // Each loader's empty answer is dropped, so only actual hits are counted.
        List<UserRecordEditationCommand<PersonEditationCommand>> personEditationRequests = loaders.stream()
                .map(loader -> loader.getForeignUserFromServer(identifier, currentDepartment))
                .flatMap(Optional::stream)
                .toList();
        // Two or more hits are rejected with the given message; no hit answers empty, as a single
        // loader does for a user it does not know.
        return DataUtils.requireMaxOne(
                personEditationRequests,
                UserRecordEditationCommand.class,
                "Multiple synchronizers are not supported."
        );
    }

    /**
     * A loader added twice is queried twice, so its single hit counts as two and is rejected.
     */
    public void add(ForeignSystemSingleUserLoader loader) {
        loaders.add(loader);
    }
}
