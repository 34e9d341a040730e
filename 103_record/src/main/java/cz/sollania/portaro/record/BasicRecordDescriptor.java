/*
 * Mutable record descriptor holding a UUID id and an optional name that a setter can change.
 * toString prints "Record <id> (<name>)", showing null when no name is set.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.BasicIdentified;

import java.util.UUID;

import lombok.Setter;

import org.jspecify.annotations.Nullable;

public class BasicRecordDescriptor extends BasicIdentified<UUID> implements RecordDescriptor {

    @Setter
    private @Nullable String name;

    public BasicRecordDescriptor(UUID id, @Nullable String name) {
        super(id);
        this.name = name;
    }

    @Override
    public @Nullable String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Record " + getId() + " (" + name + ")";
    }
}
