package cz.sollania.portaro.user.edit.request;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.contact.SourceOfData;

import lombok.NonNull;

/**
 * Prefills the editation form from the user as it is now. Editable fonds are not sent (the field
 * stays unset, so a save does not change them). Contacts keep their source in the request, so the
 * editation side (sharing the same editable-source provider) can tell editable data from data owned
 * by outside systems.
 */
public class UserToEditationRequestConverter extends UserEditationRequestConverter {

    @NonNull
    private final Provider<SourceOfData> editableSourceOfDataProvider;

    public UserToEditationRequestConverter(@NonNull Provider<SourceOfData> editableSourceOfDataProvider) {
        super(null);
        this.editableSourceOfDataProvider = editableSourceOfDataProvider;
    }

    public <UER extends UserEditationRequest> UER toRequest(@NonNull User user) {
        return toRequest(user, user.isActive());
    }
}
