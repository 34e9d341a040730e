/*
 * Exposes three POST endpoints that each turn a differently shaped bulk-edit request into a
 * RecordBulkeditCommand and hand it to the shared RecordBulkeditor with the current department and
 * user. The complex endpoint maps the whole body, including record selection, through
 * RecordComplexBulkeditRequest.Mapper. The complexv2 endpoint takes the selection from query
 * parameters and only the field list from the body. The simplev1 endpoint converts simple values
 * into the same field commands through FieldValueCommandResolver. All three return the edited
 * records as a saved response; only the first reduces them to one record.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.LabeledIdRecord;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.record.bulkedit.FieldBulkeditCommand;
import cz.sollania.portaro.record.bulkedit.RecordBulkeditCommand;
import cz.sollania.portaro.record.bulkedit.RecordBulkeditor;
import cz.sollania.portaro.record.bulkedit.complex.FieldComplexBulkeditRequest;
import cz.sollania.portaro.record.bulkedit.complex.RecordComplexBulkeditRequest;
import cz.sollania.portaro.record.bulkedit.simple.SimpleRecordBulkEditRequest;
import cz.sollania.portaro.record.edit.fieldshierarchy.FieldValueCommandResolver;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/records")
@ResponseBody
@Slf4j
@RequiredArgsConstructor
public class RecordBulkEditApiController extends GenericApiController {

    /**
     * Handed to every RecordComplexBulkeditRequest.Mapper built below; the controller never calls
     * it itself.
     */
    @NonNull
    private final ByIdLoadable<@NonNull UUID, String> recordIdStringIdPrefixDispatchingLoader;

    /**
     * Used only by simpleV1, to resolve simple field values into FieldBulkeditCommand objects.
     */
    @NonNull
    private final FieldValueCommandResolver fieldValueCommandResolver;

    /**
     * The single point where all three endpoints perform the edit, so selection, permissions and
     * saving happen there rather than here.
     */
    @NonNull
    private final RecordBulkeditor recordBulkeditor;


    /**
     * Here the request body carries both the record selection and the field edits, so mapper.map
     * produces a complete command with no query parameters involved.
     */
    @PostMapping("/fields/bulkedit/complex")
    public ActionResponse complexV1(@RequestBody @ValidFormObject RecordComplexBulkeditRequest request,
                           @CurrentDepartment Department ctx,
                           UserAuthentication currentAuth) {

        // A new Mapper is built on every call because it captures the current department and
        // authentication along with the loader.
        RecordComplexBulkeditRequest.Mapper mapper = new RecordComplexBulkeditRequest.Mapper(
                recordIdStringIdPrefixDispatchingLoader,
                ctx, currentAuth
        );
        RecordBulkeditCommand command = mapper.map(request);

        // The editor returns one LabeledIdRecord per edited record.
        List<LabeledIdRecord<UUID>> records = recordBulkeditor.edit(command, ctx, currentAuth);

        // ListUtil.getSingle reduces the result to one record, so this endpoint answers with a
        // single record where complexV2 and simpleV1 answer with the whole list.
        return FinishedSaveResponse.saved(
                ListUtil.getSingle(records)
        );
    }


    /**
     * Documents the free-form query parameters that the hidden MapBackedParams selector is bound
     * from; the example selects one record by its UUID.
     */
    @Parameters(
            @Parameter(
                    name = "queryParams", description = "Select records by query params",
                    in = ParameterIn.QUERY, schema = @Schema(type = "object", additionalProperties = Schema.AdditionalPropertiesValue.TRUE),
                    example = """
                    {
                        "record": "6ede8d70-ad55-4e0b-acfd-e699fd60f942"
                    }
                    """
            )
    )
    @PostMapping("/fields/bulkedit/complexv2")
    public FinishedSaveResponse<List<LabeledIdRecord<UUID>>> complexV2(
        @Parameter(hidden = true) MapBackedParams selector,
        @RequestBody @NotEmpty @NonNull List<@Valid FieldComplexBulkeditRequest> values,
        @CurrentDepartment Department ctx,
        UserAuthentication currentAuth
     ) {

        // Only mapBulkeditFields is used, so the body supplies field edits and the selection comes
        // solely from the query string.
        RecordComplexBulkeditRequest.Mapper mapper = new RecordComplexBulkeditRequest.Mapper(
                recordIdStringIdPrefixDispatchingLoader,
                ctx, currentAuth
        );
        List<@Valid FieldBulkeditCommand> bulkeditFields = mapper.mapBulkeditFields(values);
        // The third argument is the list of additional records to invalidate; it is always empty
        // here, unlike simpleV1, which takes it from the request.
        RecordBulkeditCommand command = new RecordBulkeditCommand(
                selector,
                bulkeditFields,
                List.of()
        );

        List<LabeledIdRecord<UUID>> records = recordBulkeditor.edit(command, ctx, currentAuth);

        return FinishedSaveResponse.saved(records);
    }

    @Parameters(
            @Parameter(
                    name = "queryParams", description = "Select records by query params",
                    in = ParameterIn.QUERY, schema = @Schema(type = "object", additionalProperties = Schema.AdditionalPropertiesValue.TRUE),
                    example = """
                    {
                        "record": "6ede8d70-ad55-4e0b-acfd-e699fd60f942"
                    }
                    """
            )
    )
    @PostMapping("/fields/bulkedit/simplev1")
    public FinishedSaveResponse<List<LabeledIdRecord<UUID>>> simpleV1(
            @Parameter(hidden = true)
            MapBackedParams selector,
            @RequestBody @Valid @NonNull SimpleRecordBulkEditRequest simpleBulkeditRequest,

            @CurrentDepartment Department ctx,
            UserAuthentication currentAuth
    ) {

        // The simple request is converted to the same FieldBulkeditCommand form the complex
        // endpoints produce, so the editor receives one format regardless of endpoint.
        List<FieldBulkeditCommand> complexBulkeditCmds = simpleBulkeditRequest.mapSimpleToComplex(
                fieldValueCommandResolver,
                ctx, currentAuth
        );

        // If the request leaves the additional-invalidation list null, an empty list is used
        // instead, so the command never carries null.
        List<UUID> additionalInvalidatingRecords = Objects.requireNonNullElseGet(
                simpleBulkeditRequest.additionalInvalidatingRecords(),
                List::of
        );
        RecordBulkeditCommand command = new RecordBulkeditCommand(
                selector,
                complexBulkeditCmds,
                additionalInvalidatingRecords
        );

        // Same edit path as complexV2; only the source of the field commands and invalidation list
        // differs.
        List<LabeledIdRecord<UUID>> records = recordBulkeditor.edit(command, ctx, currentAuth);

        return FinishedSaveResponse.saved(records);
    }

}
