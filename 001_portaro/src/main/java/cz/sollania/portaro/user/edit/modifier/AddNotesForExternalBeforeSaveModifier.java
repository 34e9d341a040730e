/*
 * Before a save, a Person who has not been persisted yet and whose name source is external gets a
 * note on each of his reader roles. The note names the source and says where he was registered
 * from. The source name and the message are localized through the translator in Czech, with fixed
 * fallbacks for both. Other users, persisted persons and persons without an external name source
 * are left unchanged.
 */
package cz.sollania.portaro.user.edit.modifier;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A person registered from an external system (his name comes from it) gets, on creation, a note
 * on his reader accounts saying where he was registered from.
 */
@RequiredArgsConstructor
public class AddNotesForExternalBeforeSaveModifier implements ContextualBeforeSaveModifier<Department> {

    @NonNull private final Translator<Department> translator;

    @Override
    public void modify(@NonNull User user, @NonNull Department ctx) {
        // Skipping persisted persons means the note is added only on the first save, not again on
        // each later edit.
        if (!(user instanceof Person person) || DataUtils.isPersisted(person)) {
            return;
        }
        SourceOfData source = person.getNameSource();
        // Only the name source is checked, so a person with external contacts but an internal name
        // gets no note.
        if (source == null || !source.isExternal()) {
            return;
        }
        // If no Czech text exists for the source, the enum constant name is used instead.
        String sourceName = source.getText().tryLocalize(translator, ctx, CoreConstants.Locales.CS).orElse(source.name());
        // The coded message takes the source name as its argument, and the fixed Czech text is
        // used when no translation is found.
        String note = Texts.ofArgumentedMessageCoded("user.registration.ExternalRegistrationNote", sourceName).tryLocalize(translator, ctx, CoreConstants.Locales.CS)
                .orElse("Registrace z externího systému: " + sourceName);
        // A null note becomes the new note, and an existing note gets the new note after a line
        // break. A person with no reader roles is not changed.
        person.roleStream(ReaderRole.class).forEach(readerRole -> readerRole.setNote(readerRole.getNote() == null ? note : readerRole.getNote() + "\n" + note));
    }
}
