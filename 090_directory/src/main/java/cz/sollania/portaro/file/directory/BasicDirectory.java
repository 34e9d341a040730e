/*
 * Directory made of an integer id, which BasicIdentified keeps, and a name that may be null.
 */
package cz.sollania.portaro.file.directory;

import cz.sollania.portaro.commons.object.BasicIdentified;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public class BasicDirectory extends BasicIdentified<Integer> implements Directory {

    @Nullable private final String name;

    public BasicDirectory(@NonNull Integer id, @Nullable String name) {
        super(id);
        this.name = name;
    }

    /**
     * Odkaz na adresář, o kterém je známo jen id.
     */
    public static BasicDirectory createOnlyWithId(@NonNull Integer id) {
        // The name is null, so getName returns null for such a reference.
        return new BasicDirectory(id, null);
    }

    @Override
    public @Nullable String getName() {
        return name;
    }

}
