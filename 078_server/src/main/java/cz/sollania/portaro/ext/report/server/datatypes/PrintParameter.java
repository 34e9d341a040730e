package cz.sollania.portaro.ext.report.server.datatypes;

import lombok.Value;

/**
 * One input parameter of a report template, as the loader hands it to the API and the form creator.
 */
@Value
public class PrintParameter {

    String id;

    String internalName;

    String name;

    String sourceType;
}
