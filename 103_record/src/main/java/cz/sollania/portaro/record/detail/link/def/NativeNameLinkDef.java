/*
 * Component-less LinkDef variant; all its instances are equal, so only its type carries meaning.
 */
package cz.sollania.portaro.record.detail.link.def;

public record NativeNameLinkDef() implements LinkDef {

}
