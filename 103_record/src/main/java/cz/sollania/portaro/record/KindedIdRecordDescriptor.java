package cz.sollania.portaro.record;

import org.jspecify.annotations.Nullable;

/**
 * Popis zaznamu, ktery zna i sve id v ramci druhu (dokument / autorita).
 */
public interface KindedIdRecordDescriptor extends RecordDescriptor {

    @Nullable
    Integer getKindedId();
}
