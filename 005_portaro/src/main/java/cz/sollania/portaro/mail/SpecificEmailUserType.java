/*
 * Kinds of resolved mail participant, one per SpecificEmailParticipant factory.
 */
package cz.sollania.portaro.mail;

public enum SpecificEmailUserType {
    INTERNAL,
    EXTERNAL
}
