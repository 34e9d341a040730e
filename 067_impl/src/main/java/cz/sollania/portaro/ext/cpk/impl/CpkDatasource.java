/*
 * Describes the single knihovny.cz catalogue datasource under the fixed id "external-cpk-default",
 * which belongs to the "external-cpk-" group. Its supported fonds are read from the injected
 * provider each time they are asked for. Its equality and hash are tied to that id rather than to
 * the record components.
 */
package cz.sollania.portaro.ext.cpk.impl;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.record.datasource.Datasource;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

public record CpkDatasource(@NonNull AllValuesProvider<Fond> supportedFondsProvider, @NonNull Set<String> supportedSubkinds) implements Datasource {

    public static final String DATASOURCE_EXTERNAL_CPK_GROUP = "external-cpk-";
    public static final String DATASOURCE_EXTERNAL_CPK_DEFAULT = DATASOURCE_EXTERNAL_CPK_GROUP + "default";

    @Override
    @NonNull
    public String id() {
        return DATASOURCE_EXTERNAL_CPK_DEFAULT;
    }

    @NonNull
    public Text text() {
        return Texts.ofNative("knihovny.cz api");   //NOSONAR
    }

    public Collection<Fond> supportedFonds() {
        // Nothing is cached here, so callers see the provider's current fonds on every call.
        return supportedFondsProvider.getAll();
    }

    @Override
    public boolean equals(Object o) {
        return ObjectUtil.equalsIdentified(this, o, CpkDatasource.class);
    }

    @Override
    public int hashCode() {
        // The hash uses only id(), which is a constant, so every instance hashes the same whatever
        // its providers or subkinds.
        return Objects.hashCode(id());
    }
}
