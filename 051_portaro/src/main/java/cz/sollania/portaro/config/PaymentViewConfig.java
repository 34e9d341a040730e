/*
 * Plugs payment search into the generic search framework. It declares a search factory that
 * answers the kind "payment" and runs paged searches over the payment loader, limited to the
 * departments the current user may see. It also declares a form factory that builds the criteria
 * form. A startup runner registers both with the shared registries and adds a no-op view
 * conversion for Payment. The form id and the registration key must both stay "payment-search" for
 * the form to be found.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.property.EditedProperty;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.editor2.acceptableroot.AcceptableRootValueEditor;
import cz.sollania.portaro.form.editor2.date.DateValueEditor;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.number.NumberValueEditor;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentConstants;
import cz.sollania.portaro.payment.PaymentProvider;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.DetailLevel;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.PageSearchLoaderSearch;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.search.factory.SearchFactory;
import cz.sollania.portaro.search.factory.SearchFactoryMatching;
import cz.sollania.portaro.search.factory.SearchFactoryResolver;
import cz.sollania.portaro.search.factory.SearchFactoryResolverMatcher;
import cz.sollania.portaro.search.view.CompositeSearchFormFactory;
import cz.sollania.portaro.search.view.SearchFormFactory;
import cz.sollania.portaro.security.SecurityAccessor;
import cz.sollania.portaro.view.ViewableItemsConverter;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.Assert;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({
        "familyModeAuthContextualDepartmentsLoader",
        "paymentSearchLoader",
        "securityAccessor",
        "currentAuthEditableDepartmentsLoader",
        "paymentProviders",
        "searchFactoryResolver",
        "viewableItemsConverter",
        "searchFormFactory"
}))
@Configuration
public class PaymentViewConfig {

    // Called once per search with the current user and context department to get the departments
    // the search is limited to.
    @NonNull
    private final AuthContextualDepartmentsLoader familyModeAuthContextualDepartmentsLoader;

    // Runs the actual page-by-page payment query that each created search wraps.
    @NonNull
    private final PageSearchLoader<MapBackedParams, Payment, RangePaging> paymentSearchLoader;

    @NonNull
    private final SecurityAccessor securityAccessor;

    // Supplies the departments the user may pick in the form's department field.
    @NonNull
    private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;

    // Every injected provider becomes a choice in the form's provider field.
    @NonNull
    private final List<PaymentProvider> paymentProviders;

    @NonNull
    private final SearchFactoryResolver searchFactoryResolver;

    @NonNull
    private final ViewableItemsConverter viewableItemsConverter;

    // This is the shared registry that maps search types to form factories, and the runner adds
    // this class's form to it.
    @NonNull
    private final CompositeSearchFormFactory searchFormFactory;

    @Bean
    public SearchFactory<RangePaging> paymentSearchFactory() {
        // The matcher selects this factory only for searches of the single kind "payment".
        return new SearchFactoryMatching<>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("payment")) {
            @Override
            public AbstractStandardSearch<MapBackedParams, Payment, RangePaging> createSearch(@NonNull final MapBackedParams customParams, @NonNull final UserAuthentication currentAuth, @NonNull final Department ctx, @NonNull final DetailLevel detailLevel) {
                // Any detail level other than FULL makes Assert.state throw IllegalStateException
                // before any query is built.
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for payment search");

                // These are passed as default dynamic params: the kind is fixed to payment and
                // deleted payments are excluded.
                final MapBackedParams defaultDynamicParams = MapBackedParams.build(StaticParamsModifier.of(
                        CoreSearchParams.KIND, List.of("payment"),
                        CoreSearchParams.INCLUDE_DELETED, false
                ));
                // A new search is built for each call. Its department list is computed from the
                // current user and context at that moment, so a change in the user's rights
                // applies to the next search.
                return new PageSearchLoaderSearch<>(paymentSearchLoader)
                        .withIntersectingConstraintParam(
                                CoreSearchParams.DEPARTMENT,
                                familyModeAuthContextualDepartmentsLoader.getAll(currentAuth, ctx)
                        )
                        .withDefaultDynamicParams(defaultDynamicParams);
            }
        };
    }

    // The form factory returns the same field set for every search type, kind and subkind it
    // receives. It ignores the custom params and locale.
    @Bean
    public SearchFormFactory paymentSearchTypeSearchFormFactory() {
        return new SearchFormFactory() {
            @Override
            public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull final String searchType, @NonNull final List<String> kinds, @NonNull final List<String> subkinds, @NonNull final PARAMS customParams, @NonNull final Department ctx, @NonNull final UserAuthentication currentAuth, @NonNull Locale locale) {
                // A new list is built on each call, so callers may change it without affecting
                // other requests.
                final List<Form> forms = new ArrayList<>();

                // This form id must match the key used in the runner's registration.
                final Form form = new Form("payment-search", Texts.ofMessageCoded("hledani.kriteria"));
                // The department tree starts at the user's editing root for the context
                // department, and only the department families returned for the user can be
                // selected.
                form.addField(EditedProperty.createWithProperty(CoreSearchParams.DEPARTMENT, AcceptableRootValueEditor.getEmptyEditor(securityAccessor.getShowedEditingRootHierarchicalDepartment(currentAuth, ctx)).withEnabledItems(currentAuthEditableDepartmentsLoader.getFamiliesByAuth(currentAuth))));
                form.addField(EditedProperty.createWithProperty(PaymentConstants.SearchParams.PROVIDER, MultipleAcceptableValueEditor.getEmptyEditor(paymentProviders)));
                // The lower creation-date bound is inclusive and the upper one exclusive. For
                // example, a range from day D to day D+1 covers only payments created on day D.
                // Past validation keeps both bounds from being set in the future.
                form.addField(EditedProperty.createWithProperty(PaymentConstants.SearchParams.INCLUSIVE_FROM_CREATION_DATE, DateValueEditor.getEmptyEditor().withPastValidation()));
                form.addField(EditedProperty.createWithProperty(PaymentConstants.SearchParams.EXCLUSIVE_TO_CREATION_DATE, DateValueEditor.getEmptyEditor().withPastValidation()));
                // The minimum of 1.0 means a transaction id of 0 or less is rejected, while 1
                // passes.
                form.addField(EditedProperty.createWithProperty(PaymentConstants.SearchParams.TRANSACTION_ID, NumberValueEditor.getEmptyEditor().withMinValidation(1.0)));

                forms.add(form);
                return forms;
            }
        };
    }

    // Spring Boot calls this runner once, after the context is ready. All registries exist by
    // then, but before that moment the payment search is not registered.
    @Bean
    public CommandLineRunner paymentSearchRegistrar() {
        return args -> {
            // Because the class is a Spring configuration, calling the bean method here returns
            // the container's single factory bean instead of a new one.
            searchFactoryResolver.withStandardOrder(paymentSearchFactory());
            // Registers Payment with a no-op conversion, so payment results are passed to the view
            // as they are.
            viewableItemsConverter.registerStandardNoop(Payment.class);
            searchFormFactory.add("payment-search", paymentSearchTypeSearchFormFactory());
        };
    }
}
