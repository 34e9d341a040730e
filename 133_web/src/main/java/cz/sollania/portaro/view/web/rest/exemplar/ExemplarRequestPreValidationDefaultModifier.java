/*
 * Fills in missing values on an incoming exemplar request before it is validated, based on the
 * current department and the user's authentication. modify first works out the exemplar type and
 * picks the list of editable properties for that type. It then fills department, location,
 * identifiers and other fields, but only where they are missing. Each step returns a new request
 * through with-methods, so later steps see what earlier ones set: a department chosen here unlocks
 * the location step, and location plus department unlock access number generation. Fields the user
 * may edit are left empty for the user, and only the others get defaults.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.exemplar.ExemplarType;
import cz.sollania.portaro.exemplar.account.Account;
import cz.sollania.portaro.exemplar.acquisitionway.AcquisitionWayLoader;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatusLoader;
import cz.sollania.portaro.exemplar.loancategory.LoanCategoryLoader;
import cz.sollania.portaro.exemplar.thematicgroup.ThematicGroup;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.security.SecurityAccessor;

import jakarta.validation.constraints.NotEmpty;

import java.time.Instant;
import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.util.Assert;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class ExemplarRequestPreValidationDefaultModifier implements TypedAuthenticatedContextualObjectModifier<ExemplarRequest> {

    /**
     * Order given to a request that arrives without one.
     */
    public static final int DEFAULT_EXEMPLAR_ORDER = 0;

    @NonNull
    cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull
    SecurityAccessor securityAccessor;
    @NonNull
    AuthenticatedContextualProvider<Department, List<Location>> editableLocationsAuthenticatedContextualProvider;
    @NonNull
    ContextualProvider<Department, Location> defaultLocationDepartmentedProvider;
    @NonNull
    ContextualProvider<Department, List<String>> editableIssuePropsDepartmentedProvider;
    @NonNull
    ContextualProvider<Department, List<String>> editableExemplarPropsDepartmentedProvider;
    @NonNull
    ExemplarRequestUtils exemplarRequestUtils;
    @NonNull
    ContextualProvider<Department, @NonNull ThematicGroup> defaultThematicGroupProvider;
    @NonNull
    AcquisitionWayLoader acquisitionWayLoader;
    @NonNull
    ExemplarStatusLoader exemplarStatusLoader;
    @NonNull
    LoanCategoryLoader loanCategoryLoader;
    @NonNull
    Provider<@NonNull Account> defaultAccountProvider;

    @Override
    public ExemplarRequest modify(ExemplarRequest exemplarRequest, Department ctx, UserAuthentication currentAuth) {
        // A request with a volume is an ISSUE. Otherwise a periodical document gives BINDING and
        // any other document gives EXEMPLAR. A type already on the request wins over this value at
        // the end of modify.
        final ExemplarType exemplarType;
        if (exemplarRequest.volume() != null)
            exemplarType = ExemplarType.ISSUE;
        else exemplarType = exemplarRequest.document().isPeriodical() ? ExemplarType.BINDING : ExemplarType.EXEMPLAR;

        // Only ISSUE uses the issue property list, while BINDING and EXEMPLAR share the exemplar
        // list. This list controls identifier generation and which fields receive defaults below.
        final List<String> editableProps = ExemplarType.ISSUE.equals(exemplarType) ? editableIssuePropsDepartmentedProvider.getOn(ctx) : editableExemplarPropsDepartmentedProvider.getOn(ctx);
        // These departments supply the candidate default locations and are passed to the status,
        // acquisition way and loan category loaders.
        final List<Department> editableDepartments = securityAccessor.getEditableTopDepartmentsInCurrentDepartmentSubtree(currentAuth, ctx);

        // If there is only one department, set it as default
        if (exemplarRequest.department() == null) {
            // This call throws when no editable department is exemplarable. With two or more
            // candidates the department stays null, so the location step and access number
            // generation are skipped as well.
            final List<Department> possibleDepartments = this.getPossibleExemplarDepartments(ctx, currentAuth);
            if (possibleDepartments.size() == 1)
                exemplarRequest = exemplarRequest.withDepartment(possibleDepartments.getFirst());
        }

        // If there is only one location, set it as default
        if (exemplarRequest.location() == null && exemplarRequest.department() != null) {
            // When the user has no editable locations at all, no location is set.
            final List<Location> allUserLocations = editableLocationsAuthenticatedContextualProvider.getOn(currentAuth, ctx);
            if (!allUserLocations.isEmpty()) {
                // Each editable department's default location is kept only if the user may edit
                // it. For example, departments A and B with defaults L1 and L2, where only L1 is
                // editable, leave one entry and L1 is chosen. If A and B share the same default
                // L1, toList keeps both copies, so the size is 2 and no location is set.
                final List<Location> locations = editableDepartments.stream()
                        .map(defaultLocationDepartmentedProvider::getOn)
                        .filter(allUserLocations::contains)
                        .toList();
                if (locations.size() == 1)
                    exemplarRequest = exemplarRequest.withLocation(locations.getFirst());
            }
        }

        // Populate access number or signature
        if (ListUtil.isNullOrEmpty(exemplarRequest.identifiers()) && exemplarRequest.document() != null) {
            // The current value is null, and the identifiers are null or empty here, so no values
            // count as used.
            final ExemplarSequenceRequest exemplarSequenceRequest = new ExemplarSequenceRequest(exemplarRequest, null);
            // Once a sequence yields zero or several candidates, signature generation is skipped
            // and the identifiers stay empty for the user to fill.
            boolean anyUnresolvable = false;

            // Starts with access number, signature and bar code all null; the bar code is never
            // generated here.
            ExemplarIdentifierRequest exemplarIdentifierRequest = new ExemplarIdentifierRequest(exemplarRequest, null, null, null);
            // A value is taken only when exactly one candidate exists, so a choice is never made
            // for the user.
            if (canGenerateAccessNumber(editableProps, exemplarRequest, currentAuth, ctx)) {
                final List<String> accessNumberSequenceItems = exemplarRequestUtils.getAccessNumberSequenceItems(exemplarSequenceRequest);
                if (accessNumberSequenceItems.size() == 1)
                    exemplarIdentifierRequest = exemplarIdentifierRequest.withAccessNumber(accessNumberSequenceItems.getFirst());
                else anyUnresolvable = true;
            }

            // Unlike the access number, the signature does not require a location or department.
            if (!anyUnresolvable && canGenerateSignature(editableProps, currentAuth, ctx)) {
                final List<String> signatureSequenceItems = exemplarRequestUtils.getSignatureSequenceItems(exemplarSequenceRequest);
                if (signatureSequenceItems.size() == 1)
                    exemplarIdentifierRequest = exemplarIdentifierRequest.withSignature(signatureSequenceItems.getFirst());
                else anyUnresolvable = true;
            }

            // When neither value may be generated, anyUnresolvable stays false, so one identifier
            // with all values null is still stored. The converter then creates exactly one
            // exemplar from it.
            if (!anyUnresolvable) {
                // Set the exemplar identifier into the exemplar request
                exemplarRequest = exemplarRequest.withIdentifiers(List.of(exemplarIdentifierRequest));
            }
        }

        // Set default values only when the corresponding field is not editable.
        if (exemplarRequest.thematicGroup() == null && !editableProps.contains("thematicGroup"))
            exemplarRequest = exemplarRequest.withThematicGroup(defaultThematicGroupProvider.getOn(ctx));
        // The default loaders get the editable top departments, not the request's department.
        if (exemplarRequest.acquisitionWay() == null && !editableProps.contains("acquisitionWay"))
            exemplarRequest = exemplarRequest.withAcquisitionWay(acquisitionWayLoader.getDefault(editableDepartments));
        // Uses the time this modifier runs.
        if (exemplarRequest.creationDate() == null && !editableProps.contains("creationDate"))
            exemplarRequest = exemplarRequest.withCreationDate(Instant.now());
        if (exemplarRequest.status() == null && !editableProps.contains("status"))
            exemplarRequest = exemplarRequest.withStatus(exemplarStatusLoader.getDefault(editableDepartments));
        if (exemplarRequest.loanCategory() == null && !editableProps.contains("loanCategory"))
            exemplarRequest = exemplarRequest.withLoanCategory(loanCategoryLoader.getDefault(editableDepartments));
        if (exemplarRequest.account() == null && !editableProps.contains("account"))
            exemplarRequest = exemplarRequest.withAccount(defaultAccountProvider.get());

        // Keeps a type the client sent and falls back to the derived one.
        exemplarRequest = exemplarRequest.withType(ObjectUtil.firstNotNull(exemplarRequest.type(), exemplarType));
        if (exemplarRequest.order() == null)
            exemplarRequest = exemplarRequest.withOrder(DEFAULT_EXEMPLAR_ORDER);

        return exemplarRequest;
    }

    /**
     * Location and department are both required because the access number query is built from
     * document, department and location. The user also needs the field-generate permission in the
     * current department.
     */
    private boolean canGenerateAccessNumber(final List<String> editableProps, final ExemplarRequest exemplarRequest, final UserAuthentication currentAuth, final Department currentDepartment) {
        return editableProps.contains("accessNumber")
                && exemplarRequest.location() != null
                && exemplarRequest.department() != null
                && securityManager.can(ExemplarSecurityActions.EXEMPLAR_FIELD_GENERATE, currentAuth, currentDepartment);
    }

    /**
     * Checks the same generate permission as access numbers, but needs only the property to be
     * editable.
     */
    private boolean canGenerateSignature(final List<String> editableProps, final UserAuthentication currentAuth, final Department currentDepartment) {
        return editableProps.contains("signature")
                && securityManager.can(ExemplarSecurityActions.EXEMPLAR_FIELD_GENERATE, currentAuth, currentDepartment);
    }

    /**
     * Takes the editable top departments in the current subtree and keeps those marked
     * exemplarable. Spring's Assert.notEmpty throws IllegalArgumentException when none remain, so
     * callers receive either a non-empty list or an exception.
     */
    public @NotEmpty List<Department> getPossibleExemplarDepartments(final Department currentDepartment, final UserAuthentication currentAuth) {
        final @NotEmpty List<Department> editableDepartments = securityAccessor.getEditableTopDepartmentsInCurrentDepartmentSubtree(currentAuth, currentDepartment);
        final List<Department> exemplarableEditableDepartments = ListUtil.filter(editableDepartments, Department::getExemplarable);
        Assert.notEmpty(exemplarableEditableDepartments, "No exemplarable department of user's editable departments (in current department subtree) %s".formatted(editableDepartments));
        return exemplarableEditableDepartments;
    }

}
