/*
 * Defines the form-submitted request for a complex bulk edit of one record and a Mapper that turns
 * it into a RecordBulkeditCommand. The mapper resolves the record's string id to a UUID and builds
 * search params that target only that record. It then converts each field edit recursively:
 * reusing selectors are copied as they are, and each set value becomes either a string value
 * command or a nested list of field commands.
 */
package cz.sollania.portaro.record.bulkedit.complex;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.bulkedit.ActualFieldBulkeditValueCommand;
import cz.sollania.portaro.record.bulkedit.FieldBulkeditCommand;
import cz.sollania.portaro.record.bulkedit.FieldBulkeditValueCommand;
import cz.sollania.portaro.record.bulkedit.FieldReusingCommand;
import cz.sollania.portaro.record.bulkedit.FieldSetCommand;
import cz.sollania.portaro.record.bulkedit.RecordBulkeditCommand;
import cz.sollania.portaro.record.bulkedit.SubfieldsFieldBulkeditValueCommand;
import cz.sollania.portaro.record.detail.value.StringValueCommand;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.StaticParamsModifier;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

@Form(
        id = "recordComplexBulkedit",
        title = "{commons.Uprava}"
)
@FormSubmit(path = "/api/records/fields/bulkedit/complex")
public record RecordComplexBulkeditRequest(@NotNull @NotEmpty List<@Valid RecordReusingRequest> reusing,
                                           @NotNull @NotEmpty List<@Valid FieldComplexBulkeditRequest> value) {

    /**
     * Lombok generates a constructor over the three final fields and rejects null for each. The
     * department and user are attached to every string value command this mapper creates.
     */
    @RequiredArgsConstructor
    public static class Mapper {

        @NonNull
        private final ByIdLoadable<@NonNull UUID, String> recordIdStringIdPrefixDispatchingLoader;
        @NonNull
        private final Department ctx;
        @NonNull
        private final UserAuthentication currentAuth;

        public RecordBulkeditCommand map(@NonNull RecordComplexBulkeditRequest request) {
            // Only a single reusing entry is accepted. An empty or longer list fails here with
            // IllegalStateException before any loading, even if bean validation did not run.
            Assert.state(request.reusing().size() == 1, "More than 1 record in complex bulk editation is not supported yet");
            // getFirst cannot fail here because the assert above guarantees exactly one entry. The
            // loader turns that string id into the record UUID.
            UUID recordId = recordIdStringIdPrefixDispatchingLoader.getById(request.reusing().getFirst().id());

            // The search params restrict the command to that one record. The trailing list is
            // passed empty.
            return new RecordBulkeditCommand(
                    MapBackedParams.build(
                            StaticParamsModifier.of(RecordConstants.SearchParams.RECORD, List.of(recordId))
                    ),
                    mapBulkeditFields(request.value()),
                    List.of()
            );
        }

        /**
         * Converts field edits in their given order. mapValue also calls it for subfield lists,
         * which makes the mapping recursive.
         */
        public List<@Valid FieldBulkeditCommand> mapBulkeditFields(List<@Valid FieldComplexBulkeditRequest> request) {
            return ListUtil.convertStrict(request, this::mapBulkeditField);
        }

        @NonNull
        public FieldBulkeditCommand mapBulkeditField(FieldComplexBulkeditRequest fieldRequest) {
            // The reusing selectors and the set part are mapped independently, and the set part
            // may recurse into nested field edits.
            return new FieldBulkeditCommand(
                    ListUtil.convertStrict(fieldRequest.reusing(), this::mapFieldReusing),
                    mapSet(fieldRequest)
            );
        }

        @NonNull
        private FieldReusingCommand mapFieldReusing(FieldReusingRequest source) {
            return new FieldReusingCommand(source.type(), source.id(), source.havingField());
        }

        @NonNull
        private FieldSetCommand mapSet(FieldComplexBulkeditRequest fieldRequest) {
            return new FieldSetCommand(fieldRequest.set().type(), mapValue(fieldRequest.set().value()));
        }

        @NonNull
        private FieldBulkeditValueCommand mapValue(@NotNull FieldValueRequest valueRequest) {
            // The switch needs no default because FieldValueRequest is sealed, so a new permitted
            // type will not compile until it gets a case here. For example, "New Book" yields an
            // actual value command, while an array of two subfield edits yields a subfields
            // command holding two field commands.
            return switch (valueRequest) {
                // String values are wrapped together with the mapper's department and
                // authentication.
                case StringFieldValueRequest(String value) -> new ActualFieldBulkeditValueCommand(new StringValueCommand(value, ctx, currentAuth));
                case SubfieldsFieldValueRequest(List<FieldComplexBulkeditRequest> fields) -> new SubfieldsFieldBulkeditValueCommand(mapBulkeditFields(fields));
            };
        }

    }

}
