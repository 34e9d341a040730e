/*
 * Describes the form for creating a family from existing users: a required target user, an
 * optional head of the family and a non-empty list of members. The class annotations give the form
 * id, its title and the path it is submitted to. Each user field is picked through a user search
 * editor and checked by the same remote validator, which receives the whole form so each field can
 * be judged against the others.
 */
package cz.sollania.portaro.user.edit.request;

import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorAlias;
import cz.sollania.portaro.form.editor2.list.ListEditor;
import cz.sollania.portaro.form.editor2.searchoredit.SearchOrEditEditor;
import cz.sollania.portaro.form.editor2.searchoredit.StaticSearchParameters;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.property.RemoteValidator;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.Value;
import lombok.experimental.FieldDefaults;
import lombok.experimental.FieldNameConstants;

/**
 * Lombok makes every field private and final and generates getters, equals, hashCode and toString;
 * FieldNameConstants adds constants holding the field names.
 */
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@Value
@FieldNameConstants
@Form(id = "user-relations-request", title = "Vytvořit rodinu")
@FormSubmit(path = "/api/users/relations")
public class UserRelationsRequest {

    /** Cíl. */
    @NotNull
    @FormPropertyLabel("Rodina")
    @ValueEditorAlias(ValueEditorAliasType.USER)
    @RemoteValidator(path = "/api/users/relations-validator", sendWholeForm = true)
    @SearchOrEditEditor(
            staticSearchParameters = @StaticSearchParameters(
                    type = "user-search",
                    kind = "user"
            )
    )
    User target;

    /** Hlava rodiny. */
    @Nullable
    @FormPropertyLabel("Hlava rodiny")
    @ValueEditorAlias(ValueEditorAliasType.USER)
    @RemoteValidator(path = "/api/users/relations-validator", sendWholeForm = true)
    @SearchOrEditEditor(
            staticSearchParameters = @StaticSearchParameters(
                    type = "user-search",
                    kind = "user"
            )
    )
    User representative;

    /** Seznam členů rodiny. */
    @NotEmpty
    @FormPropertyLabel("Členové rodiny")
    @ListEditor(
            prototypeBeanName = "newUserCreatorBean",
            dontAutoCreateNewItemIfRequired = true
    )
    List<
            @SearchOrEditEditor(
                    staticSearchParameters = @StaticSearchParameters(
                            type = "user-search",
                            kind = "user"
                    ),
                    immediatelyTriggerSearch = true
            )
            @ValueEditorAlias(ValueEditorAliasType.USER) @RemoteValidator(path = "/api/users/relations-validator", sendWholeForm = true)
            User
                    > sources;

    /**
     * Record-style accessor next to the Lombok getter; the NotNull constraint makes the target
     * required when validated.
     */
    public User target() {
        return target;
    }

    /**
     * May return null, since the head of the family is optional.
     */
    @Nullable
    public User representative() {
        return representative;
    }

    /**
     * Validation needs at least one member. New items come from the newUserCreatorBean prototype,
     * but an empty required list gets none added automatically, and each item starts its user
     * search immediately.
     */
    public List<User> sources() {
        return sources;
    }
}
