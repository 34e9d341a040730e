package cz.sollania.portaro.exception;

import java.util.Map;

/**
 * Vyjimka nesouci dalsi data pro klienta (napr. pokracovani konverzace po potvrzeni uzivatelem),
 * ktera se pridaji do odpovedi s chybou.
 */
public interface AdditionalFieldsException {

    Map<String, Object> getAdditionalFields();
}
