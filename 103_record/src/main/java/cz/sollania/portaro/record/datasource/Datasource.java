/*
 * Describes a record source by the fonds and subkinds it supports. Implementations supply only the
 * two collections and an id. The default checks stream over those collections, and group
 * membership is decided by a prefix of the id.
 */
package cz.sollania.portaro.record.datasource;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.object.LabeledIdentifiedRecord;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Collection;

public interface Datasource extends LabeledIdentifiedRecord<String> {

    String DATASOURCE_LOCAL_ID = "local";
    String DATASOURCE_LOCAL_ALL_DEPARTMENTS_ID = "local-root";
    String DATASOURCE_EXTERNAL_GROUP = "external-";

    @JsonIgnore
    Collection<Fond> supportedFonds();
    /**
     * Matching uses the desired fond's equals, so it depends on Fond equality rather than
     * identity.
     */
    default boolean supportsFond(Fond desiredFond) {
        return supportedFonds().stream().anyMatch(desiredFond::equals);
    }
    /**
     * An empty desired collection gives false, since anyMatch finds nothing.
     */
    default boolean supportsAnyOfFonds(Collection<Fond> desiredFonds) {
        return desiredFonds.stream().anyMatch(this::supportsFond);
    }

    @JsonIgnore
    Collection<String> supportedSubkinds();
    default boolean supportsSubkind(String desiredSubkind) {
        return supportedSubkinds().stream().anyMatch(desiredSubkind::equals);
    }

    default boolean supportsAnyOfSubkind(Collection<String> desiredSubkinds) {
        return desiredSubkinds.stream().anyMatch(this::supportsSubkind);
    }

    /**
     * Kinds (document, authority) are held as the supported subkinds.
     */
    default boolean supportsAnyOf(Collection<String> desiredKinds) {
        return supportsAnyOfSubkind(desiredKinds);
    }

    default boolean supportsOnly(String kind) {
        // The emptiness check matters because allMatch alone returns true for an empty collection.
        // For example, {"document"} with kind "document" gives true, {"document","authority"}
        // gives false, and {} gives false.
        return !supportedSubkinds().isEmpty() && supportedSubkinds().stream().allMatch(kind::equals);
    }

    /**
     * Group is a plain prefix test, so DATASOURCE_EXTERNAL_GROUP matches any id beginning with
     * "external-".
     */
    default boolean isOfGroup(String group) {
        return getId().startsWith(group);
    }
}
