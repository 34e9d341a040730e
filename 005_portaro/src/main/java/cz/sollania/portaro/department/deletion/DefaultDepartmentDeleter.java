/*
 * Deletes a department and the data that hangs off it, in one fixed sequence driven by
 * deleteDepartment. Three guards run first and throw before any write: the department must not be
 * deleted already, must not be root and must have no child departments. Record holdings and users
 * of the department are removed next, each step refusing with its own exception unless the
 * matching ignore flag in the command is true. After that go the name localization, the custom
 * settings, optionally the orphan locations, and the location links. The department row itself is
 * not removed but saved with the id of a newly stored deletion event.
 */
package cz.sollania.portaro.department.deletion;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.department.DepartmentEntity;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.localization.Localization;
import cz.sollania.portaro.localization.LocalizationDeleteCommand;
import cz.sollania.portaro.location.DepartmentLocationRelationDeleter;
import cz.sollania.portaro.location.DepartmentLocationRelationLoader;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.location.LocationWithDepartments;
import cz.sollania.portaro.record.deletion.RecordHoldingDeletionCommand;
import cz.sollania.portaro.record.holding.RecordHolding;
import cz.sollania.portaro.record.holding.RecordHoldingLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.deletion.UserDeletionCommand;
import cz.sollania.portaro.user.edit.UserEditation;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.command.DepartmentEditationMode;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.command.UserEditationCommand;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.Assert;

@RequiredArgsConstructor
public class DefaultDepartmentDeleter implements DepartmentDeleter {

    @NonNull
    private final DepartmentAccessor departmentAccessor;

    @NonNull
    private final DepartmentLocationRelationLoader departmentLocationRelationLoader;

    @NonNull
    private final Deleter<Location> locationDeleter;

    @NonNull
    private final AllValuesProvider<Localization> localizationLoader;

    @NonNull
    private final Saver<Localization, Localization> localizationSaver;

    @NonNull
    private final Saver<Department, DepartmentEntity> departmentSaver;

    @NonNull
    private final Eventer eventer;

    @NonNull
    private final Deleter<CustomSetting<String>> customSettingDeleter;

    @NonNull
    private final CustomSettingLoader customSettingLoader;

    @NonNull
    private final DepartmentLocationRelationDeleter departmentLocationRelationDeleter;

    @NonNull
    private final RecordHoldingLoader recordHoldingLoader;

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

    @NonNull
    private final Deleter<UserDeletionCommand> userDeleter;

    @NonNull
    private final UserEditationFactory userEditationFactory;

    @NonNull
    private final Deleter<RecordHoldingDeletionCommand> recordHoldingDeleter;

    @NonNull
    private final Deleter<LocalizationDeleteCommand> localizationDeleter;

    @NonNull
    private final TransactionTemplate transactionTemplate;

    @Override
    public void deleteDepartment(UserAuthentication currentAuth, Department currentDepartment, @NonNull DepartmentDeletionCommand departmentDeletionCommand) {
        // The guards come first so that a refused deletion has changed nothing, because every
        // later step writes.
        throwIfDepartmentIsAlreadyDeleted(departmentDeletionCommand.department());
        throwIfDepartmentIsRoot(departmentDeletionCommand.department());
        throwIfDepartmentHasSubdepartments(departmentDeletionCommand.department());
        // Holdings are handled before users, so with holdings allowed but users not, the holdings
        // are already deleted by the time the users exception is thrown.
        deleteRecordHoldingsOfDepartment(departmentDeletionCommand, currentAuth, currentDepartment);
        deleteUsersOfDepartment(departmentDeletionCommand, currentAuth, currentDepartment);
        deleteDepartmentNameLocalization(departmentDeletionCommand.department());
        deleteCustomSettingsOfDepartment(departmentDeletionCommand.department());
        // With orphan locations included, the locations shared with no other department are
        // deleted. Every other location link of this department is removed and those locations
        // are kept.
        if (departmentDeletionCommand.includingOrphanLocations()) {
            deleteLocationsOfDepartment(departmentDeletionCommand.department());
        }
        // Runs after the orphan location step, which counts each location's departments through
        // these same relations. Removing the links first would leave this department's locations
        // with zero departments, and no location would pass the size == 1 test.
        deleteLocationDepartmentRelationsOfDepartment(departmentDeletionCommand.department());
        setDeletionEventToDepartment(departmentDeletionCommand.department(), currentAuth, currentDepartment);
    }

    private void throwIfDepartmentIsAlreadyDeleted(Department department) {
        // Assert.state throws IllegalStateException here, while the two checks below use
        // Assert.isTrue and throw IllegalArgumentException.
        Assert.state(!department.isDeleted(), "Can not delete department %s because it is already deleted".formatted(department));
    }

    private void throwIfDepartmentIsRoot(Department department) {
        Assert.isTrue(!department.isRoot(), "Can not delete department %s because it is a root department".formatted(department));
    }

