/*
 * Codebook of the single foreclosure flag, whose id is the source letter "A" and whose portaroVal
 * is "yes"; no constant exists for any other source letter.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.users;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum Exekuce implements Identified<String> {
    YES("A", "yes");
    @NonNull private final String sutorId;
    @Getter @NonNull private final String portaroVal;
    public static final Codebook<Exekuce, String> CODEBOOK = StaticCodebook.ofIdentified(Exekuce.values());

    @Override
    public String getId() {
        // Returns sutorId, so the codebook resolves constants by the letter and not by the
        // ordinal.
        return sutorId;
    }
}
