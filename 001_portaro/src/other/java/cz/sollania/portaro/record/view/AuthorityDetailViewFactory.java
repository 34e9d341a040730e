/*
 * Assembles an AuthorityDetailView for one authority record and user. Field lists, detail rows and
 * tab visibility come from the inherited factory methods. The paragraph is rendered with the given
 * RecordParagraph, and the security manager answers one yes-or-no question per action flag.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.view.domain.html.TableRow;
import cz.sollania.portaro.view.domain.paragraph.RecordParagraph;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

import static cz.sollania.portaro.record.RecordSecurityActions.RECORD_CREATE_OF_KIND;
import static cz.sollania.portaro.record.RecordSecurityActions.RECORD_EDIT;
import static cz.sollania.portaro.record.RecordSecurityActions.RECORD_HOLDING_DELETE_OF_RECORD;
import static cz.sollania.portaro.record.RecordSecurityActions.RECORD_MERGE_FROM;
import static cz.sollania.portaro.record.RecordSecurityActions.RECORD_MERGE_TO;
import static cz.sollania.portaro.record.RecordSecurityActions.RECORD_OPERATIONS_SHOW_OF_RECORD;

public class AuthorityDetailViewFactory extends AbstractRecordDetailViewFactory implements RecordDetailViewFactory {

    /**
     * Renders the text of the view's paragraph from the record.
     */
    private final @NonNull RecordParagraph paragraph;
    private final @NonNull cz.sollania.portaro.security.SecurityManager securityManager;

    /**
     * Arguments are passed to super in the superclass's field declaration order, which is the
     * order its generated required-args constructor expects; the two tab providers share one type,
     * so swapping them would still compile.
     */
    public AuthorityDetailViewFactory(@NonNull Translator<Department> translator,
                                      @NonNull ContextualProvider<Department, @NonNull String> serverUrlProvider,
                                      @NonNull RecordParagraph paragraph,
                                      @NonNull ContextualProvider<Department, @NonNull Boolean> detailTabEnabledProvider,
                                      @NonNull ContextualProvider<Department, @NonNull Boolean> marcTabEnabledProvider,
                                      @NonNull ContextualProvider<Department, @NonNull Boolean> showAllFieldsProvider,
                                      @NonNull ContextualProvider<Department, @NonNull Map<Integer, FieldTypeFilter>> showedRecordFieldsFiltersByFondsProvider,
                                      @NonNull ContextualProvider<Department, @NonNull FieldTypeFilter> showedRecordFieldsFilterProvider,
                                      @NonNull cz.sollania.portaro.security.SecurityManager securityManager) {
        super(showedRecordFieldsFiltersByFondsProvider, showedRecordFieldsFilterProvider, showAllFieldsProvider, translator, serverUrlProvider, marcTabEnabledProvider, detailTabEnabledProvider);
        this.paragraph = paragraph;
        this.securityManager = securityManager;
    }

    public AuthorityDetailView createView(Record authority, UserAuthentication currentAuth, Department currentDepartment, String serverUrl, Locale locale) {
            // The paragraph uses the serverUrl argument, while detail-row links use the
            // department's serverUrlProvider, so the two can differ.
            String paragraphContent = paragraph.build(authority, currentDepartment, locale, serverUrl, null);
            // Detail rows come from unflattened fields, while the field list passed next comes
            // from the flattened converter.
            List<TableRow> detailTableRows = getDetailTabRows(authority, locale, currentDepartment);
            // The boolean arguments are positional and must follow AuthorityDetailView's field
            // order: detail tab, MARC tab, operations, editable, deletable, copyable,
            // source-mergeable, target-mergeable, files-manageable. Deletable uses the
            // holding-delete action, copyable is checked as permission to create a record of the
            // authority's type, and file management is checked without any record.
            return new AuthorityDetailView(authority,
                    getExpandedViewableFields(authority), paragraphContent,
                    detailTableRows, showDetailTab(currentAuth, currentDepartment),
                    showMarcTab(currentAuth, currentDepartment),
                    securityManager.can(RECORD_OPERATIONS_SHOW_OF_RECORD, currentAuth, currentDepartment, authority),
                    securityManager.can(RECORD_EDIT, currentAuth, currentDepartment, authority),
                    securityManager.can(RECORD_HOLDING_DELETE_OF_RECORD, currentAuth, currentDepartment, authority),
                    securityManager.can(RECORD_CREATE_OF_KIND, currentAuth, currentDepartment,authority.getType()),
                    securityManager.can(RECORD_MERGE_FROM, currentAuth, currentDepartment, authority),
                    securityManager.can(RECORD_MERGE_TO, currentAuth, currentDepartment, authority),
                    securityManager.can(SecurityActions.FILES_MANAGE, currentAuth, currentDepartment)
            );
    }

}
