/*
 * Immutable response holding a message code, department id and translation map; Lombok rejects
 * null components.
 */
package cz.sollania.portaro.view.web.rest;

import java.util.Map;

import lombok.NonNull;

public record LocalizationResponse(@NonNull String code,
                                   @NonNull Integer depId,
                                   @NonNull Map<String, String> translations) {}
