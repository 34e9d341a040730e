/*
 * Answers citation calls when citations are turned off: the list of styles is empty, and every
 * citation request fails with ItemNotFoundException for the requested style id.
 */
package cz.sollania.portaro.record.citation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.util.List;
import java.util.Locale;

import lombok.NonNull;

/**
 * Citations turned off: no styles are offered and no citation can be made.
 */
public class CitationServiceNoOp implements CitationService {

    @Override
    public List<? extends LabeledIdentified<String>> getAvailableStyles() {
        return List.of();
    }

    @Override
    public String getCitation(@NonNull Record record, @NonNull String styleId, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Locale locale) {
        // Every style id is unknown here because getAvailableStyles offers none. Callers get the
        // same not-found error that other services give for an unknown style.
        throw new ItemNotFoundException("Citation style", styleId);
    }
}
