/*
 * Lists the payment gateway's numeric result codes, each paired with an English description and a
 * native-language Text for display, and exposes them through a static codebook keyed by that
 * number. Lombok supplies the constructor and the getters getId, getDescription and getText, so
 * each constant's three arguments must follow the field order id, description, text. Code that
 * receives a raw integer result code from the gateway can resolve it to a constant through
 * CODEBOOK.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum ResultReturnCode implements Identified<Integer> {
    /**
     * Zero is the success code; the other ids are sparse and grouped by hundreds (100 to 190, 230
     * to 270, 500, 600, 700 to 740, 800 to 820, 900), so a code must match an id exactly rather
     * than fall in a range.
     */
    OK(0, "OK", Texts.ofNative("Operace proběhla korektně")),
    MISSING_PARAM(100, "Missing parameter", Texts.ofNative("Chybějící povinný parametr")),
    INVALID_PARAM(110, "Invalid parameter", Texts.ofNative("Chybný formát parametru")),
    MERCHANT_BLOCKED(120, "Merchant blocked", Texts.ofNative("Obchodník nemá povoleny platby")),
    SESSION_EXPIRED(130, "Session expired", Texts.ofNative("Vypršela platnost požadavku")),
    PAYMENT_NOT_FOUND(140, "Payment not found", Texts.ofNative("Platba nenalezena")),
    PAYMENT_NOT_VALID(150, "Payment not in valid state", Texts.ofNative("Nesprávný stav platby, operaci nelze provést")),
    PAYMENT_METHOD_DISABLED(160, "Payment method disabled", Texts.ofNative("Operace není povolena, obchodník si o nastavení musí smluvně zažádat")),
    PAYMENT_METHOD_UNAVAILABLE(170, "Payment method unavailable", Texts.ofNative("Nedostupost poskytovatele metody, služba není v tomto čase dosažitelná")),
    OPERATION_NOT_ALLOWED(180, "Operation not allowed", Texts.ofNative("Nepovolená operace")),
    PAYMENT_METHOD_ERROR(190, "Payment method error", Texts.ofNative("Chyba ve zpracování u poskytovatele metody")),
    MERCHANT_NOT_ONBOARD(230, "Merchant not onboarded for MasterPass", Texts.ofNative("Obchodník není registrovaný v MasterPass")),
    MP_ALREADY_INITIALIZED(240, "MasterPass request token already initialized", Texts.ofNative("MasterPass token byl již inicializován")),
    MP_NOT_EXISTS(250, "MasterPass request token does not exist", Texts.ofNative("Nenalezen MasterPass token, nelze dokončit platbu pomocí MasterPass")),
    MP_CANCELED(270, "MasterPass canceled by user", Texts.ofNative("Zákazník nedokončil výběr karty/adresy v MasterPass wallet")),
    EET_REJECTED(500, "EET Rejected", Texts.ofNative("EET hlášení bylo odmítnuto FS")),
    MALL_PAY_DECLINED(600, "MALL Pay payment declined in precheck", Texts.ofNative("Operaci mallpay/init nelze dokončit z důvodu zamítnutí žádosti v systému MALL Pay")),
    ONECLICK_NOT_FOUND(700, "Oneclick template not found", Texts.ofNative("Šablona pro platbu na klik nebyla nalezena")),
    ONECLICK_PAYMENT_EXPIRED(710, "Oneclick template payment expired", Texts.ofNative("Šablona pro platbu nebyla použita více jak 12 měsíců, platba expirovala")),
    ONECLICK_CARD_EXPIRED(720, "Oneclick template card expired", Texts.ofNative("Karta pro šablonu pro platbu na klik expirovala")),
    ONECLICK_CUSTOMER_REJECTED(730, "Oneclick template customer rejected", Texts.ofNative("Šablona pro platbu na klik byla zrušena na pokyn zákazníka")),
    ONECLICK_PAYMENT_RESERVED(740, "Oneclick template payment reversed", Texts.ofNative("Šablona pro platbu na klik byla reverzována")),
    CUSTOMER_NOT_FOUND(800, "Customer not found", Texts.ofNative("Zákazník identifikovaný pomocí customerId nenalezen")),
    CUSTOMER_FOUND_NO_SAVED_CARDS(810, "Customer found, no saved card(s)", Texts.ofNative("Zákazník identifikovaný pomocí customerId byl nalezen, ale nemá žádné dříve uložené karty na platební bráně")),
    CUSTOMER_FOUND_VALID_CARD(820, "Customer found, found saved card(s)", Texts.ofNative("Zákazník identifikovaný pomocí customerId byl nalezen a má uložené karty na platební bráně")),
    INTERNAL_ERROR(900, "Internal error", Texts.ofNative("Interní chyba ve zpracování požadavku")),
    /**
     * The lone semicolon closes the constant list so that fields and the static codebook can
     * follow it.
     */
    ;

    /**
     * Numeric code as the gateway sends it; it is the identifier exposed through Identified and
     * the key CODEBOOK is built on.
     */
    @NonNull
    private final Integer id;
    /**
     * Fixed English label, kept apart from the localizable text.
     */
    @NonNull
    private final String description;
    /**
     * Localized message built with Texts.ofNative from a native-language string.
     */
    @NonNull
    private final Text text;

    /**
     * Initialized after every constant exists, so values() already holds all entries; values()
     * returns a fresh array on each call, so the codebook receives its own copy.
     */
    public static final Codebook<ResultReturnCode, Integer> CODEBOOK = new StaticCodebook<>(values());
}
