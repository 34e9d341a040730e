package cz.sollania.portaro.sip2.server.impl;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;

/**
 * Handler jednotne zpracovávající SIP2 operaci v manažovací a terminálové organizaci
 */
public interface DepartmentedSip2Handler<REQ, RES> {

    /**
     * Zpracuje požadavek a odpověd' v manažovací a terminálové organizaci a uživatelí
     *
     * @param request požadavek
     * @param response odpověd'
     * @param ctx manažovací organizace
     * @param terminalDepartment terminálová organizace, která se vybírá na základe požadavku klienta
     * @param currentAuth autentifikační objekt, pod kterým se operace provádí
     */
    void handle(@NonNull REQ request, @NonNull RES response, @NonNull Department ctx, @NonNull Department terminalDepartment, @NonNull UserAuthentication currentAuth);

}
