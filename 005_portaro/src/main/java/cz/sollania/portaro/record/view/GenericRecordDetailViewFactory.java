/*
 * Picks the detail view for a record: createView looks up the department's per-fond layouts, then
 * hands the record to the document or the authority view factory together with a layout. A layout
 * configured for the record's fond wins; otherwise the department's default layout for that kind
 * of record is used. Only the authority path receives the source document id.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.layout.json.GenericLayoutSettingHolder;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.setting.FondedValues;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class GenericRecordDetailViewFactory {

    @NonNull
    private final DocumentDetailViewFactory documentDetailViewFactory;
    @NonNull
    private final AuthorityDetailViewFactory authorityDetailViewFactory;
    @NonNull
    private final ContextualProvider<Department, GenericLayoutSettingHolder> documentLayoutProvider;
    @NonNull
    private final ContextualProvider<Department, GenericLayoutSettingHolder> authorityLayoutProvider;
    @NonNull
    private final ContextualProvider<Department, FondedValues<GenericLayoutSettingHolder>> departmentedFondedLayoutsProvider;

    public Object createView(Record record, UserAuthentication currentAuth, Department ctx, String serverUrl, Locale
            locale, Optional<UUID> sourceDocumentId) {
        // Layouts keyed by fond for this department; findFor gives an empty Optional when the
        // record's fond has none configured.
        var fondedLayout = departmentedFondedLayoutsProvider.getOn(ctx);
        Optional<GenericLayoutSettingHolder> fondedLayoutOpt = fondedLayout.findFor(record.getFond().getId());
        // Only the exact type "document" takes the document path, and every other type goes to the
        // authority factory. orElse evaluates its argument first, so the default layout provider
        // is queried on every call, even when a fond layout is found.
        return record.getType().equals("document")
                ? documentDetailViewFactory.createView(record, currentAuth, ctx, serverUrl, locale, fondedLayoutOpt
                .orElse(documentLayoutProvider.getOn(ctx)).layout())

                : authorityDetailViewFactory.createView(record, currentAuth, ctx, serverUrl, locale, fondedLayoutOpt
                .orElse(authorityLayoutProvider.getOn(ctx)).layout(), sourceDocumentId);
    }
}
