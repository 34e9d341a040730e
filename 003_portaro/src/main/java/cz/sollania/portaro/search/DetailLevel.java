package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

/**
 * How detailed the found items are loaded; the id string is the value looked up through CODEBOOK.
 */
@AllArgsConstructor
@Getter
public enum DetailLevel implements Identified<String> {

    /** only the ids of the items */
    ID("id"),

    /** item headers (basic data only) */
    HEADER("header"),

    /** items with all their details */
    FULL("full");

    public static final Codebook<DetailLevel, String> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull
    private final String id;
}
