/*
 * Picks a default field value by asking several DefaultFieldValueResolver implementations in turn
 * and returning the first value any of them yields, or empty when none does.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class CompositeDefaultFieldValueResolver implements DefaultFieldValueResolver {

    /**
     * List order is priority order: an earlier resolver's value shadows every later one.
     */
    private final @NonNull List<@NonNull DefaultFieldValueResolver> resolvers;

    @Override
    public @NonNull Optional<@NotBlank String> findOn(@NonNull FieldTypeId fieldTypeId,
                                                      @NonNull Fond fond,
                                                      @NonNull Department ctx) {
        // The stream is lazy and findFirst short-circuits, so resolvers after the first one that
        // returns a value are never called.
        return resolvers.stream()
                .map(resolver -> resolver.findOn(fieldTypeId, fond, ctx))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findFirst();
    }
}