    private void throwIfDepartmentHasSubdepartments(Department department) {
        // Any child returned blocks the deletion, so child departments have to be deleted before
        // their parent.
        List<Department> subdepartments = departmentAccessor.getChildren(department);
        Assert.isTrue(subdepartments.isEmpty(), "Can not delete department %s because it has subdepartments".formatted(department));
    }

    private void deleteDepartmentNameLocalization(Department department) {
        // Loads every localization and keeps those whose code is this department's name key, which
        // for department id 42 is DEF_PUJC.NAZEV.42. Each match is deleted by its code and its own
        // department's id, so matching entries stored under any department are removed.
        localizationLoader
                .getAll()
                .stream()
                .filter(localization -> localization.code().equals("DEF_PUJC.NAZEV.%s".formatted(department.getId())))
                .forEach(localization -> localizationDeleter.delete(new LocalizationDeleteCommand(localization.code(), localization.department().getId())));
    }

    private void deleteLocationDepartmentRelationsOfDepartment(Department department) {
        // The relation deleter writes through the non-auto-committing template, so only a
        // transaction commits its delete.
        transactionTemplate.executeWithoutResult(_ -> departmentLocationRelationDeleter.deleteByDepartment(department));
    }

    private void deleteLocationsOfDepartment(Department department) {
        departmentLocationRelationLoader
                .getAllByDepartments(List.of(department))
                .stream()
                .map(location -> {
                    // Makes one relation lookup per location of the department. While this
                    // department's links still exist the returned list includes it, so a size of 1
                    // means no other department uses the location. A location shared with
                    // departments 5 and 7 gives size 2 and is kept.
                    List<Department> depsByLocation = departmentLocationRelationLoader.getAllByLocations(List.of(location));
                    return new LocationWithDepartments(location, depsByLocation);
                })
                .filter(locationWithDepartments -> locationWithDepartments.getDepartments().size() == 1)
                .forEach(locationDeleter::delete);
    }

    private void setDeletionEventToDepartment(Department department, UserAuthentication currentAuth, Department currentDepartment) {
        // The event is saved with type department-deletion, the acting user and department, and
        // the deleted department's id. Putting the event id on the department and saving it is the
        // final write, done after all dependent data is gone.
        Event event = eventer.save("department-deletion", currentAuth, currentDepartment, department.getId());
        department.setDeletionEventId(event.getId());
        departmentSaver.save(department);
    }

    private void deleteCustomSettingsOfDepartment(Department department) {
        // Every custom setting stored under the department id is deleted one by one; with none,
        // nothing happens.
        customSettingLoader.getAllByDepartmentId(department.getId()).forEach(customSettingDeleter::delete);
    }

    private void deleteRecordHoldingsOfDepartment(DepartmentDeletionCommand departmentDeletionCommand, UserAuthentication currentAuth,
                                                  Department currentDepartment) {
        // With no holdings the ignore flag is never read, so a department without holdings passes
        // whatever the flag says.
        List<RecordHolding> recordHoldings = recordHoldingLoader.getAllByDepartments(List.of(departmentDeletionCommand.department()));
        if (recordHoldings.isEmpty()) {
            return;
        }
        // isNullOrFalse treats an unset flag like false, so only an explicit true lets holdings be
        // deleted; otherwise DepartmentHasHoldingsException stops the deletion.
        if (ObjectUtil.isNullOrFalse(departmentDeletionCommand.ignoreDepartmentHasHoldings())) {
            throw new DepartmentHasHoldingsException("Can not delete department %s because it has record holdings".formatted(departmentDeletionCommand.department()));
        }
        recordHoldings.forEach(recordHolding -> deleteRecordHolding(recordHolding, currentAuth, currentDepartment));
    }

    private void deleteRecordHolding(RecordHolding recordHolding, UserAuthentication currentAuth, Department currentDepartment) {
        // Each holding gets its own deletion command naming the acting department and
        // authentication, with the four boolean options passed as fixed values.
        recordHoldingDeleter.delete(new RecordHoldingDeletionCommand(recordHolding, currentDepartment, currentAuth, true, false, true, true));
    }

    private void deleteUsersOfDepartment(DepartmentDeletionCommand departmentDeletionCommand, UserAuthentication currentAuth, Department currentDepartment) {
        // RangePaging.forAll fetches every user matched by the department search parameter in one
        // list rather than a single page.
        List<User> users = userSearchLoader.getContent(RangePaging.forAll(), StaticParamsModifier.of(CoreSearchParams.DEPARTMENT, List.of(departmentDeletionCommand.department())));
        if (users.isEmpty()) {
            return;
        }
        // Same rule as for holdings: a null or false ignoreDepartmentHasUsers throws
        // DepartmentHasUsersException before any user is edited.
        if (ObjectUtil.isNullOrFalse(departmentDeletionCommand.ignoreDepartmentHasUsers())) {
            throw new DepartmentHasUsersException("Can not delete department %s because it has users".formatted(departmentDeletionCommand.department()));
        }
        // Each user is handled separately, so users processed before a failing one have already
        // been edited or deleted.
        users.forEach(user -> deleteUserOnDepartment(user, departmentDeletionCommand.department(), currentAuth, currentDepartment));
    }

