/*
 * Lists the CSOB gateway payment states as an enum with numeric ids and Czech display texts, and
 * exposes them through a static codebook for lookup by id. Each constant pairs an id with a
 * native-language Text through the Lombok-generated constructor.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import java.beans.ConstructorProperties;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"id", "text"}))
public enum PaymentStatusCode implements LabeledIdentified<Integer> {

    // Ids run from 1 to 10 in declaration order, one per constant, with no gaps.
    PAYMENT_BASED(1, Texts.ofNative("Platba založena")),
    PAYMENT_IN_PROGRESS(2, Texts.ofNative("Platba probíhá")),
    PAYMENT_CANCELED(3, Texts.ofNative("Platba zrušena")),
    PAYMENT_CONFIRMED(4, Texts.ofNative("Platba potvrzena")),
    PAYMENT_REVOKED(5, Texts.ofNative("Platba odvolána")),
    PAYMENT_DECLINED(6, Texts.ofNative("Platba zamítnuta")),
    PAYMENT_WAITING_FOR_POSTING(7, Texts.ofNative("Čekání na zaúčtování")),
    PAYMENT_POSTED(8, Texts.ofNative("Platba zaúčtována")),
    PAYMENT_IN_RETURN_PROCESSING(9, Texts.ofNative("Zpracování vrácení")),
    PAYMENT_REFUNDED(10, Texts.ofNative("Platba vrácena"));

    @Getter
    @NonNull
    private final Integer id;
    @Getter
    @NonNull
    private final Text text;

    // Built from values(), so the codebook covers every constant and stays in step when constants
    // are added.
    public static final Codebook<PaymentStatusCode, Integer> CODEBOOK = new StaticCodebook<>(PaymentStatusCode.values());

}
