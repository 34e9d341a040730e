package cz.sollania.portaro.user.edit.command;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.user.prop.UserServicePropertyCommand;
import cz.sollania.portaro.user.role.editor.EditorAccount;

import java.util.List;
import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Zmeny uzivatele. Prazdny Optional znamena, ze se udaj nemeni.
 */
@Getter
@Setter
public class UserEditationCommand {

    @NonNull private Optional<SimpleEditableList<Department, DepartmentEditationMode>> readableDepartments = Optional.empty();
    @NonNull private Optional<SimpleEditableList<Department, DepartmentEditationMode>> editableDepartments = Optional.empty();
    @NonNull private Optional<List<EditorAccount>> editorAccounts = Optional.empty();
    @NonNull private Optional<Boolean> active = Optional.empty();
    @NonNull private Optional<List<SupplierAccountEditationCommand>> supplierAccounts = Optional.empty();

    /**
     * Null i prazdny Optional znamenaji, ze se vlastnosti u sluzeb nemeni.
     */
    @Nullable private Optional<SimpleEditableList<UserServicePropertyCommand, UserServicePropertiesEditationMode>> userServiceProperties;

    /**
     * Id of the existing user edited (set by foreign system syncs); null for a new user.
     */
    @Nullable private Integer id;

    /**
     * Editace zaznamu, ktery se s uzivatelem propoji (uzivatel dostane id zaznamu); null nemeni nic.
     */
    @Nullable private RecordEditation recordEditation;

    public UserEditationCommand withRecordEditation(@NonNull RecordEditation recordEditation) {
        setRecordEditation(recordEditation);
        return this;
    }
}
