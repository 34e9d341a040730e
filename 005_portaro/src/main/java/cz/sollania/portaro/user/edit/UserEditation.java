package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.edit.command.DepartmentEditationMode;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.command.UserEditationCommand;
import cz.sollania.portaro.user.edit.command.UserSaveCommand;
import cz.sollania.portaro.user.edit.request.UserSaveRequest;
import cz.sollania.portaro.user.edit.validation.UserValidator;
import cz.sollania.portaro.user.role.editor.EditorAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.experimental.NonFinal;
import lombok.extern.slf4j.Slf4j;

/**
 * Sbira zmeny jednoho existujiciho uzivatele (jako prikaz) a uklada je najednou; saveIfModified
 * uklada jen po nejake zmene.
 */
@Slf4j
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class UserEditation<C extends UserEditationCommand, USER extends User> {

    @NonNull USER user;
    @NonNull Department currentDepartment;
    @NonNull UserAuthentication currentAuth;
    @NonNull Supplier<C> commandFactory;
    @NonNull Saver<UserSaveCommand<?>, User> userSaver;
    @NonNull UserValidator userValidator;

    @NonFinal boolean validateBeforeSave = true;
    @NonFinal boolean modified = false;

    public UserEditation(@NonNull USER user, @NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth,
                         @NonNull Supplier<C> commandFactory, @NonNull Saver<UserSaveCommand<?>, User> userSaver, @NonNull UserValidator userValidator) {
        this.user = user;
        this.currentDepartment = currentDepartment;
        this.currentAuth = currentAuth;
        this.commandFactory = commandFactory;
        this.userSaver = userSaver;
        this.userValidator = userValidator;
    }

    public USER user() {
        return user;
    }

    public UserEditation<C, USER> skipValidation() {
        this.validateBeforeSave = false;
        return this;
    }

    /**
     * Edituje prikaz naplneny soucasnym stavem uzivatele (seznamy v rezimu OVERWRITE_ALL) a pak ho
     * pouzije, takze udaje, na ktere edit nesahne, zustanou. Oddeleni a role nemaji zdroj udaje,
     * sourceOfData se jich netyka.
     */
    public UserEditation<C, USER> modify(@NonNull Consumer<C> edit, @NonNull SourceOfData sourceOfData) {
        C command = commandFactory.get();
        command.setReadableDepartments(Optional.of(new SimpleEditableList<>(new ArrayList<>(user.getReadableDepartments()), DepartmentEditationMode.OVERWRITE_ALL)));
        command.setEditableDepartments(Optional.of(new SimpleEditableList<>(new ArrayList<>(user.getEditableDepartments()), DepartmentEditationMode.OVERWRITE_ALL)));
        command.setEditorAccounts(Optional.of(user.getEditorAccounts()));
        edit.accept(command);
        return apply(command);
    }

    public UserEditation<C, USER> apply(@NonNull C command) {
        command.getReadableDepartments().ifPresent(edited -> user.setReadableDepartments(applyDepartments(user.getReadableDepartments(), edited)));
        command.getEditableDepartments().ifPresent(edited -> user.setEditableDepartments(applyDepartments(user.getEditableDepartments(), edited)));
        command.getEditorAccounts().ifPresent(this::applyEditorAccounts);
        this.modified = true;
        return this;
    }

    public UserEditationSaveResult<USER> saveIfModified() {
        return modified ? save() : new UserEditationSaveResult<>(false, user);
    }

    /**
     * Uklada i bez zmen; validace bezi pred ulozenim, neplatny uzivatel tedy vyhodi vyjimku driv,
     * nez se cokoli zapise.
     */
    public UserEditationSaveResult<USER> save() {
        if (validateBeforeSave) {
            userValidator.validate(new UserSaveRequest<>(user, currentAuth, currentDepartment, false, false));
        }
        userSaver.save(new UserSaveCommand<>(user, currentDepartment, currentAuth));
        log.info("Saved user {}", user);
        this.modified = false;
        return new UserEditationSaveResult<>(true, user);
    }

    private static List<Department> applyDepartments(List<Department> original, SimpleEditableList<Department, DepartmentEditationMode> edited) {
        if (edited.mode() == DepartmentEditationMode.OVERWRITE_ALL) {
            return new ArrayList<>(edited.list());
        }
        List<Department> merged = new ArrayList<>(original);
        edited.list().stream().filter(department -> !merged.contains(department)).forEach(merged::add);
        return merged;
    }

    /**
     * Editorske ucty, ktere v seznamu nejsou, se odeberou, nove se pridaji.
     */
    private void applyEditorAccounts(List<EditorAccount> editorAccounts) {
        user.getEditorAccounts().stream().filter(account -> !editorAccounts.contains(account)).forEach(user::removeUserRole);
        List<EditorAccount> current = user.getEditorAccounts();
        editorAccounts.stream().filter(account -> !current.contains(account)).forEach(user::addUserRole);
    }
}
