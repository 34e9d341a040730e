/*
 * Minimal record descriptor that carries only an id and an optional kinded id; its name is always
 * the constant STUB.
 */
package cz.sollania.portaro.record;

import jakarta.annotation.Nullable;

import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public class RecordStub implements RecordDescriptor {

    public static final String STUB_NAME = "STUB";

    @NonNull private final UUID id;
    @Nullable private final Integer kindedId;

    public String getName() {
        return STUB_NAME;
    }

}
