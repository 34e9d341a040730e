/*
 * Enum of how often an SDI request sends its new results, with fixed ids 1 to 3, a codebook built
 * from all constants and a label taken from the message code "sdi.Periodicity." plus the constant
 * name.
 */
package cz.sollania.portaro.user.sdi;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * How often the newly found documents of an SDI request are sent.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@Getter
@RequiredArgsConstructor
public enum Periodicity implements LabeledIdentified<Integer> {

    DAILY(1),
    WEEKLY(2),
    MONTHLY(3);

    public static final Codebook<Periodicity, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    /**
     * SdiRequestCreationRequestDefaulter uses this to make a request without a periodicity weekly.
     */
    public static final Provider<Periodicity> DEFAULT_PROVIDER = () -> WEEKLY;

    @NonNull private final Integer id;

    @Override
    public Text getText() {
        return Texts.ofMessageCoded("sdi.Periodicity." + name());
    }
}
