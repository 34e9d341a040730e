/*
 * Bundles what is read for one worker element id: personnel rows, work catalog links, salaries,
 * monthly attendances, typed addresses and contacts. Personnel data is a list because the worker
 * query can return several rows, current and past, for one element.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes;

import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.AdresaWithType;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.Kontakt;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.MonthAttendanceDto;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PersonDto;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.SalaryDto;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.WorkCatalogLinkDto;

import java.util.List;

public record SutinWorkerResponse(
    String elementId,
    List<PersonDto> employeeData,
    List<WorkCatalogLinkDto> workCatalogLinks,
    List<SalaryDto> salaries,
    List<MonthAttendanceDto> monthlyAttendances,
    List<AdresaWithType> addresses,
    List<Kontakt> contacts
) {}
