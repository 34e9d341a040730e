/*
 * Defines the fixed set of five reminder levels, each with an integer id equal to the stored
 * reminder number and a localized label. The codebook lets converters look up a level by that id,
 * and Jackson writes each constant as an object rather than as its name.
 */
package cz.sollania.portaro.loan.reminder;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@JsonFormat(
        shape = JsonFormat.Shape.OBJECT
)
@AllArgsConstructor
@Getter
public enum LoanReminderType implements LabeledIdentified<Integer> {
    TYPE1(1, Texts.ofMessageCoded("loan.reminder.1-reminder")),
    TYPE2(2, Texts.ofMessageCoded("loan.reminder.2-reminder")),
    TYPE3(3, Texts.ofMessageCoded("loan.reminder.3-reminder")),
    TYPE4(4, Texts.ofMessageCoded("loan.reminder.4-reminder")),
    TYPE5(5, Texts.ofMessageCoded("loan.reminder.5-reminder"));

    /**
     * It is built from values(), so any added constant can also be found by its id.
     */
    public static final Codebook<LoanReminderType, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull
    private final Integer id;

    @NonNull
    private final Text text;

}
