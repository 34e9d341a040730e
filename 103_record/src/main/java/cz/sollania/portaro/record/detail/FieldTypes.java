/*
 * Fixed catalogue of built-in field definitions that the rest of the record code can refer to
 * without loading any configuration. The first block holds the indicator codes, the display names
 * and shared empty or default Optional values. The rest follows one pattern: a code string, a
 * FieldTypeId built from it, and usually a PrefabFieldType that describes the whole field.
 * Top-level ids come from FieldTypeId.top, while the two table-of-contents subfield ids are
 * derived from the TOC id with sub. Because every member of an interface is implicitly public
 * static final, all of these values are constants that are created once when the interface is
 * initialised.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.format.ValueFormat;
import cz.sollania.portaro.record.detail.link.def.NoLinkDef;
import cz.sollania.portaro.record.detail.source.FieldSource;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Optional;
import java.util.Set;

/**
 * Standardní pevně dané typy polí.
 */
public interface FieldTypes {

    /**
     * The indicator codes are compile-time String constants, which lets Indicator.getText use them
     * directly as switch case labels; if they were computed at run time, that switch would no
     * longer compile.
     */
    String IND_1_FIELD_CODE = "ind1";
    String IND_2_FIELD_CODE = "ind2";
    /**
     * Set.of returns an immutable set, so callers can test membership but cannot add or remove
     * codes.
     */
    Set<String> INDICATORS_FIELD_CODES = Set.of(IND_1_FIELD_CODE, IND_2_FIELD_CODE);
    String REFHOLDER_FIELD_CODE = "main";
    String REFHOLDER_NATIVE_NAME = "Záznam";
    String DEFAULT_NATIVE_NAME = "Unnamed field";
    /**
     * These Optional.empty and Optional.of values are shared instances that mean "absent" or
     * "plain text" wherever a field definition needs one, so callers don't build new Optionals
     * each time.
     */
    Optional<Formula<?>> EMPTY_FORMULA = Optional.empty();
    Optional<ScalarDatatype> TEXT_DATATYPE = Optional.of(CoreConstants.Datatype.TEXT);
    Optional<ScalarDatatype> NO_DATATYPE = Optional.empty();
    Optional<ValueFormat> NO_FORMAT = Optional.empty();
    Optional<Fond> NO_LINK_FOND = Optional.empty();
    Optional<Codebook<? extends LabeledIdentified<?>, ?>> NO_CODEBOOK = Optional.empty();
    /**
     * Unlike the Optional constants above, this one is a plain null, so any code that reads it
     * must check for null itself.
     */
    String NO_PIC = null;

    /**
     * This block defines only a code and an id, with no PrefabFieldType, so the field's full
     * definition has to come from somewhere other than this interface.
     */
    public static final String FIELD_001_FIELD_CODE = "d1";
    public static final FieldTypeId FIELD_001_FIELD_TYPE_ID = FieldTypeId.top(FIELD_001_FIELD_CODE);

    /**
     * The explicit public static final modifiers in this block and the blocks below change
     * nothing, because interface fields carry those modifiers implicitly.
     */
    public static final String AUTHORITY_LEADER_FIELD_CODE = "aleader";
    public static final FieldTypeId AUTHORITY_LEADER_FIELD_TYPE_ID = FieldTypeId.top(AUTHORITY_LEADER_FIELD_CODE);
    /**
     * The authority leader differs from most prefab types here in two ways: it exports to a field
     * with its own id through FieldExportSetting.toField, and it uses
     * FdefGeneration.GENERATED_PHYSICAL instead of BOUND.
     */
    public static final PrefabFieldType AUTHORITY_LEADER_PREFAB_FIELD_TYPE = new PrefabFieldType(
            AUTHORITY_LEADER_FIELD_TYPE_ID,
            "Leader",
            false,
            false,
            true,
            new NoLinkDef(),
            FieldSource.common(),
            TransferType.OVERWRITE,
            PrefabFieldType.NO_LINK_ROOT_FOND,
            PrefabFieldType.NO_PHRASE_GROUP,
            FieldExportSetting.toField(AUTHORITY_LEADER_FIELD_TYPE_ID),
            "TEXT",
            PrefabFieldType.NO_BINDING,
            PrefabFieldType.NO_FORMAT,
            FdefGeneration.GENERATED_PHYSICAL
    );

    public static final String DOCUMENT_LEADER_FIELD_CODE = "dleader";
    public static final FieldTypeId DOCUMENT_LEADER_FIELD_TYPE_ID = FieldTypeId.top(DOCUMENT_LEADER_FIELD_CODE);
    /**
     * This definition matches the authority leader argument for argument except for the id, so a
     * change meant for both leaders has to be made in both places.
     */
    public static final PrefabFieldType DOCUMENT_LEADER_PREFAB_FIELD_TYPE = new PrefabFieldType(
            DOCUMENT_LEADER_FIELD_TYPE_ID,
            "Leader",
            false,
            false,
            true,
            new NoLinkDef(),
            FieldSource.common(),
            TransferType.OVERWRITE,
            PrefabFieldType.NO_LINK_ROOT_FOND,
            PrefabFieldType.NO_PHRASE_GROUP,
            FieldExportSetting.toField(DOCUMENT_LEADER_FIELD_TYPE_ID),
            "TEXT",
            PrefabFieldType.NO_BINDING,
            PrefabFieldType.NO_FORMAT,
            FdefGeneration.GENERATED_PHYSICAL
    );

