/*
 * Holds the software-specific fields of a user edit, the name and the web-crawler flag, in the
 * same tri-state Optional form as the other edit requests, and reports its kind as SOFTWARE.
 */
package cz.sollania.portaro.user.edit.request;

import com.fasterxml.jackson.annotation.JsonInclude;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import java.util.Optional;

import javax.annotation.Nullable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.FieldNameConstants;

@EqualsAndHashCode(callSuper = true)
@Data
@FieldNameConstants
@JsonInclude(JsonInclude.Include.NON_NULL)
@SuppressWarnings("OptionalUsedAsFieldOrParameterType")
public class SoftwareEditationRequest extends UserEditationRequest {

    private @Nullable Optional<@NullableNotBlank String> name;
    /**
     * Optional.empty() clears the flag; null leaves it unedited.
     */
    private @Nullable Optional<Boolean> webCrawler;

    @Override
    public String getKind() {
        return "SOFTWARE";
    }
}
