/*
 * A POST endpoint for remote form validation of an ISIC field. It passes the request body and the
 * current department to AliveValidator and returns the resulting Validity as the response body.
 */
package cz.sollania.portaro.ext.alive;

import cz.sollania.portaro.commons.validation.Validity;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.RemoteValidationRequest;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequiredArgsConstructor
@RequestMapping
@ResponseBody
public class AliveValidationApiController extends GenericApiController {

    @NonNull
    private final AliveValidator aliveValidator;

    @PostMapping("/api/alive/validation/isic")
    public Validity userIsValidAliveUser(
            @ValidFormObject
            @RequestBody
            RemoteValidationRequest<String> remoteValidationRequest,
            @CurrentDepartment
            Department ctx
    ) {
        // All of the logic and failure handling lives in the validator.
        return aliveValidator.validateUser(ctx, remoteValidationRequest);
    }

}
