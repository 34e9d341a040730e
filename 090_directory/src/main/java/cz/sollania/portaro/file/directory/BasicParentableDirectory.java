/*
 * Directory value that adds a display order, an optional parent id and an optional access type to
 * BasicDirectory. The entity converter, the creator and the updater build it.
 */
package cz.sollania.portaro.file.directory;

import cz.sollania.portaro.file.FileAccessType;

import java.util.Optional;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public class BasicParentableDirectory extends BasicDirectory implements ParentableDirectory {

    private final int order;
    @Nullable private final Integer parentDirectoryId;
    @Nullable private final FileAccessType accessType;

    public BasicParentableDirectory(@NonNull Integer id, @Nullable String name, int order, @Nullable Integer parentDirectoryId, @Nullable FileAccessType accessType) {
        super(id, name);
        this.order = order;
        this.parentDirectoryId = parentDirectoryId;
        this.accessType = accessType;
    }

    /**
     * Odkaz na adresář, o kterém je známo jen id (bez nadřazeného adresáře a typu přístupu).
     */
    public static BasicParentableDirectory createOnlyWithId(@NonNull Integer id) {
        // Order 0 and no parent, so getParentDirectoryId is empty as for a top-level directory.
        // The access type is null, which ParentableDirectoryToEntityConverter rejects on saving.
        return new BasicParentableDirectory(id, null, 0, null, null);
    }

    @Override
    public Optional<Integer> getParentDirectoryId() {
        // A null parent id becomes an empty Optional.
        return Optional.ofNullable(parentDirectoryId);
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public @Nullable FileAccessType getAccessType() {
        return accessType;
    }

}
