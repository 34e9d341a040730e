package cz.sollania.portaro.ext.report.server.datatypes;

/**
 * One offered choice of a print parameter as sent by the report server. No caller reads its
 * contents, so it holds none (unknown JSON keys are ignored by the report server mapper).
 */
public class ParameterChoicesServerResponse {
}
