/*
 * Enumerates the reasons a card verification can fail, each constant carrying a localized label
 * built with Texts.ofNative from a native-language sentence. The same constants appear as the
 * nullable reason of a verify response and as the reason held by a failed verification outcome, so
 * the two can pass a value across without any mapping.
 */
package cz.sollania.portaro.ext.alive.datatypes;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Labeled;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import static lombok.AccessLevel.PRIVATE;

/**
 * Lombok makes the text field private and final, generates getText(), and adds the one-argument
 * constructor that each constant below calls.
 */
@Getter
@FieldDefaults(level=PRIVATE, makeFinal=true)
@RequiredArgsConstructor
public enum AliveVerifyFailReasonType implements Labeled {
    INVALID_NUMBER(Texts.ofNative("Číslo karty nemá platný formát.")),
    CHECK_LETTER_MISMATCH(Texts.ofNative("Kontrolní písmeno čísla karty chybí nebo není platné.")),
    INVALID_CHIP_NUMBER(Texts.ofNative("Číslo RFID čipu (UID) nemá platný formát.")),
    CARD_NOT_FOUND(Texts.ofNative("Karta se zadaným číslem nebo RFID čipem (UID) nebyla nalezena.")),
    CARD_CANCELLED(Texts.ofNative("Karta byla zrušena.")),
    CARD_EXPIRED(Texts.ofNative("Platnost karty již vypršela.")),
    CARD_VALID_IN_FUTURE(Texts.ofNative("Karta ještě není platná.")),
    NAME_MISMATCH(Texts.ofNative("Jméno držitele karty neodpovídá jménu uvedenému na kartě.")),
    DATE_OF_BIRTH_MISMATCH(Texts.ofNative("Datum narození držitele karty neodpovídá datu na kartě.")),
    /**
     * Failure when the card's validity ends on or before the date given in the request.
     */
    CARD_VALIDITY_ENDS_EARLIER(Texts.ofNative("Platnost karty končí dříve nebo ve stejný den, jak bylo uvedeno v požadavku.")),
    NOT_ELIGIBLE(Texts.ofNative("Karta nebo její držitel nemají nárok na požadovanou slevu.")),
    OTHER(Texts.ofNative("Jiná nespecifikovaná chyba ověření karty.")),
    /**
     * The lone semicolon ends the constant list so that the field declaration can follow it.
     */
    ;

    @NonNull private final Text text;
}
