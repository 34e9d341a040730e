/*
 * Builds and stores a favourites collection for the currently authenticated user. The name is the
 * message code "recordCollections.Favourites", translated for the current department in that
 * department's default locale. The current auth supplies the active user as owner and is also
 * passed to the creator as context. Each call to get sends a fresh creation request to the
 * creator.
 */
package cz.sollania.portaro.record.collection.utils;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.collection.RecordCollectionCreator;
import cz.sollania.portaro.record.collection.api.RecordCollectionCreationRequest;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategory;

import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Creates the favourites collection of the current user in the database, named in the default
 * locale of the current department.
 */
@RequiredArgsConstructor
public class PersistentFirstRecordCollectionProvider implements Provider<RecordCollection> {

    @NonNull private final RecordCollectionCreator recordCollectionCreator;
    @NonNull private final AuthenticationHolder authenticationHolder;
    @NonNull private final Provider<Department> currentDepartmentProvider;
    @NonNull private final Translator<Department> translator;
    @NonNull private final ContextualProvider<Department, Locale> defaultLocaleProvider;
    @NonNull private final Provider<RecordCollectionCategory> favouritesCategoryProvider;

    /**
     * The department is read once and reused for the translation, the default locale lookup, the
     * request and the creator context, so all four refer to the same department.
     */
    @Override
    public RecordCollection get() {
        UserAuthentication currentAuth = authenticationHolder.getCurrentAuth();
        Department department = currentDepartmentProvider.get();
        // If the message has no translation for the department and locale, the name falls back to
        // the constant used by the in-memory provider, so both sources agree on the name.
        String name = Texts.ofMessageCoded("recordCollections.Favourites")
                .tryLocalize(translator, department, defaultLocaleProvider.getOn(department))
                .orElse(InMemoryFirstRecordCollectionProvider.FAVOURITES_NAME);
        // The owner is the active user of the auth read at the start of the call.
        return recordCollectionCreator.create(new RecordCollectionCreationRequest(name, null, favouritesCategoryProvider.get(), department, currentAuth.getActiveUser()), currentAuth, department);
    }
}
