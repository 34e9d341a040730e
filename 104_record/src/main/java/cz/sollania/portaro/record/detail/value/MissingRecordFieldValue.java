/*
 * Lombok data class whose three fields are always null; the two deprecated ones are left out of
 * JSON output.
 */
package cz.sollania.portaro.record.detail.value;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.UUID;

import lombok.Data;

@Data
public final class MissingRecordFieldValue {

    private final UUID id = null;

    @JsonIgnore
    @Deprecated
    private final Integer fondId = null;

    @JsonIgnore
    @Deprecated
    private final Integer kindedId = null;

}
