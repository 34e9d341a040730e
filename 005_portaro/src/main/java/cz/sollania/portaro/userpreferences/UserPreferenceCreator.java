/*
 * Sets one preference from a command in a single transaction. The key's definition supplies the
 * datatype, and the command's simple-typed value is converted to it. The current preference for
 * the user and key is then loaded, and its copy with the new value goes to the saver, whose
 * returned preference is the result.
 */
package cz.sollania.portaro.userpreferences;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.datatype.DatatypableStringConverter;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Nastaví uživateli hodnotu preference: hodnotu převede na datový typ klíče a uloží ji (prázdnou
 * hodnotu smaže), v jedné transakci.
 */
@RequiredArgsConstructor
public class UserPreferenceCreator {

    @NonNull private final Saver<UserPreference, UserPreference> userPreferenceSaver;
    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final Codebook<UserPreferenceDefinition, Integer> definitionLoader;
    @NonNull private final DatatypableStringConverter datatypableStringConverter;
    @NonNull private final UserPreferenceLoader userPreferenceLoader;

    public @NonNull UserPreference create(@NonNull UserPreferenceCreationCommand command) {
        // requireNonNull turns a null result of the transaction callback into a
        // NullPointerException instead of returning null from a method declared non-null.
        return Objects.requireNonNull(transactionTemplate.execute(_ -> {
            UserPreferenceDefinition definition = definitionLoader.getById(command.keyId());
            // Conversion runs before loading, so a value that does not fit the datatype throws
            // before anything is read or saved.
            Object value = datatypableStringConverter.convertFromSimpleTypePreservingStructure(command.value(), definition.getDatatype());
            UserPreference preference = userPreferenceLoader.getByKeyIdAndUser(command.keyId(), command.user());
            // withValue keeps the loaded key, user, default value and definition and replaces only
            // the value; a null value makes UserPreferenceSaver delete the row instead of writing
            // it.
            return userPreferenceSaver.save(preference.withValue(value));
        }));
    }
}
