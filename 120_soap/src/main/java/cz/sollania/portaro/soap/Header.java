package cz.sollania.portaro.soap;

/**
 * Empty SOAP header.
 */
public record Header() {}
