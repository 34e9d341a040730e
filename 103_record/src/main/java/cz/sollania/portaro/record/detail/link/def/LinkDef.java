/*
 * Sealed marker with no methods, so a link definition's kind is known only by which of the eight
 * permitted records it is.
 */
package cz.sollania.portaro.record.detail.link.def;

public sealed interface LinkDef permits FormulaDef, NativeNameLinkDef, NoLinkDef,
        SiblingRefholderToCustomEntrySubfieldLinkDef, SelfRecordDef, SimpleEntryCustomSubfieldLinkDef,
        SpecificFieldLinkDef, SpecificFieldOriginDef {

}
