package cz.sollania.portaro.file;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.experimental.Delegate;

/**
 * File that behaves as the target file (all its properties come from it), to which subclasses add view data; equal
 * to another proxy of the same target.
 */
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class IdentifiedFileProxy implements IdentifiedFile {

    @Delegate(types = IdentifiedFile.class)
    @EqualsAndHashCode.Include
    @NonNull private final IdentifiedFile target;

    public IdentifiedFileProxy(@NonNull IdentifiedFile target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return target.toString();
    }
}
