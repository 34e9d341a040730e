/*
 * Immutable datasource whose subkinds are fixed at construction, while its fonds come from a
 * provider on every call. Equality and hashCode both rest on the id.
 */
package cz.sollania.portaro.record.datasource;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Collection;
import java.util.Objects;

import lombok.NonNull;

public record LocalDatasource(

        @NonNull
        String id,

        @NonNull
        Text text,

        @NonNull
        @JsonIgnore
        Collection<String> supportedSubkinds,

        @NonNull
        @JsonIgnore
        AllValuesProvider<Fond> supportedFondsProvider

) implements Datasource {

    @Override
    public Collection<Fond> supportedFonds() {
        // Nothing is cached here, so each supportsFond or supportsAnyOfFonds check asks the
        // provider again.
        return supportedFondsProvider.getAll();
    }

    public boolean equals(Object o) {
        return ObjectUtil.equalsIdentified(this, o, LocalDatasource.class);
    }

    /**
     * Only the id is hashed, so any two instances that equals treats as the same must share an id.
     */
    public int hashCode() {
        return Objects.hashCode(id);
    }

}
