/*
 * Lists the five reminder levels, each pairing an integer id from 1 to 5 with a message-coded
 * label. CODEBOOK, built from every constant, lets callers look a type up by id; the converter
 * uses it to map a stored reminder number to its type.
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

/**
 * With the OBJECT shape, Jackson writes each constant as an object of its getter properties (id
 * and text) instead of as its name.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@AllArgsConstructor
@Getter
public enum LoanReminderType implements LabeledIdentified<Integer> {

    TYPE1(1, Texts.ofMessageCoded("loan.reminder.1-reminder")),
    TYPE2(2, Texts.ofMessageCoded("loan.reminder.2-reminder")),
    TYPE3(3, Texts.ofMessageCoded("loan.reminder.3-reminder")),
    TYPE4(4, Texts.ofMessageCoded("loan.reminder.4-reminder")),
    TYPE5(5, Texts.ofMessageCoded("loan.reminder.5-reminder")),

    ;

    /**
     * Built from values(), so a newly added constant is included in lookups.
     */
    public static final Codebook<LoanReminderType, Integer> CODEBOOK = new StaticCodebook<>(values());

    @NonNull
    private final Integer id;
    @NonNull
    private final Text text;
}
