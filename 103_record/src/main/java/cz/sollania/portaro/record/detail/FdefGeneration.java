/*
 * Lists the ways a field definition can be generated, each with a string id, plus a static
 * codebook that resolves a constant from that id. GENERATED_FIELDS groups three of the kinds.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum FdefGeneration implements Identified<String> {
    PHYSICAL("physical"),
    PHYSICAL_LINK_NO_VALUE("physical_lnk_no_val"),
    PHYSICAL_LINK_GENERATED_VALUE("physical_lnk_gen_val"),
    GENERATED("generated"),
    GENERATED_FIELD_PARENT("generated_parent"),
    GENERATED_PHYSICAL("generated_physical"),
    GENERATED_NOPERSIST("generated_nopersist"),
    BOUND("internal_bound"),
    @Deprecated INDICATORS("internal_indicators");

    /**
     * Only these three count; PHYSICAL_LINK_GENERATED_VALUE and GENERATED_FIELD_PARENT are not in
     * this list.
     */
    public static final List<FdefGeneration> GENERATED_FIELDS = List.of(GENERATED, GENERATED_PHYSICAL, GENERATED_NOPERSIST);

    @NonNull
    @Getter
    private final String id;

    /**
     * The codebook is built from values(), so every constant, including the deprecated INDICATORS,
     * can be found by its id.
     */
    public static final Codebook<FdefGeneration, String> CODEBOOK = StaticCodebook.ofIdentified(FdefGeneration.values());
}
