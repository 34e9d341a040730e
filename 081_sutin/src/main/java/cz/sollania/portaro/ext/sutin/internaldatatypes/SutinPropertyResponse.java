/*
 * Groups the data read for one property element: its catalog row, its dated status records and its
 * work catalog links.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes;

import cz.sollania.portaro.ext.sutin.internaldatatypes.property.Majetek;
import cz.sollania.portaro.ext.sutin.internaldatatypes.property.MajetekZaznam;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.WorkCatalogLinkDto;

import java.util.List;

public record SutinPropertyResponse(
    Majetek propertyData,
    List<MajetekZaznam> propertyRecords,
    List<WorkCatalogLinkDto> workCatalogLinks
    ) {}