    public static final String NATIVE_NAME_FIELD_CODE = "nativeName";
    public static final FieldTypeId NATIVE_NAME_FIELD_TYPE_ID = FieldTypeId.top(NATIVE_NAME_FIELD_CODE);
    /**
     * Like the fond type below, this takes its value from FieldSource.fond() and has export
     * disabled. Its datatype name comes from CoreConstants.Datatype.TEXT.getName(), while several
     * other entries pass the literal "TEXT".
     */
    public static final PrefabFieldType NATIVE_NAME_PREFAB_FIELD_TYPE = new PrefabFieldType(
            NATIVE_NAME_FIELD_TYPE_ID,
            "Název",
            false,
            false,
            true,
            new NoLinkDef(),
            FieldSource.fond(),
            TransferType.OVERWRITE,
            PrefabFieldType.NO_LINK_ROOT_FOND,
            PrefabFieldType.NO_PHRASE_GROUP,
            FieldExportSetting.disabled(),
            CoreConstants.Datatype.TEXT.getName(),
            PrefabFieldType.NO_BINDING,
            PrefabFieldType.NO_FORMAT,
            FdefGeneration.BOUND
    );

    public static final String FOND_FIELD_CODE = "fond";
    public static final FieldTypeId FOND_FIELD_TYPE_ID = FieldTypeId.top(FOND_FIELD_CODE);
    /**
     * This is the only entry whose datatype name comes from RecordConstants, using the
     * record-specific FOND datatype rather than a core datatype.
     */
    public static final PrefabFieldType FOND_PREFAB_FIELD_TYPE = new PrefabFieldType(
            FOND_FIELD_TYPE_ID,
            "Typ",
            false,
            false,
            true,
            new NoLinkDef(),
            FieldSource.fond(),
            TransferType.OVERWRITE,
            PrefabFieldType.NO_LINK_ROOT_FOND,
            PrefabFieldType.NO_PHRASE_GROUP,
            FieldExportSetting.disabled(),
            RecordConstants.Datatype.FOND.getName(),
            PrefabFieldType.NO_BINDING,
            PrefabFieldType.NO_FORMAT,
            FdefGeneration.BOUND
    );

    public static final String RECORD_ID_FIELD_CODE = "rid";
    public static final FieldTypeId RECORD_ID_FIELD_TYPE_ID = FieldTypeId.top(RECORD_ID_FIELD_CODE);
    /**
     * The record id and the two kinded-id types below are identical apart from id and label:
     * common source, export disabled, "TEXT" datatype and BOUND generation.
     */
    public static final PrefabFieldType RECORD_ID_PREFAB_FIELD_TYPE = new PrefabFieldType(
            RECORD_ID_FIELD_TYPE_ID,
            "Record ID",
            false,
            false,
            true,
            new NoLinkDef(),
            FieldSource.common(),
            TransferType.OVERWRITE,
            PrefabFieldType.NO_LINK_ROOT_FOND,
            PrefabFieldType.NO_PHRASE_GROUP,
            FieldExportSetting.disabled(),
            "TEXT",
            PrefabFieldType.NO_BINDING,
            PrefabFieldType.NO_FORMAT,
            FdefGeneration.BOUND
    );

    public static final String DOCUMENT_KINDED_ID_FIELD_CODE = "dkid";
    public static final FieldTypeId DOCUMENT_KINDED_ID_FIELD_TYPE_ID = FieldTypeId.top(DOCUMENT_KINDED_ID_FIELD_CODE);
    public static final PrefabFieldType DOCUMENT_KINDED_ID_PREFAB_FIELD_TYPE = new PrefabFieldType(
            DOCUMENT_KINDED_ID_FIELD_TYPE_ID,
            "Document kinded ID",
            false,
            false,
            true,
            new NoLinkDef(),
            FieldSource.common(),
            TransferType.OVERWRITE,
            PrefabFieldType.NO_LINK_ROOT_FOND,
            PrefabFieldType.NO_PHRASE_GROUP,
            FieldExportSetting.disabled(),
            "TEXT",
            PrefabFieldType.NO_BINDING,
            PrefabFieldType.NO_FORMAT,
            FdefGeneration.BOUND
    );

