/*
 * Codebook mapping source gender letters to the strings "man" and "woman", with getId exposing the
 * letter so the shared codebook can resolve it.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.users;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum Gender implements Identified<String> {
    MAN("M", "man"),
    /**
     * The id is the accented letter "Ž", so input must match that exact character.
     */
    WOMAN("Ž", "woman");
    @NonNull private final String sutorId;
    @Getter @NonNull private final String portaroVal;
    public static final Codebook<Gender, String> CODEBOOK = StaticCodebook.ofIdentified(Gender.values());

    @Override
    public String getId() {
        return sutorId;
    }
}
