package cz.sollania.portaro.loan.availability.capability;

/**
 * Schopnost pro prezenční výpůjčku (ke studiu v knihovně).
 */
public interface ForVisitation {
}
