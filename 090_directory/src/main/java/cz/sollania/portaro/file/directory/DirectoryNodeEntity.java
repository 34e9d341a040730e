/*
 * Mutable tree node over a directory entity row that keeps its children in insertion order.
 * getChildById lets a caller walk down the tree by ids.
 */
package cz.sollania.portaro.file.directory;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import org.jspecify.annotations.Nullable;

/**
 * Řádek adresáře (fulltext_skupiny) jako uzel stromu adresářů.
 */
@RequiredArgsConstructor
public class DirectoryNodeEntity implements AddableChildrenable<DirectoryNodeEntity> {

    @NonNull private final ParentableDirectoryEntity directory;
    @NonNull private final List<DirectoryNodeEntity> children = new ArrayList<>();

    public ParentableDirectoryEntity directory() {
        return directory;
    }

    @Override
    public List<DirectoryNodeEntity> children() {
        return children;
    }

    @Override
    public void addChild(DirectoryNodeEntity child) {
        children.add(child);
    }

    public @Nullable DirectoryNodeEntity getChildById(@NonNull Integer id) {
        // Scans only the direct children, in order. It returns the first child with that id, or
        // null when there is none.
        return children.stream().filter(child -> id.equals(child.directory.getId())).findFirst().orElse(null);
    }
}
