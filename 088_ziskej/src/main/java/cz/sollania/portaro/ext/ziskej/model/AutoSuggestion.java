/*
 * Immutable record holding a document id, an uppercase sigla, a title, an eligibility flag and an
 * HTML note; Lombok rejects null for each of them at construction.
 */
package cz.sollania.portaro.ext.ziskej.model;

import cz.sollania.portaro.commons.validation.uppercase.Uppercase;

import lombok.NonNull;

public record AutoSuggestion(@NonNull String docId,
                             @NonNull @Uppercase String sigla,
                             @NonNull String title,
                             @NonNull Boolean isEligible,
                             @NonNull String noteHtml) {
}
