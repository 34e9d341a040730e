/*
 * Extends the basic id-and-name record descriptor with a kinded id that may be null and, like the
 * name, can be replaced later through its setter.
 */
package cz.sollania.portaro.record;

import java.util.UUID;

import lombok.Setter;

import org.jspecify.annotations.Nullable;

public class BasicKindedIdRecordDescriptor extends BasicRecordDescriptor implements KindedIdRecordDescriptor {

    @Setter
    private @Nullable Integer kindedId;

    public BasicKindedIdRecordDescriptor(UUID id, @Nullable String name, @Nullable Integer kindedId) {
        super(id, name);
        this.kindedId = kindedId;
    }

    @Override
    public @Nullable Integer getKindedId() {
        return kindedId;
    }
}
