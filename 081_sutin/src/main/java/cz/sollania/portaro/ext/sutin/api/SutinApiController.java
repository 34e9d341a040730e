/*
 * Exposes three POST endpoints under /api/sutin that start work against the Sutin integration for
 * the current department: company synchronization, property synchronization, and linking a company
 * to a department. Each handler first checks the caller's FOREIGN_SYSTEM_SYNCHRONIZATION_RUN
 * permission for the department through the inherited securityManager. It then hands its work to
 * SideThreadAuthenticationIsolator.doAuthenticated as a callback. The handlers share only the
 * injected services, and each returns the same "commons.Synchronized" message after
 * doAuthenticated has returned.
 */
package cz.sollania.portaro.ext.sutin.api;

import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sutin.CompanyDepartmentLinker;
import cz.sollania.portaro.ext.sutin.LinkCompanyToDepartmentRequest;
import cz.sollania.portaro.ext.sutin.SutinCompanyLoaderAndSaver;
import cz.sollania.portaro.ext.sutin.SutinPropertyLoaderAndSaver;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/sutin")
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@ResponseBody
@Slf4j
public class SutinApiController extends GenericApiController {

    /**
     * Lombok makes these fields private and final and fills them through the generated
     * constructor, so every collaborator must be available when the controller is created.
     */
    @NonNull SutinCompanyLoaderAndSaver sutinCompanyLoaderAndSaver;
    @NonNull SutinPropertyLoaderAndSaver sutinPropertyLoaderAndSaver;
    @NonNull CompanyDepartmentLinker companyDepartmentLinker;
    @NonNull SideThreadAuthenticationIsolator authIsolator;

    @PostMapping(path = "/companies/run-synchronization")
    public ActionResponse syncCompanies(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // The permission check comes before any call into the isolator, so no synchronization work
        // is started for a caller without the right.
        securityManager.throwIfCannot(SecurityActions.FOREIGN_SYSTEM_SYNCHRONIZATION_RUN, currentAuth, ctx);
        // The callback receives an authentication from the isolator, and that one, not
        // currentAuth, is what the company synchronizer gets.
        authIsolator.doAuthenticated(ctx, userAuthentication -> {
            sutinCompanyLoaderAndSaver.syncCompaniesWithSutin(ctx, userAuthentication);
        });
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.Synchronized"));
    }

    @PostMapping(path = "/property/run-synchronization")
    public ActionResponse syncProperty(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.FOREIGN_SYSTEM_SYNCHRONIZATION_RUN, currentAuth, ctx);
        authIsolator.doAuthenticated(ctx, userAuthentication -> {
            // As with companies, the property synchronizer gets the isolator-supplied
            // authentication together with the department.
            sutinPropertyLoaderAndSaver.syncPropertyWithSutin(ctx, userAuthentication);
        });
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.Synchronized"));
    }

    @PostMapping(path = "/link-company")
    public ActionResponse linkCompanyToDepartment(@RequestBody @ValidFormObject LinkCompanyToDepartmentRequest request,
                                                  @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(SecurityActions.FOREIGN_SYSTEM_SYNCHRONIZATION_RUN, currentAuth, ctx);
        authIsolator.doAuthenticated(ctx, authentication -> {
            // The validated request body is turned into a link command only inside the callback,
            // so the conversion runs under the isolator's authentication.
            companyDepartmentLinker.link(request.toCommand());
        });
        return new FinishedActionResponse(Texts.ofMessageCoded("commons.Synchronized"));
    }
}
