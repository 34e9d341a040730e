package cz.sollania.portaro.user.edit.request;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Rodina je instituce (skupina ctenaru), ktera ma vlastni druh.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FamilyEditationRequest extends InstitutionEditationRequest {

    @Override
    public String getKind() {
        return "FAMILY";
    }
}
