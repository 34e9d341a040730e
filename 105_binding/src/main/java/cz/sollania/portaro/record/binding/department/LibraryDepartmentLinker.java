/*
 * Links a library user to a department's record, creating the record when the department has none
 * yet. The record editation is first published or saved and then attached to the library's user
 * editation. Only after that is the record's id stored on the department and the department saved,
 * so the department ends up pointing at a record that has already been written.
 */
package cz.sollania.portaro.record.binding.department;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentEntity;
import cz.sollania.portaro.record.creation.RecordEditationCreator;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.command.LibraryLinkToDepartmentCommand;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class LibraryDepartmentLinker {

    @NonNull
    private final RecordEditationCreator<Department> departmentRecordEditationCreator;
    @NonNull
    private final UserEditationFactory userEditationFactory;
    @NonNull
    private final Saver<Department, DepartmentEntity> departmentSaver;

    public void link(LibraryLinkToDepartmentCommand command) {
        RecordEditation recordEditation;
        // A null rid means the department has no record yet, and ofNewRecord then takes its branch
        // without a preset rid. In both branches the context department is the only holding
        // department.
        if (command.department().getRid() == null) {
            recordEditation = departmentRecordEditationCreator.ofNewRecord(
                    command.department(),
                    List.of(command.ctx()),
                    command.ctx(),
                    command.currentAuth()
            );
        } else {
            recordEditation = departmentRecordEditationCreator.ofExistingRecord(
                    command.department(),
                    List.of(command.ctx()),
                    command.ctx(),
                    command.currentAuth()
            );
        }
        // Drafts are published. Otherwise the record is written only when the editation changed
        // it, so an unchanged existing record causes no save.
        if (recordEditation.isDraft()) {
            recordEditation.publish(command.ctx(), command.currentAuth());
        } else {
            recordEditation.saveIfModified(command.ctx(), command.currentAuth());
        }

        // The user editation is saved only if attaching the record editation changed it.
        userEditationFactory.ofExistingUser(
                command.library(),
                command.ctx(),
                command.currentAuth()
        ).map(userEditationCommand -> userEditationCommand.withRecordEditation(recordEditation)).saveIfModified();

        // For an existing record this sets the same rid again, yet the department is still saved
        // on every call.
        command.department().setRid(recordEditation.getRecord().getId());
        departmentSaver.save(command.department());
    }

}
