/*
 * Carries optional changes to an editor account as a Lombok data bean. A request is built either
 * with every field null, or with all five fields set through the generated setters.
 */
package cz.sollania.portaro.user.edit.request;

import com.fasterxml.jackson.annotation.JsonInclude;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.user.role.editor.EditLevel;
import cz.sollania.portaro.user.role.editor.LibrarianGroup;

import java.util.Optional;

import javax.annotation.Nullable;

import lombok.Data;
import lombok.experimental.FieldNameConstants;

@Data
@FieldNameConstants
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EditorAccountEditationRequest {

    /**
     * Each field has three distinct states: null, an empty Optional, or a present value.
     * JsonInclude NON_NULL leaves the null fields out of the serialized JSON.
     */
    private @Nullable Optional<Boolean> withServicePrivileges;
    private @Nullable Optional<@NullableNotBlank String> validationCode;
    private @Nullable Optional<LibrarianGroup> group;
    private @Nullable Optional<EditLevel> editLevel;
    private @Nullable Optional<Boolean> active;

    /**
     * Returns a request whose five fields are all null.
     */
    public static EditorAccountEditationRequest ofEmpty() {
        return new EditorAccountEditationRequest();
    }

    /**
     * Passes each argument unchanged to its setter, so a null argument stays null rather than
     * becoming an empty Optional.
     */
    public static EditorAccountEditationRequest create(@Nullable Optional<Boolean> withServicePrivileges, @Nullable Optional<@NullableNotBlank String> validationCode, @Nullable Optional<LibrarianGroup> group, @Nullable Optional<EditLevel> editLevel, @Nullable Optional<Boolean> active) {
        final EditorAccountEditationRequest req = new EditorAccountEditationRequest();
        req.setWithServicePrivileges(withServicePrivileges);
        req.setValidationCode(validationCode);
        req.setGroup(group);
        req.setEditLevel(editLevel);
        req.setActive(active);
        return req;
    }
}
