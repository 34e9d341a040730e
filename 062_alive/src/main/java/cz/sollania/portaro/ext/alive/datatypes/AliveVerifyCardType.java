/*
 * Card kinds that a verify response may report in its nullable cardType field.
 */
package cz.sollania.portaro.ext.alive.datatypes;

public enum AliveVerifyCardType {
    ISIC,
    ISIC_SCHOLAR,
    ITIC,
    IYTC,
    ALIVE,
}
