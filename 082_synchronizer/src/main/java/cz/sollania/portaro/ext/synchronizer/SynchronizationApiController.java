/*
 * Exposes HTTP endpoints under /api/sync that start foreign-system synchronization. They run a
 * named bulk synchronizer, sync one user by identifier, or only fetch a user's foreign data
 * without saving it. Each endpoint first checks the FOREIGN_SYSTEM_SYNCHRONIZATION_RUN permission
 * for the current department and stops there if the check throws. The three collaborators are
 * injected through the constructor, which SynchronizationConfig calls directly.
 */
package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.synchronizer.fetch.FinishedSingleSubjectFetchResponse;
import cz.sollania.portaro.ext.synchronizer.fetch.ItemFetchResultResponse;
import cz.sollania.portaro.ext.synchronizer.result.ItemSyncResult;
import cz.sollania.portaro.ext.synchronizer.single.ConcreteUserSyncCommand;
import cz.sollania.portaro.ext.synchronizer.single.ForeignSystemSingleUserLoader;
import cz.sollania.portaro.ext.synchronizer.single.ForeignSystemUserSynchronizer;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * There is no component annotation here, so the controller exists only as the bean that
 * SynchronizationConfig declares.
 */
@Slf4j
@RequestMapping("/api/sync")
@ResponseBody
@RequiredArgsConstructor
public class SynchronizationApiController extends GenericApiController {

    /**
     * This registry maps a system name from the URL to its bulk synchronizer.
     */
    @NonNull
    private final ForeignSystemSynchronizerRegistry<LabeledIdentified<?>> foreignSystemSynchronizerRegistry;
    @NonNull
    private final ForeignSystemUserSynchronizer<? extends LabeledIdentified<?>> foreignSystemUserSynchronizer;
    @NonNull
    private final ForeignSystemSingleUserLoader foreignSystemSingleUserLoader;

    @PostMapping("/{system}")
    public ActionResponse sync(@PathVariable("system") String system,
                               @CurrentDepartment Department currentDepartment,
                               UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.FOREIGN_SYSTEM_SYNCHRONIZATION_RUN, currentAuth, currentDepartment);
        // The department and authentication are used only for the permission check, because
        // synchronizeAll receives neither.
        var synchronizer = foreignSystemSynchronizerRegistry.getSystemSynchronizerByName(system);
        var result = synchronizer.synchronizeAll();
        // The reply is the localized "commons.Synchronized" message followed, after a space, by
        // the result's toString output.
        return new FinishedActionResponse(MultiText.ofTexts(
                        Texts.ofMessageCoded("commons.Synchronized"),
                        Texts.ofNative(result.toString()))
                .withSpaceDelimiter());
    }

    @PostMapping("/user")
    public ActionResponse syncUser(@RequestBody @ValidFormObject ConcreteUserSyncRequest request,
                                   @CurrentDepartment Department currentDepartment,
                                   UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.FOREIGN_SYSTEM_SYNCHRONIZATION_RUN, currentAuth, currentDepartment);
        // The synchronizer receives the caller's authentication but not the current department.
        var command = new ConcreteUserSyncCommand(request.getIdentifier(), false, true);
        var result = foreignSystemUserSynchronizer.synchronizeUser(command, currentAuth);
        // The summary lists the distinct outcome names in their order of first appearance. For
        // example, items CREATED, UPDATED and CREATED give "CREATED,UPDATED". The full list of
        // items is also returned, one response for each result.
        return new FinishedSingleSubjectSyncResponse(
                Texts.ofNative("User sync with identifier %s: %s".formatted(
                        request.getIdentifier(),
                        result.items().stream()
                                .map(ItemSyncResult::way)
                                .map(Enum::name)
                                .distinct()
                                .collect(Collectors.joining(",")))),
                ListUtil.convert(result.items(), ItemSyncResultResponse::fromResult));
    }

    /**
     * Reads the user's data from the foreign systems and saves nothing, so the caller can preview
     * what a sync would bring.
     */
    @PostMapping("/user/fetch")
    public ActionResponse fetchUser(@RequestBody @ValidFormObject ConcreteUserSyncRequest request,
                                    @CurrentDepartment Department currentDepartment,
                                    UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.FOREIGN_SYSTEM_SYNCHRONIZATION_RUN, currentAuth, currentDepartment);
        var foreignUser = foreignSystemSingleUserLoader.getForeignUserFromServer(request.getIdentifier(), currentDepartment);
        return new FinishedSingleSubjectFetchResponse(
                Texts.ofNative("User sync with identifier %s".formatted(
                        request.getIdentifier())),
                foreignUser.stream().map(ItemFetchResultResponse::new).toList());
    }
}
