/*
 * Maps the one-letter salary codes H and M to the words hour and month; getId returns the letter,
 * which keys CODEBOOK, and the Lombok getter getPortaroVal returns the word.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.users;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor
public enum SalaryType implements Identified<String> {

    HOURLY("H", "hour"),
    MONTHLY("M", "month");

    public static final Codebook<SalaryType, String> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull
    private final String sutorId;
    @NonNull
    private final String portaroVal;

    @Override
    public String getId() {
        return sutorId;
    }
}
