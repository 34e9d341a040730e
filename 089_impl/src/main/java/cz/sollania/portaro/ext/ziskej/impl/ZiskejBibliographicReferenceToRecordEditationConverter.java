/*
 * Turns a Ziskej bibliographic reference string into a new record editation for an external record
 * in the default non-periodical fond, created as a machine editation for the current user. The
 * whole reference is written into the document title's name subfield, with no parsing into
 * separate parts.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualFunction;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordWellKnownFields;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.fond.Fond;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ZiskejBibliographicReferenceToRecordEditationConverter
        implements AuthenticatedContextualFunction<String, Department, RecordEditation> {

    @NonNull private final Provider<@NonNull Fond> defaultNonPeriodicalDocumentFondProvider;
    @NonNull private final RecordEditationFactory recordEditationFactory;
    @NonNull private final RecordEditationHelper recordEditationHelper;

    @Override
    @NonNull
    public RecordEditation getOn(String bibliographicReference, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
        // The fond is read from the provider on each call, so a change to the configured default
        // fond applies to later conversions.
        RecordEditation recordEditation = recordEditationFactory.on(ctx).ofExternal()
                .ofNew(defaultNonPeriodicalDocumentFondProvider.get()).byMachineEditation()
                .build(currentAuth);

        fillRecordEditation(bibliographicReference, recordEditation, ctx, currentAuth);

        return recordEditation;
    }

    private void fillRecordEditation(String bibliographicReference, RecordEditation recordEditation, Department ctx, UserAuthentication currentAuth) {
        // The full reference string lands in one title subfield, so author, year and other details
        // stay inside the title text.
        recordEditationHelper.setStringSubfieldValue(bibliographicReference, true,
                RecordWellKnownFields.DocumentTitle.TYPE_ID, true,
                RecordWellKnownFields.DocumentTitle.Name.TYPE_ID, recordEditation, ctx, currentAuth);
    }

}
