/*
 * Says which kinds of undefined field types may not be created on the fly, with a string id for
 * codebook lookup; SIMPLE_AND_FONDED_FIELD_TYPE disables both kinds and NONE disables neither.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@AllArgsConstructor
@Getter
public enum UnknownFieldTypeDisablementState implements Identified<String> {

    SIMPLE_FIELD_TYPE("simple_field_type"),
    FONDED_FIELD_TYPE("fonded_field_type"),
    SIMPLE_AND_FONDED_FIELD_TYPE("simple_and_fonded_field_type"),
    NONE("none");

    public static final Codebook<UnknownFieldTypeDisablementState, String> CODEBOOK = StaticCodebook.ofIdentified(values());

    /**
     * String key under which CODEBOOK finds the constant.
     */
    @NonNull
    private final String id;

    public boolean isSimpleFieldTypeDisabled() {
        return this == SIMPLE_FIELD_TYPE || this == SIMPLE_AND_FONDED_FIELD_TYPE;
    }

    public boolean isFondedFieldTypeDisabled() {
        return this == FONDED_FIELD_TYPE || this == SIMPLE_AND_FONDED_FIELD_TYPE;
    }

}