    public static final String AUTHORITY_KINDED_ID_FIELD_CODE = "akid";
    public static final FieldTypeId AUTHORITY_KINDED_ID_FIELD_TYPE_ID = FieldTypeId.top(AUTHORITY_KINDED_ID_FIELD_CODE);
    public static final PrefabFieldType AUTHORITY_KINDED_ID_PREFAB_FIELD_TYPE = new PrefabFieldType(
            AUTHORITY_KINDED_ID_FIELD_TYPE_ID,
            "Authority kinded ID",
            false,
            false,
            true,
            new NoLinkDef(),
            FieldSource.common(),
            TransferType.OVERWRITE,
            PrefabFieldType.NO_LINK_ROOT_FOND,
            PrefabFieldType.NO_PHRASE_GROUP,
            FieldExportSetting.disabled(),
            "TEXT",
            PrefabFieldType.NO_BINDING,
            PrefabFieldType.NO_FORMAT,
            FdefGeneration.BOUND
    );

    public static final String USER_FIELD_CODE = "user";
    public static final FieldTypeId USER_FIELD_TYPE_ID = FieldTypeId.top(USER_FIELD_CODE);
    /**
     * This is the only entry whose FieldSource is a named binding. It reuses the field code "user"
     * as the binding name and takes its datatype name from CoreConstants.Datatype.USER.
     */
    public static final PrefabFieldType USER_PREFAB_FIELD_TYPE = new PrefabFieldType(
            USER_FIELD_TYPE_ID,
            "User",
            false,
            false,
            true,
            new NoLinkDef(),
            FieldSource.binding(USER_FIELD_CODE),
            TransferType.OVERWRITE,
            PrefabFieldType.NO_LINK_ROOT_FOND,
            PrefabFieldType.NO_PHRASE_GROUP,
            FieldExportSetting.disabled(),
            CoreConstants.Datatype.USER.getName(),
            PrefabFieldType.NO_BINDING,
            PrefabFieldType.NO_FORMAT,
            FdefGeneration.BOUND
    );

    public static final String TOC_FIELD_CODE = "toc";
    public static final FieldTypeId TOC_FIELD_TYPE_ID = FieldTypeId.top(TOC_FIELD_CODE);
    /**
     * The table-of-contents parent has no datatype of its own (NO_DATATYPE), while both of its
     * subfields declare "TEXT". The parent and both subfields use
     * FdefGeneration.GENERATED_NOPERSIST.
     */
    public static final PrefabFieldType TOC_PREFAB_FIELD_TYPE = new PrefabFieldType(
            TOC_FIELD_TYPE_ID,
            "TOC",
            false,
            false,
            true,
            new NoLinkDef(),
            FieldSource.common(),
            TransferType.OVERWRITE,
            PrefabFieldType.NO_LINK_ROOT_FOND,
            PrefabFieldType.NO_PHRASE_GROUP,
            FieldExportSetting.disabled(),
            PrefabFieldType.NO_DATATYPE,
            PrefabFieldType.NO_BINDING,
            PrefabFieldType.NO_FORMAT,
            FdefGeneration.GENERATED_NOPERSIST
    );

    public static final String TOC_URL_FIELD_CODE = "url";
    /**
     * The id is derived with TOC_FIELD_TYPE_ID.sub, so this subfield's identity depends on the
     * parent id defined above. The parent constant must stay declared first, because interface
     * constants are initialised in textual order.
     */
    public static final FieldTypeId TOC_URL_FIELD_TYPE_ID = TOC_FIELD_TYPE_ID.sub(TOC_URL_FIELD_CODE);
    public static final PrefabFieldType TOC_URL_PREFAB_FIELD_TYPE = new PrefabFieldType(
            TOC_URL_FIELD_TYPE_ID,
            "URL",
            false,
            false,
            true,
            new NoLinkDef(),
            FieldSource.common(),
            TransferType.OVERWRITE,
            PrefabFieldType.NO_LINK_ROOT_FOND,
            PrefabFieldType.NO_PHRASE_GROUP,
            FieldExportSetting.disabled(),
            "TEXT",
            PrefabFieldType.NO_BINDING,
            PrefabFieldType.NO_FORMAT,
            FdefGeneration.GENERATED_NOPERSIST
    );

    public static final String TOC_CONTENT_FIELD_CODE = "content";
    public static final FieldTypeId TOC_CONTENT_FIELD_TYPE_ID = TOC_FIELD_TYPE_ID.sub(TOC_CONTENT_FIELD_CODE);
    /**
     * Despite its name, this constant holds the definition for the "content" subfield id,
     * TOC_CONTENT_FIELD_TYPE_ID.
     */
    public static final PrefabFieldType TOC_VALUE_PREFAB_FIELD_TYPE = new PrefabFieldType(
            TOC_CONTENT_FIELD_TYPE_ID,
            "Obsah",
            false,
            false,
            true,
            new NoLinkDef(),
            FieldSource.common(),
            TransferType.OVERWRITE,
            PrefabFieldType.NO_LINK_ROOT_FOND,
            PrefabFieldType.NO_PHRASE_GROUP,
            FieldExportSetting.disabled(),
            "TEXT",
            PrefabFieldType.NO_BINDING,
            PrefabFieldType.NO_FORMAT,
            FdefGeneration.GENERATED_NOPERSIST
    );

}
