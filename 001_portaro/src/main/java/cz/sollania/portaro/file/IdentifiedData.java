package cz.sollania.portaro.file;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Data derived from a stored file (e.g. its thumbnail or extracted text), kept under the file's id;
 * null data means none is stored (yet).
 */
@Value
public class IdentifiedData<T> {

    @NonNull Long id;
    @Nullable T data;

    public static <T> IdentifiedData<T> of(@NonNull Long id, @NonNull T data) {
        return new IdentifiedData<>(id, data);
    }

    public static <T> IdentifiedData<T> ofNullData(@NonNull Long id) {
        return new IdentifiedData<>(id, null);
    }
}
