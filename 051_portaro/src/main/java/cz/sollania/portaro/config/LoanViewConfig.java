/*
 * Wires loan and loan-reminder searching into the application. Two search factories build the
 * searches for the kinds "loan" and "loan-reminder", and two form factories build their criteria
 * forms. A startup runner then registers all four with the shared factory resolver, the
 * viewable-items converter and the composite form factory. Both searches accept only the full
 * detail level, and both take their department values from the current user and the context
 * department on each call.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.property.EditedProperty;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.editor2.acceptableroot.AcceptableRootValueEditor;
import cz.sollania.portaro.form.editor2.bool.BooleanValueEditor;
import cz.sollania.portaro.form.editor2.date.DateValueEditor;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.reminder.LoanReminder;
import cz.sollania.portaro.loan.reminder.LoanReminderConstants;
import cz.sollania.portaro.loan.reminder.LoanReminderType;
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
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.view.ViewableItemsConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.Assert;

@Configuration
@RequiredArgsConstructor
public class LoanViewConfig {

    /**
     * Supplies the reminder search's default department list: every department in the family scope
     * of the context department.
     */
    private final @NonNull HierarchyLoader<Department> departmentAccessor;
    /**
     * Supplies the departments that constrain the loan search, loaded for the current user and
     * context department each time a search is created.
     */
    private final @NonNull AuthContextualDepartmentsLoader familyModeAuthContextualDepartmentsLoader;
    /**
     * Backs every loan search that the loan factory creates.
     */
    private final @NonNull PageSearchLoader<MapBackedParams, Loan, RangePaging> loanSearchLoader;
    /**
     * Backs every reminder search that the reminder factory creates.
     */
    private final @NonNull PageSearchLoader<MapBackedParams, LoanReminder, RangePaging> loanReminderSearchLoader;
    /**
     * Handed whole to the reader-category editor of the reminder form rather than read into a list
     * here.
     */
    private final @NonNull AllValuesProvider<ReaderCategory> readerCategoryLoader;

    /**
     * Chooses the root department shown by the department editors in both forms.
     */
    private final @NonNull SecurityAccessor securityAccessor;
    /**
     * Gives the department families the current user may edit, which are the only ones enabled in
     * those editors.
     */
    private final @NonNull CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
    /**
     * This field and the two below are registries that only the startup runner fills.
     */
    private final @NonNull SearchFactoryResolver searchFactoryResolver;
    private final @NonNull ViewableItemsConverter viewableItemsConverter;
    private final @NonNull CompositeSearchFormFactory searchFormFactory;

    @Bean
    public SearchFactory<RangePaging> loanSearchFactory() {
        // The matcher selects this factory for the single kind "loan", which is the same string
        // written into the KIND default below; the two are kept equal.
        return new SearchFactoryMatching<>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("loan")) {
            @Override
            public AbstractStandardSearch<MapBackedParams, Loan, RangePaging> createSearch(@NonNull MapBackedParams customParams, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull DetailLevel detailLevel) {
                // Any detail level other than FULL throws IllegalStateException before anything is
                // loaded.
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for loan search");

                // Defaults are kind "loan" and every loan state that LoanState.allNonRelic
                // returns.
                MapBackedParams defaultDynamicParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.KIND, List.of("loan"));
                    p.set(LoanConstants.SearchParams.LOAN_STATE, LoanState.allNonRelic());
                });
                // Each call builds a new search that sorts by requestDate descending by default
                // and constrains DEPARTMENT with the departments loaded now. A later change in the
                // user's departments therefore affects only searches created afterwards. Here
                // departments are a constraint, whereas the reminder search puts them among its
                // default parameters.
                return new PageSearchLoaderSearch(loanSearchLoader)
                        .withDefaultSorting(SortingItem.ofSimpleDesc("requestDate"))
                        .withIntersectingConstraintParam(CoreSearchParams.DEPARTMENT, familyModeAuthContextualDepartmentsLoader.getAll(currentAuth, ctx))
                        .withDefaultDynamicParams(defaultDynamicParams);
            }
        };
    }

    @Bean
    public SearchFactory<RangePaging> reminderSearchFactory() {
        return new SearchFactoryMatching<>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("loan-reminder")) {
            @Override
            public AbstractStandardSearch<MapBackedParams, LoanReminder, RangePaging> createSearch(@NonNull MapBackedParams customParams, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull DetailLevel detailLevel) {
                // As in the loan search, any detail level other than FULL throws
                // IllegalStateException.
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for loan reminder search");

                // Defaults are kind "loan-reminder", all departments in the context's family
                // scope, and SENT_INCLUDED false. SENT_INCLUDED is the same parameter the reminder
                // form offers as a boolean field.
                MapBackedParams defaultDynamicParams = MapBackedParams.build(StaticParamsModifier.of(
                        CoreSearchParams.KIND, List.of("loan-reminder"),
                        CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.FAMILY),
                        LoanReminderConstants.SearchParams.SENT_INCLUDED, false
                ));
                // Unlike the loan search, no default sorting and no constraint parameter are set.
                return new PageSearchLoaderSearch(loanReminderSearchLoader).withDefaultDynamicParams(defaultDynamicParams);
            }
        };
    }

    @Bean
    public SearchFormFactory loanSearchTypeSearchFormFactory() {
        return new SearchFormFactory() {
            @Override
            public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> kinds, @NonNull List<String> subkinds, @NonNull PARAMS customParams, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale locale) {
                List<Form> forms = new ArrayList<>();

                // The id "loan-search" is the same key the startup runner registers this factory
                // under.
                Form form = new Form("loan-search", Texts.ofMessageCoded("hledani.kriteria"));
                // The editor is rooted at the department the security accessor picks for this user
                // and context, and only families this user may edit are enabled.
                form.addField(EditedProperty.createWithProperty(CoreSearchParams.DEPARTMENT,
                        AcceptableRootValueEditor.getEmptyEditor(securityAccessor.getShowedEditingRootHierarchicalDepartment(currentAuth, ctx))
                                .withEnabledItems(currentAuthEditableDepartmentsLoader.getFamiliesByAuth(currentAuth))
                ));

                // Only the lend-from date is validated as a past date; the lend-to date accepts
                // any date.
                form.addField(EditedProperty.createWithProperty(LoanConstants.SearchParams.LEND_FROM_DATE,
                        DateValueEditor.getEmptyEditor().withPastValidation()
                ));
                form.addField(EditedProperty.createWithProperty(LoanConstants.SearchParams.LEND_TO_DATE,
                        DateValueEditor.getEmptyEditor()
                ));
                forms.add(form);

                // Every call builds a new list holding one form.
                return forms;
            }
        };
    }

    @Bean
    public SearchFormFactory loanReminderSearchTypeSearchFormFactory() {
        return new SearchFormFactory() {
            @Override
            public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> kinds, @NonNull List<String> subkinds, @NonNull PARAMS customParams, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale locale) {
                List<Form> forms = new ArrayList<>();

                // The id "loan-reminder-search" is the same key the startup runner registers this
                // factory under.
                Form form = new Form("loan-reminder-search", Texts.ofMessageCoded("hledani.kriteria"));
                form.addField(EditedProperty.createWithProperty(CoreSearchParams.DEPARTMENT,
                        AcceptableRootValueEditor.getEmptyEditor(securityAccessor.getShowedEditingRootHierarchicalDepartment(currentAuth, ctx))
                                .withEnabledItems(currentAuthEditableDepartmentsLoader.getFamiliesByAuth(currentAuth))
                ));

                // Reminder types are read from the codebook on each call, so the editor offers
                // whatever the codebook holds at that moment.
                form.addField(EditedProperty.createWithProperty(LoanReminderConstants.SearchParams.LOAN_REMINDER_TYPE,
                        MultipleAcceptableValueEditor.getEmptyEditor(LoanReminderType.CODEBOOK.getAll())
                ));
                form.addField(EditedProperty.createWithProperty(LoanReminderConstants.SearchParams.SENT_INCLUDED,
                        BooleanValueEditor.getEmptyEditor()
                ));
                // The whole provider is passed to the editor, not a list loaded here.
                form.addField(EditedProperty.createWithProperty(UserConstants.SearchParams.READER_CATEGORY,
                        MultipleAcceptableValueEditor.getEmptyEditor(readerCategoryLoader)
                ));
                forms.add(form);

                return forms;
            }
        };
    }

    @Bean
    public CommandLineRunner loanSearchRegistrar() {
        // Runs once after the application context has started, so every bean it uses already
        // exists.
        return args -> {
            // Through the configuration proxy, these calls return the container's singleton
            // factories rather than new instances.
            searchFactoryResolver
                    .withStandardOrder(loanSearchFactory())
                    .withStandardOrder(reminderSearchFactory());

            // Loans and reminders are registered for the converter's standard no-op conversion.
            viewableItemsConverter.registerStandardNoop(Loan.class);
            viewableItemsConverter.registerStandardNoop(LoanReminder.class);

            // Each key equals the id of the form its factory builds.
            searchFormFactory
                    .add("loan-search", loanSearchTypeSearchFormFactory())
                    .add("loan-reminder-search", loanReminderSearchTypeSearchFormFactory());
        };
    }

}
