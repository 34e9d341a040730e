package cz.sollania.portaro.auth;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Vnejsi poskytovatel prihlaseni, jehoz ucet lze sparovat s evidovanym uctem (id je v adrese
 * parovaciho API).
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@RequiredArgsConstructor
public enum AuthPairingProvider implements Identified<String> {

    MOJEID("mojeid"),
    BANKID("bankid");

    public static final Codebook<AuthPairingProvider, String> CODEBOOK = new StaticCodebook<>(values());

    @Getter
    @NonNull
    private final String id;
}
