package cz.sollania.portaro.record.detail.value;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Hodnota podpole, ktera odkazuje na zaznam (napr. autoritu). Protejsek {@link MissingRecordFieldValue}.
 */
@Value
public class RecordFieldValue {

    @NonNull UUID id;

    @JsonIgnore
    @Deprecated
    @Nullable Integer kindedId;

    @JsonIgnore
    @Deprecated
    @NonNull Integer fondId;

}