    private void deleteUserOnDepartment(User user, Department department, UserAuthentication currentAuth, Department currentDepartment) {
        // Each user is first edited to drop this department, marked as an internal change.
        // Deletion follows only if the edit leaves the user with no departments at all.
        UserEditation<UserEditationCommand, User> userEditation = userEditationFactory.ofExistingUser(user, currentDepartment, currentAuth)
                .modify(
                        userEditationRequest -> {
                            // The editable-list removal must precede the librarian step, which
                            // checks whether the editable list is empty once this department is
                            // gone.
                            removeDepartmentFromReadableDepartments(userEditationRequest, department);
                            removeDepartmentFromEditableDepartments(userEditationRequest, department);
                            removeLibrarianRoleIfUserHasNoEditableDepartments(userEditationRequest);
                        },
                        SourceOfData.INTERNAL);
        // When no readable department remains, validation is skipped so that the save is not
        // blocked for a user left in that state.
        if (hasNoReadableDepartmentsLeft(userEditation)) {
            userEditation = userEditation.skipValidation();
        }
        // saveIfModified writes only when the edit changed the user, and the user it returns is
        // the state that the deletion check below reads.
        User updatedUser = userEditation.saveIfModified().user();
        // Editable may be null or empty, but readable must be an empty list. Example: readable [D]
        // and editable [D] both end empty, the librarian step has cleared the editor accounts so
        // the assertion can pass, and the user is deleted. A user with readable [D, E] keeps E and
        // stays.
        if (ListUtil.isNullOrEmpty(updatedUser.getEditableDepartments()) && updatedUser.getReadableDepartments().isEmpty()) {
            Assert.state(updatedUser.getEditorAccounts().isEmpty(), "Can not delete %s with id of %s, because it has editor account(s)".formatted(User.class, updatedUser.getId()));
            UserDeletionCommand userDeletionCommand = new UserDeletionCommand(updatedUser, currentDepartment, currentAuth, true, true, true, true, true);
            userDeleter.delete(userDeletionCommand);
        }
    }

    private boolean hasNoReadableDepartmentsLeft(UserEditation<UserEditationCommand, User> userEditation) {
        List<Department> readableDepartments = userEditation.user().getReadableDepartments();
        // A null list counts the same as an empty one.
        return Objects.isNull(readableDepartments) || readableDepartments.isEmpty();
    }

    private void removeDepartmentFromEditableDepartments(UserEditationCommand userEditationCommand, Department department) {
        Optional<SimpleEditableList<Department, DepartmentEditationMode>> optionalEditableDepartments = userEditationCommand.getEditableDepartments();
        // A null or empty Optional means the command carries no editable department list, so there
        // is nothing to remove from.
        if (ObjectUtil.isNullOrEmpty(optionalEditableDepartments)) {
            return;
        }
        SimpleEditableList<Department, DepartmentEditationMode> currentEditableDepartments = optionalEditableDepartments.orElseThrow();
        SimpleEditableList<Department, DepartmentEditationMode> updatedEditableDepartments = currentEditableDepartments
                .withList(ListUtil.filter(currentEditableDepartments.list(), editableDepartment -> !editableDepartment.equals(department)));
        userEditationCommand.setEditableDepartments(Optional.of(updatedEditableDepartments));
    }

    private void removeLibrarianRoleIfUserHasNoEditableDepartments(UserEditationCommand userEditationCommand) {
        Optional<SimpleEditableList<Department, DepartmentEditationMode>> optionalEditableDepartments = userEditationCommand.getEditableDepartments();
        if (ObjectUtil.isNullOrEmpty(optionalEditableDepartments)) {
            return;
        }
        SimpleEditableList<Department, DepartmentEditationMode> editableDepartments = optionalEditableDepartments.orElseThrow();
        // Only an editable list left empty clears the editor accounts, by setting an empty list; a
        // user still editing another department keeps them.
        if (editableDepartments.isEmpty()) {
            userEditationCommand.setEditorAccounts(Optional.of(List.of()));
        }
    }

    private void removeDepartmentFromReadableDepartments(UserEditationCommand userEditationCommand, Department department) {
        Optional<SimpleEditableList<Department, DepartmentEditationMode>> optionalReadableDepartments = userEditationCommand.getReadableDepartments();
        // Mirrors the editable-list removal: nothing happens when the command carries no readable
        // list.
        if (ObjectUtil.isNullOrEmpty(optionalReadableDepartments)) {
            return;
        }
        SimpleEditableList<Department, DepartmentEditationMode> currentReadableDepartments = optionalReadableDepartments.orElseThrow();
        SimpleEditableList<Department, DepartmentEditationMode> updatedReadableDepartments = currentReadableDepartments
                .withList(ListUtil.filter(currentReadableDepartments.list(), readableDepartment -> !readableDepartment.equals(department)));
        userEditationCommand.setReadableDepartments(Optional.of(updatedReadableDepartments));
    }
}
