/*
 * Exposes the settings REST API under /api/settings. It lists sections, reads setting chains by
 * section, by id or by text query, and saves or deletes custom settings. Every endpoint except the
 * section list first checks SETTINGS_EDIT for the caller in the current department. Writes go
 * through the custom setting loader, saver and deleter. Each write answers with the setting's
 * chain reloaded through the viewable setting loader, so the client sees the value as resolved
 * after the change.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingEditationRequest;
import cz.sollania.portaro.setting.CustomSettingEntity;
import cz.sollania.portaro.setting.CustomSettingId;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.SettingTypeId;
import cz.sollania.portaro.setting.view.ViewableSettingChain;
import cz.sollania.portaro.setting.view.ViewableSettingLoader;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import static cz.sollania.portaro.user.sec.SecurityActions.SETTINGS_EDIT;

@RequiredArgsConstructor
@RequestMapping("/api/settings")
@ResponseBody
public class SettingApiController extends GenericApiController {

    /**
     * Supplies the section names; both the section list and the full load behind the query
     * endpoint read from it.
     */
    @NonNull
    private final AllValuesProvider<String> settingSectionLoader;
    @NonNull
    private final ViewableSettingLoader viewableSettingLoader;
    @NonNull
    private final Saver<CustomSetting<String>, CustomSettingEntity> customSettingSaver;
    @NonNull
    private final Deleter<CustomSetting<String>> customSettingDeleter;
    @NonNull
    private final CustomSettingLoader customSettingLoader;

    @GetMapping("sections")
    public List<LabeledId<String>> getAllSettingSections() {
        // Turns each section name into a LabeledId whose label is the name itself as native text.
        return ListUtil.convert(
                settingSectionLoader.getAll(),
                LabeledId::createWithIdAsNativeText
        );
    }

    @GetMapping(params = "section")
    public List<ViewableSettingChain> getSettingsBySection(
            @RequestParam("section") String section,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth
    ) {
        securityManager.throwIfCannot(SETTINGS_EDIT, currentAuth, currentDepartment);
        return viewableSettingLoader.getAllBySection(section, currentDepartment);
    }

    /**
     * Each requested id is loaded separately through SettingTypeId.byIdString, so the result keeps
     * the request order and a repeated id gives a repeated entry.
     */
    @GetMapping(params = "setting")
    public List<ViewableSettingChain> getSettingsByIds(
            @RequestParam(value = "setting", defaultValue = "") List<String> setting,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth
    ) {
        securityManager.throwIfCannot(SETTINGS_EDIT, currentAuth, currentDepartment);
        return setting.stream()
                .map(settingId -> viewableSettingLoader.getByTypeId(SettingTypeId.byIdString(settingId), currentDepartment))
                .toList();
    }

    /**
     * Both parameters are optional and are combined with AND; with neither, the predicate stays x
     * -> true and every setting of every section is returned. Example: section=A and q=ab keep
     * only entries whose section equals A exactly and whose uppercased name, section or id
     * contains the normalized AB.
     */
    @GetMapping("query")
    public List<ViewableSettingChain> query(
            @RequestParam("q") Optional<String> q,
            @RequestParam("section") Optional<String> section,
            UserAuthentication currentAuth,
            @CurrentDepartment Department currentDepartment
    ) {
        securityManager.throwIfCannot(SETTINGS_EDIT, currentAuth, currentDepartment);
        Predicate<ViewableSettingChain> filter = x -> true;
        if (section.isPresent()) {
            filter = filter.and(
                    entry -> entry.getSection().equals(section.get())
            );
        }
        if (q.isPresent()) {
            filter = filter.and(
                    entry -> {
                        // The query is uppercased and passed through StringUtil.flatString, while
                        // the entry fields below are only uppercased before the contains check.
                        String normalizedQuery = StringUtil.flatString(q.get().toUpperCase());
                        return entry.getName().toUpperCase().contains(normalizedQuery)
                                || entry.getSection().toUpperCase().contains(normalizedQuery)
                                || entry.getId().toUpperCase().contains(normalizedQuery);
                    }
            );
        }
        return filterSettings(filter, currentDepartment);
    }

    /**
     * The .* pattern lets the id include dots. The literal paths sections and query still take
     * precedence, because Spring prefers the more specific mapping.
     */
    @GetMapping("{typeId:.*}")
    public ViewableSettingChain getSetting(@PathVariable("typeId") String idString,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth
    ) {
        securityManager.throwIfCannot(SETTINGS_EDIT, currentAuth, currentDepartment);
        return viewableSettingLoader.getByTypeId(SettingTypeId.byIdString(idString), currentDepartment);
    }

    @DeleteMapping("{id:.*}")
    public ActionResponse deleteCustomSetting(
            @PathVariable("id") String idString,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth
    ) {
        securityManager.throwIfCannot(SETTINGS_EDIT, currentAuth, currentDepartment);
        // The id string carries fond and department as well as the type, so the lookup targets one
        // exact custom setting.
        CustomSettingId id = CustomSettingId.byIdStringWithFondAndDepartment(idString);
        // A missing custom setting is not an error: nothing is deleted and the response below is
        // still built.
        customSettingLoader.findByCompleteId(id).ifPresent(customSettingDeleter::delete);
        // Answers with the chain for the type as now resolved in the current department, which
        // after a deletion shows whatever value remains.
        return FinishedSaveResponse.deleted(viewableSettingLoader.getByTypeId(id.typeId(), currentDepartment));
    }

    @PostMapping
    public ActionResponse saveSetting(
            @RequestBody CustomSettingEditationRequest<String> customSettingEditationRequest,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth
    ) {
        securityManager.throwIfCannot(SETTINGS_EDIT, currentAuth, currentDepartment);
        // Loading first, or creating an empty setting when none exists, supplies the uuid, so
        // saving an existing setting keeps its uuid and replaces only its value and note.
        CustomSetting<String> loadedCustomSetting = customSettingLoader.getByCompleteIdOrCreateEmpty(customSettingEditationRequest.getCustomSettingId());
        var updatedCustomSetting = new CustomSetting<String>(
                customSettingEditationRequest.getCustomSettingId(),
                customSettingEditationRequest.value(),
                customSettingEditationRequest.note(),
                loadedCustomSetting.getUuid()
        );
        customSettingSaver.save(updatedCustomSetting);
        // Reloads the chain by type id so that the response shows the effective value after the
        // save.
        return FinishedSaveResponse.saved(viewableSettingLoader.getByTypeId(customSettingEditationRequest.getCustomSettingId().typeId(), currentDepartment));
    }

    /**
     * Loads all settings of all known sections for the department and filters them in memory, so
     * each query reads the full set.
     */
    private List<ViewableSettingChain> filterSettings(Predicate<ViewableSettingChain> filter, Department currentDepartment) {
        return viewableSettingLoader.getAllBySections(settingSectionLoader.getAll(), currentDepartment).stream()
                .filter(filter)
                .toList();
    }
}
