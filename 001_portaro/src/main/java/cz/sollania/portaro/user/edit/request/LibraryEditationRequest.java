/*
 * Specialises the institution request with one extra optional librarySigla field, and overrides
 * the kind to report LIBRARY instead of INSTITUTION.
 */
package cz.sollania.portaro.user.edit.request;

import com.fasterxml.jackson.annotation.JsonInclude;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import java.util.Optional;

import javax.annotation.Nullable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.FieldNameConstants;

/**
 * Equality and hashing include librarySigla together with every inherited institution and user
 * field.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@FieldNameConstants
@JsonInclude(JsonInclude.Include.NON_NULL)
@SuppressWarnings("OptionalUsedAsFieldOrParameterType")
public class LibraryEditationRequest extends InstitutionEditationRequest {

    public static final int SIGLA_MAX_LENGTH = 121;

    private @Nullable Optional<@NullableNotBlank String> librarySigla;

    @Override
    public String getKind() {
        return "LIBRARY";
    }
}
