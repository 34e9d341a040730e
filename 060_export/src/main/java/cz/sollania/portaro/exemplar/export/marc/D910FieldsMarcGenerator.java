/*
 * Builds one d910 datafield per sigla from a record's exemplars. Exemplars are grouped by the
 * sigla their department yields, and the group of exemplars without a sigla is dropped. Each
 * remaining group becomes a field with the sigla in $a and, when one exists, the first usable
 * signature in $b. The record and department context passed to generate are not used by this
 * generator.
 */
package cz.sollania.portaro.exemplar.export.marc;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarComparators;
import cz.sollania.portaro.marcxml.model.StrictDatafieldMarcDto;
import cz.sollania.portaro.marcxml.model.StrictSubfieldMarcDto;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.FieldHelper;
import cz.sollania.portaro.record.export.marc.MultipleDatafieldsMarcGenerator;

import jakarta.validation.constraints.NotEmpty;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class D910FieldsMarcGenerator implements MultipleDatafieldsMarcGenerator<Exemplar> {
    /**
     * Key under which getSiglaOfExemplar puts exemplars whose department gives a null sigla;
     * generate filters that group out, so those exemplars produce no field.
     */
    private static final String NO_SIGLA_VALUE = "";

    @NonNull private final ContextualProvider<Department, @NullableNotBlank String> nullableSiglaProvider;

    @Override
    public @NonNull List<StrictDatafieldMarcDto> generate(
            @NonNull Record record,
            @NonNull List<Exemplar> items,
            @NonNull Department ctx
    ) {
        // groupingBy yields a non-empty list for every key, which meets generateField's @NotEmpty
        // expectation; its map has no defined order, so the order of the output fields is not
        // fixed.
        final var siglaGroupedExemplars = items.stream().collect(Collectors.groupingBy(this::getSiglaOfExemplar));

        return siglaGroupedExemplars.entrySet().stream()
                .filter(siglaExemplarsEntry -> !siglaExemplarsEntry.getKey().equals(NO_SIGLA_VALUE))
                .map(siglaExemplarsEntry -> {
                    final var sigla = siglaExemplarsEntry.getKey();
                    final var exemplars = siglaExemplarsEntry.getValue();

                    return generateField(sigla, exemplars);
                })
                .toList();
    }

    private static @NonNull StrictDatafieldMarcDto generateField(
            @NonNull String sigla,
            @NotEmpty @NonNull List<Exemplar> exemplars
    ) {
        // Capacity 2 matches the at most two subfields, $a and $b.
        final List<StrictSubfieldMarcDto> subfields = new ArrayList<>(2);

        // $a - Sigla knihovny
        subfields.add(StrictSubfieldMarcDto.ofWithoutRecord("a", sigla));

        // $b - První signatura
        getFirstSignature(exemplars).ifPresent(firstSignature -> {
            final var subfield = StrictSubfieldMarcDto.ofWithoutRecord("b", firstSignature);
            subfields.add(subfield);
        });

        // Both indicators are blank; the tag comes from the field code "d910".
        return new StrictDatafieldMarcDto(FieldHelper.fieldCodeToMarc21Tag("d910"), " ", " ", subfields);
    }

    /**
     * Asks the contextual provider for the sigla of the exemplar's own department, falling back to
     * the no-sigla key when it returns null.
     */
    private @NonNull String getSiglaOfExemplar(Exemplar exemplar) {
        @NullableNotBlank final String sigla = nullableSiglaProvider.getOn(exemplar.getDepartment());
        return ObjectUtil.firstNotNull(sigla, NO_SIGLA_VALUE);
    }

    /**
     * Sorts a copy by the signature comparator and skips signatures StringUtil.hasLength rejects,
     * so $b gets the first remaining one in that order; the result is empty when no exemplar has
     * one, and $b is then omitted.
     */
    private static Optional<String> getFirstSignature(List<Exemplar> exemplars) {
        return exemplars.stream()
                .sorted(ExemplarComparators.bySignature())
                .map(Exemplar::getSignature)
                .filter(StringUtil::hasLength)
                .findFirst();
    }
}
