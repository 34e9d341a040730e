/*
 * Exposes a POST endpoint that runs the cover lookup for one record. It checks the
 * SERVICE_COMMAND_RUN permission in the current department first, then the enablement flag. It
 * then loads the record's obalkyknih item across every download state, including present and
 * missing data, and hands it to the service in the same request. After that it answers with a
 * finished message naming the record.
 */
package cz.sollania.portaro.ext.obalkyknih;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.licence.FeatureNotEnabledException;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.obalkyknih.db.Obalkyknih;
import cz.sollania.portaro.ext.obalkyknih.db.ObalkyknihConstants;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * API endpoint for running the ObalkyKnih cover downloader on a record.
 */
@RequestMapping("/api")
@ResponseBody
@RequiredArgsConstructor
public class ObalkyknihApiController extends GenericApiController {

    /**
     * Read on each request rather than once at construction.
     */
    @NonNull private final Provider<@NonNull Boolean> serviceEnabledProvider;
    @NonNull private final ObalkyknihService obalkyknihService;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Obalkyknih> obalkyknihSearchLoader;


    @PostMapping("/obalkyknih-service")
    public ActionResponse runObalkyknihService(
            @RequestParam("record") cz.sollania.portaro.record.Record record,
            @CurrentDepartment Department ctx,
            UserAuthentication currentAuth
    ) {
        // Permission is checked before the enablement flag, so a caller without the right gets a
        // security error whether or not the service is on.
        securityManager.throwIfCannot(SecurityActions.SERVICE_COMMAND_RUN, currentAuth, ctx, "obalkyknih-service");
        if (!serviceEnabledProvider.get()) throw new FeatureNotEnabledException("obalkyknih", Texts.ofNative("Service obalkyknih is not enabled!"));
        // The filters restrict the search to this record's id and allow every state from the state
        // codebook, with both present and missing data included, so the item is selected whatever
        // its download state.
        Obalkyknih item = obalkyknihSearchLoader.getOne(Obalkyknih.class, StaticParamsModifier.of(
                RecordConstants.SearchParams.RECORD, List.of(record.getId()),
                ObalkyknihConstants.SearchParams.DOWNLOAD_STATE, Obalkyknih.State.CODEBOOK.getAll(),
                ObalkyknihConstants.SearchParams.INCLUDE_PRESENT_DATA, true,
                ObalkyknihConstants.SearchParams.INCLUDE_MISSING_DATA, true
        ));
        // Processing runs synchronously, so the response below is sent only after the service call
        // returns.
        obalkyknihService.process(item);
        return new FinishedActionResponse(Texts.ofNative("Cover search finished for " + record));
    }

}
