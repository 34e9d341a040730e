/*
 * Component-less LinkDef variant; any two instances compare equal and carry no data.
 */
package cz.sollania.portaro.record.detail.link.def;

public record NoLinkDef() implements LinkDef {

}
