package cz.sollania.portaro.file;

import org.jspecify.annotations.Nullable;

/**
 * Object with an access type (who may see it); null = no restriction of its own.
 */
public interface AccessTypeAware {

    @Nullable
    FileAccessType getAccessType();
}
