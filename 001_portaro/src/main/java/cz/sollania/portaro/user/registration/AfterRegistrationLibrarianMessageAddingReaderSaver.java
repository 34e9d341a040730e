/*
 * Adds a localized note for the librarian when a reader registers themselves, then passes the save
 * command on to the wrapped saver. A save counts as self-registration when the current
 * authentication is not evided, the user has not been persisted yet, and the user is a Person.
 * Every other save passes through unchanged. The note is set before delegating, so it is stored
 * together with the new user.
 */
package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.commons.localization.LocalizationNotFoundException;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.command.UserSaveCommand;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class AfterRegistrationLibrarianMessageAddingReaderSaver implements Saver<UserSaveCommand<?>, User> {

    private static final String LIBRARIAN_MESSAGE_MESSAGE_CODE_AFTER_FULL_REGISTRATION = "registrace.ReaderFullRegistrationLibrarianMessage";

    @NonNull
    private final Saver<UserSaveCommand<?>, User> delegate;

    @NonNull
    private final Translator<Department> translator;

    @NonNull
    private final Provider<Locale> librarianLocaleProvider;

    @Override
    public @NonNull User save(@NonNull UserSaveCommand<?> req) {

        var selfRegistration = !req.currentAuth().isEvided() && !DataUtils.isPersisted(req.user()) && req.user() instanceof Person;
        if (selfRegistration) {
            // Accounts that already carry a librarian message keep it, and the localized text is
            // looked up again for each account that lacks one.
            req.user().getReaderAccounts().stream()
                    .filter(readerAccount -> readerAccount.getLibrarianMessage() == null)
                    .forEach(readerAccount ->
                            readerAccount.setLibrarianMessage(getLibrarianMessage(req.ctx()))
                    );
        }

        return delegate.save(req);

    }

    private String getLibrarianMessage(Department currentDepartment) {
        try {
            return Texts.ofMessageCoded(LIBRARIAN_MESSAGE_MESSAGE_CODE_AFTER_FULL_REGISTRATION)
                    .localize(translator, currentDepartment, librarianLocaleProvider.get());
        } catch (LocalizationNotFoundException e) {
            // When the translation is missing, the message stays null and the registration goes
            // ahead.
            return null;
        }
    }
}
