package cz.sollania.portaro.marcxml.model;

import java.util.Objects;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * Podpole MARC XML rozsirene o atributy appserveru (Verbis): odkaz na zaznam (record_id, fond_id) a zaznam puvodu
 * (origin_id, origin_fond_id). Je-li vyplneno id, je vyplnen i jeho fond.
 */
public interface VerbisSubfieldMarcDto extends SubfieldMarcDto {

    @Nullable
    UUID recordId();

    @Nullable
    Integer fondId();

    @Nullable
    UUID originId();

    @Nullable
    Integer originFondId();

    default Integer existingFondId() {
        return Objects.requireNonNull(fondId(), () -> "Subfield %s has no fond_id (record_id %s)".formatted(code(), recordId()));
    }

    default Integer existingOriginFondId() {
        return Objects.requireNonNull(originFondId(), () -> "Subfield %s has no origin_fond_id (origin_id %s)".formatted(code(), originId()));
    }

}
