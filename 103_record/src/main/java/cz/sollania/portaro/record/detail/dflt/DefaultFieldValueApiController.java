/*
 * Web API for listing and saving default field values. GET loads every stored default and maps
 * each one to a response carrying a department response, an optional simple fond response and the
 * value. POST turns the request into a save command, with a null fond becoming an empty Optional,
 * and passes it to the saver.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.DepartmentResponse;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.record.fond.SimpleFondResponse;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@RequestMapping("/api/record-fields/default-values")
@RequiredArgsConstructor
@ResponseBody
public class DefaultFieldValueApiController extends GenericApiController {

    /**
     * Returns every stored default value. getAll reads it on each GET.
     */
    private final @NonNull AllValuesProvider<@NonNull IdentifiedValue<@NonNull DefaultFieldValueId, @NotBlank String>> defaultFieldValueLoader;
    /**
     * The saver's result type is unused; save only reports success after the saver returns without
     * throwing.
     */
    private final @NonNull Saver<DefaultFieldValueSaveCommand, ?> defaultFieldValueSaver;

    @GetMapping
    public List<DefaultFieldValueResponse> getAll() {
        // Response order follows the order the loader returns.
        return ListUtil.convert(defaultFieldValueLoader.getAll(), DefaultFieldValueApiController::mapDefaultFieldValueToResponse);
    }

    @PostMapping
    public ActionResponse save(@RequestBody @ValidFormObject DefaultFieldValueSaveRequest saveRequest, UserAuthentication currentAuth) {
        defaultFieldValueSaver.save(mapRequestToDefaultFieldValue(saveRequest));
        return FinishedActionResponse.ok();
    }

    private static @NonNull DefaultFieldValueResponse mapDefaultFieldValueToResponse(IdentifiedValue<DefaultFieldValueId, @NotBlank String> source) {
        return new DefaultFieldValueResponse(
                source.id().fieldTypeId(),
                DepartmentResponse.map(source.id().department()),
                source.id().fond().map(SimpleFondResponse::mapFromFond).orElse(null),
                source.value()
        );
    }

    /**
     * The request allows a null fond while the command requires an Optional. The wrapping below
     * bridges the two.
     */
    private static @NonNull DefaultFieldValueSaveCommand mapRequestToDefaultFieldValue(DefaultFieldValueSaveRequest saveRequest) {
        return new DefaultFieldValueSaveCommand(
                saveRequest.fieldTypeId(),
                saveRequest.department(),
                Optional.ofNullable(saveRequest.fond()),
                saveRequest.value()
        );
    }

}
