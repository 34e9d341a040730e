package cz.sollania.portaro.file.directory;

import cz.sollania.portaro.file.FileAccessType;

import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * Adresář se znalostí svého nadřazeného adresáře.
 */
public interface ParentableDirectory extends Directory {

    /**
     * Prázdné u adresáře nejvyšší úrovně.
     */
    Optional<Integer> getParentDirectoryId();

    int getOrder();

    @Nullable
    FileAccessType getAccessType();

}
