/*
 * Lists the BankID login event kinds, each with a string id; BankIDLoginEventNameResolver returns
 * these ids, and CODEBOOK maps an id back to its constant.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum BankIDLoginEventType implements Identified<String> {

    CONNECT("bankid-login-connect"),

    IDENTIFY("bankid-login-identify"),

    IDENTIFY_PLUS("bankid-login-identify-plus"),

    /**
     * BankIDLoginEventNameResolver never returns this constant.
     */
    IDENTIFY_AML("bankid-login-identify-aml"),

    RELOAD("bankid-login-reload");

    public static final Codebook<BankIDLoginEventType, String> CODEBOOK = StaticCodebook.ofIdentified(values());

    private final @NonNull String id;
}
