/*
 * Fills in defaults for the unset fields of an ExemplarRequest, based on the current department
 * and user, and returns the resulting request from its with-methods. A value the caller already
 * supplied is always kept; a default is used only where the request holds null. Department and
 * location defaults depend on what the user may edit. Status, loan category and acquisition way
 * defaults come from the editable top departments, which are computed once per call and shared
 * among those three lookups.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.account.Account;
import cz.sollania.portaro.exemplar.acquisitionway.AcquisitionWayLoader;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatusLoader;
import cz.sollania.portaro.exemplar.loancategory.LoanCategoryLoader;
import cz.sollania.portaro.exemplar.thematicgroup.ThematicGroup;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.security.SecurityAccessor;

import jakarta.validation.constraints.NotEmpty;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Calendar;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * FieldDefaults makes every field private and final, including the throw flag, which is set
 * through the generated constructor.
 */
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@AllArgsConstructor
public class ExemplarRequestDefaulter implements TypedAuthenticatedContextualObjectModifier<ExemplarRequest> {

  @NonNull
  ContextualProvider<Department, @NonNull ThematicGroup> defaultThematicGroupProvider;
  @NonNull
  AcquisitionWayLoader acquisitionWayLoader;
  @NonNull
  LoanCategoryLoader loanCategoryLoader;
  @NonNull
  ExemplarStatusLoader exemplarStatusLoader;
  @NonNull
  ExemplarRequestPreValidationDefaultModifier exemplarRequestPreValidationDefaultModifier;
  @NonNull
  SecurityAccessor securityAccessor;
  @NonNull
  AuthenticatedContextualProvider<Department, Location> mostSuitableEditableLocationAuthenticatedContextualProvider;
  @NonNull
  Provider<@NonNull Account> defaultAccountProvider;
  @NonNull
  Provider<@NonNull Currency> defaultCurrencyProvider;
  /** kdyz nastaveno na true, je vyhozena chyba, kdyz existuje vice moznych default divizi **/
  boolean throwIfMultipleEditableDepartment;

  @Override
  public ExemplarRequest modify(ExemplarRequest exemplarRequest, Department ctx, UserAuthentication currentAuth) {
    // Computed eagerly on every call, even when status, loan category and acquisition way are all
    // already present in the request.
    List<Department> editableDepartments = securityAccessor.getEditableTopDepartmentsInCurrentDepartmentSubtree(currentAuth, ctx);
    // For most fields firstNotNull takes a supplier, so a default is computed only when the
    // request value is null; for example, a request that already has a department never calls
    // getDefaultDepartment and so cannot hit its multiple-department exception. Price, quantity
    // and order get plain values instead: a zero Price is built and defaultCurrencyProvider is
    // called even when a price is present. Quantity falls back to 1 and order to 0.
    return exemplarRequest
            .withDepartment(ObjectUtil.firstNotNull(exemplarRequest::department, () -> getDefaultDepartment(ctx, currentAuth)))
            .withLocation(ObjectUtil.firstNotNull(exemplarRequest::location, () -> getDefaultLocation(ctx, currentAuth)))
            .withStatus(ObjectUtil.firstNotNull(exemplarRequest::status, () -> exemplarStatusLoader.getDefault(editableDepartments)))
            .withLoanCategory(ObjectUtil.firstNotNull(exemplarRequest::loanCategory, () -> loanCategoryLoader.getDefault(editableDepartments)))
            .withAcquisitionYear(ObjectUtil.firstNotNull(exemplarRequest::acquisitionYear, this::getDefaultYear))
            .withThematicGroup(ObjectUtil.firstNotNull(exemplarRequest::thematicGroup, () -> defaultThematicGroupProvider.getOn(ctx)))
            .withAcquisitionWay(ObjectUtil.firstNotNull(exemplarRequest::acquisitionWay, () -> acquisitionWayLoader.getDefault(editableDepartments)))
            .withAccount(ObjectUtil.firstNotNull(exemplarRequest::account, defaultAccountProvider))
            .withCreationDate(ObjectUtil.firstNotNull(exemplarRequest::creationDate, Instant::now))
            .withPrice(ObjectUtil.firstNotNull(exemplarRequest.price(), new Price(BigDecimal.ZERO, defaultCurrencyProvider.get())))
            .withQuantity(ObjectUtil.firstNotNull(exemplarRequest.quantity(), 1))
            .withOrder(ObjectUtil.firstNotNull(exemplarRequest.order(), 0));
  }

  private Department getDefaultDepartment(Department currentDepartment, UserAuthentication currentAuth) {
    // The candidate list is marked NotEmpty; the code relies on that, because getFirst fails on an
    // empty list.
    @NotEmpty List<Department> editableExemplarableDepartments = exemplarRequestPreValidationDefaultModifier.getPossibleExemplarDepartments(currentDepartment, currentAuth);
    // With the flag set and, say, two candidate departments, the call fails with a message-less
    // IllegalArgumentException; with the flag unset the first candidate is taken.
    if (throwIfMultipleEditableDepartment && editableExemplarableDepartments.size() > 1) {
      throw new IllegalArgumentException();
    }
    return editableExemplarableDepartments.getFirst();
  }

  private Location getDefaultLocation(Department currentDepartment, UserAuthentication currentAuth) {
    // The location is chosen by the injected provider from those the current user may edit in this
    // department.
    return mostSuitableEditableLocationAuthenticatedContextualProvider.getOn(currentAuth, currentDepartment);
  }

  private Integer getDefaultYear() {
    // Calendar.getInstance uses the JVM's default time zone, so around New Year this year can
    // differ from the UTC year of a creationDate taken from Instant.now.
    return Calendar.getInstance().get(Calendar.YEAR);
  }

}
