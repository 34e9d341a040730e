/*
 * REST endpoints for browsing and maintaining localization entries. Every handler first checks
 * LOCALIZATION_EDIT for the caller in the current department, and that check throws before any
 * data is read or changed. Categories and the category filter come from the part of an entry's
 * code before its first dot. The query endpoint chains a predicate from whichever optional
 * parameters are present and hands it to the filter helper. Create and edit copy the seven
 * per-language texts from the request body into commands, then convert the saved entity into a
 * response wrapped as a finished save.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.localization.Localization;
import cz.sollania.portaro.localization.LocalizationCreateCommand;
import cz.sollania.portaro.localization.LocalizationCreator;
import cz.sollania.portaro.localization.LocalizationDeleteCommand;
import cz.sollania.portaro.localization.LocalizationLoader;
import cz.sollania.portaro.localization.LocalizationTranslationsMapper;
import cz.sollania.portaro.localization.LocalizationUpdateCommand;
import cz.sollania.portaro.localization.LocalizationUpdater;
import cz.sollania.portaro.localization.TransaltionsMapCommand;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.view.web.LocalizationFilterHelper;
import cz.sollania.portaro.web.GenericApiController;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import static cz.sollania.portaro.user.sec.SecurityActions.LOCALIZATION_EDIT;

@Slf4j
@RequestMapping("/api/localizations")
@ResponseBody
@RequiredArgsConstructor
public class LocalizationsApiController extends GenericApiController {

    @NonNull private final LocalizationLoader localizationLoader;
    /**
     * Gives the list of locales enabled for a given department; the languages endpoint reads it
     * for the requesting department.
     */
    @NonNull private final ContextualProvider<Department, List<Locale>> enabledLocalesProvider;
    @NonNull private final Converter<Localization, LocalizationResponse> localizationToLocalizationResponseConverter;
    @NonNull private final SecurityManager securityManager;
    @NonNull private final LocalizationCreator localizationCreator;
    @NonNull private final LocalizationUpdater localizationUpdater;
    @NonNull private final Deleter<LocalizationDeleteCommand> localizationDeleter;
    @NonNull private final LocalizationFilterHelper localizationFilterHelper;
    @NonNull private final LocalizationTranslationsMapper localizationTranslationsMapper;

    @GetMapping("categories")
    public List<CategoryResponse> getCategories(
            UserAuthentication currentAuth,
            @CurrentDepartment Department currentDepartment
    ) {
        // The check runs before loading, so a caller without the right never causes the full
        // localization list to be read.
        securityManager.throwIfCannot(LOCALIZATION_EDIT, currentAuth, currentDepartment);
        // Each code becomes its category and repeats are dropped, so "circ.loan" and "circ.return"
        // give one "circ" entry; the id also serves as the native-text label, and the list is
        // sorted by id.
        return localizationLoader.getAll().stream()
                .map((Localization localization) -> LabeledId.createWithIdAsNativeText(parseCodeCategory(localization.code())))
                .distinct()
                .map(value -> new CategoryResponse(value.getId(), value.getText()))
                .sorted(Comparator.comparing(CategoryResponse::getId))
                .toList();
    }

    @GetMapping("languages")
    public List<LanguageResponse> getLanguages(
            UserAuthentication currentAuth,
            @CurrentDepartment Department ctx
    ) {
        securityManager.throwIfCannot(LOCALIZATION_EDIT, currentAuth, ctx);
        List<Locale> enabledLocales = enabledLocalesProvider.getOn(ctx);
        // Only the language part of each locale is kept and is used as both id and label, so a
        // locale cs_CZ gives id "cs" with text "cs".
        return ListUtil.convert(enabledLocales, lang -> new LanguageResponse(lang.getLanguage(), Texts.ofNative(lang.getLanguage())));
    }

    @GetMapping
    public List<LocalizationResponse> query(
            @RequestParam("category") final Optional<String> category,
            @RequestParam("q") Optional<String> q,
            @RequestParam("code") Optional<String> code,
            @RequestParam("department") Optional<Department> department,
            UserAuthentication currentAuth,
            @CurrentDepartment Department currentDepartment
    ) {
        securityManager.throwIfCannot(LOCALIZATION_EDIT, currentAuth, currentDepartment);

        // Starts as accept-all, and each present parameter ANDs one more condition, so with no
        // parameters every localization passes and with several they must all hold.
        Predicate<Localization> filter = x -> true;
        if (category.isPresent()) {
            // The category must equal the code prefix exactly; "circ" matches "circ.loan" but not
            // "circulation.x".
            filter = filter.and(entry -> parseCodeCategory(entry.code()).equals(category.get()));
        }
        if (q.isPresent()) {
            filter = filter.and(localization -> {
                // The query is upper-cased and flattened inside the predicate, so the work is
                // repeated for every localization tested.
                var normalizedQuery = StringUtil.flatString(q.get().toUpperCase());
                // The code is only upper-cased before the substring test, while translations below
                // get the same flattening as the query.
                if (localization.code().toUpperCase().contains(normalizedQuery)) {
                    return true;
                }
                // Null translations are skipped; one matching translation in any language is
                // enough for the entry to pass.
                return localization.translations().values().stream()
                        .filter(Objects::nonNull)
                        .map(translation -> StringUtil.flatString(translation.toUpperCase()))
                        .anyMatch(normalizedTranslation -> normalizedTranslation.contains(normalizedQuery));
            });
        }
        if (code.isPresent()) {
            // Unlike q, this is an exact, case-sensitive match on the whole code.
            filter = filter.and(localization -> localization.code().equals(code.get()));
        }
        if (department.isPresent()) {
            filter = filter.and(localization -> localization.department().equals(department.get()));
        }
        // The helper receives only the predicate; the localizations it tests and the response form
        // are decided there.
        return localizationFilterHelper.filterLocalizations(filter);
    }

    /**
     * The path form carries code and department id, but this method binds neither, so code and
     * department come only from the request body.
     */
    @PostMapping({"create", "create/{code:.*}/{depId}"})
    public ActionResponse createLocalization(
            @RequestBody @ValidFormObject LocalizationCreationRequest localizationCreationRequest,
            UserAuthentication currentAuth,
            @CurrentDepartment Department currentDepartment
    ) {
        securityManager.throwIfCannot(LOCALIZATION_EDIT, currentAuth, currentDepartment);
        // Translations are passed by position in the order cs, en, de, fr, sk, pl, bg, followed by
        // the current department, so the order must match the command's constructor.
        Localization localization = localizationCreator.create(new LocalizationCreateCommand(
                localizationCreationRequest.code(),
                localizationCreationRequest.department(),
                localizationCreationRequest.cs(),
                localizationCreationRequest.en(),
                localizationCreationRequest.de(),
                localizationCreationRequest.fr(),
                localizationCreationRequest.sk(),
                localizationCreationRequest.pl(),
                localizationCreationRequest.bg(),
                currentDepartment
        ));
        LocalizationResponse response = localizationToLocalizationResponseConverter.convert(localization);
        return FinishedSaveResponse.saved(response);
    }

    /**
     * The bare path and the code/department path are both handled here; as with create, the path
     * values are not read and the body supplies code and department.
     */
    @PostMapping({"", "{code:.*}/{depId}"})
    public ActionResponse editLocalization(
            @RequestBody @ValidFormObject LocalizationEditationRequest localizationEditationRequest,
            UserAuthentication currentAuth,
            @CurrentDepartment Department currentDepartment
    ) {
        securityManager.throwIfCannot(LOCALIZATION_EDIT, currentAuth, currentDepartment);
        // Unlike create, the seven texts first go through the translations mapper with the current
        // department, and its result is what the update command receives.
        Localization localization = localizationUpdater.update(new LocalizationUpdateCommand(
                        localizationEditationRequest.code(),
                        localizationEditationRequest.department(),
                        localizationTranslationsMapper.map(new TransaltionsMapCommand(
                                currentDepartment,
                                localizationEditationRequest.cs(),
                                localizationEditationRequest.en(),
                                localizationEditationRequest.de(),
                                localizationEditationRequest.fr(),
                                localizationEditationRequest.sk(),
                                localizationEditationRequest.pl(),
                                localizationEditationRequest.bg()
                        )),
                        currentDepartment
        ));
        LocalizationResponse response = localizationToLocalizationResponseConverter.convert(localization);
        return FinishedSaveResponse.saved(response);
    }

    /**
     * The pattern ".*" lets the code segment contain dots such as "circ.loan.title", which code
     * keys use.
     */
    @DeleteMapping("{code:.*}/{depId}")
    public void deleteLocalization(
            @PathVariable("code") String code,
            @PathVariable("depId") Integer depId,
            UserAuthentication currentAuth,
            @CurrentDepartment Department currentDepartment
    ) {
        securityManager.throwIfCannot(LOCALIZATION_EDIT, currentAuth, currentDepartment);
        // Deletion is keyed by the code and the numeric department id from the path; nothing is
        // returned to the client.
        localizationDeleter.delete(new LocalizationDeleteCommand(code, depId));
    }

    /**
     * Returns the text before the first literal dot ("[.]" escapes the regex wildcard): "a.b.c"
     * gives "a", and a code with no dot gives the whole code.
     */
    private String parseCodeCategory(String key) {
        return key.split("[.]")[0];
    }
}
