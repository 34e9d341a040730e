package cz.sollania.portaro.file;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.search.SearchParamsConstants;

import java.util.List;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Parametry vyhledávání souborů.
 */
public class FileSearchParams implements SearchParamsConstants {

    /**
     * Soubory přímo v daných adresářích (bez podadresářů).
     */
    public static final JavatypedDatatypedProperty<List<Integer>> DIRECTORY = PropertyFactory.ofSearchProperty(
            "directory",
            Texts.ofMessageCoded("hledani.Directory"),
            cz.sollania.portaro.datatype.Datatype.listOf(FileConstants.Datatype.DIRECTORY),
            TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Integer.class))
    );

    /**
     * Soubory v daných adresářích včetně jejich podadresářů.
     */
    public static final JavatypedDatatypedProperty<List<Integer>> ROOT_DIRECTORY = PropertyFactory.ofSearchProperty(
            "rootDirectory",
            Texts.ofNative("Kořenový adresář"),
            cz.sollania.portaro.datatype.Datatype.listOf(FileConstants.Datatype.DIRECTORY),
            TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Integer.class))
    );

    /**
     * Soubory daných kategorií (id kategorie).
     */
    public static final JavatypedDatatypedProperty<List<Integer>> FILE_CATEGORY = PropertyFactory.ofSearchProperty(
            "fileCategory",
            Texts.ofNative("Kategorie souboru"),
            cz.sollania.portaro.datatype.Datatype.listOf(FileConstants.Datatype.FILE_CATEGORY),
            TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Integer.class))
    );

    /**
     * Soubory mimo dané kategorie (id kategorie).
     */
    public static final JavatypedDatatypedProperty<List<Integer>> FORBIDDEN_FILE_CATEGORY = PropertyFactory.ofSearchProperty(
            "forbiddenFileCategory",
            Texts.ofNative("Vyloučená kategorie souboru"),
            cz.sollania.portaro.datatype.Datatype.listOf(FileConstants.Datatype.FILE_CATEGORY),
            TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Integer.class))
    );

    /**
     * Soubory v daných stavech zpracování.
     */
    public static final JavatypedDatatypedProperty<List<FileProcessingState>> FILE_PROCESSING_STATE = PropertyFactory.ofSearchProperty(
            "fileProcessingState",
            Texts.ofNative("Stav zpracování"),
            cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.NUMBER),
            TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(FileProcessingState.class))
    );

    /**
     * Soubory s danými příponami názvu (bez tečky).
     */
    public static final JavatypedDatatypedProperty<List<String>> FILENAME_EXTENSION = PropertyFactory.ofSearchProperty(
            "filenameExtension",
            Texts.ofNative("Přípona"),
            cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.TEXT),
            TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(String.class))
    );

    /**
     * Soubory, jejichž název obsahuje daný text.
     */
    public static final JavatypedDatatypedProperty<String> FILENAME = PropertyFactory.ofSearchProperty(
            "filename",
            Texts.ofMessageCoded("hledani.Filename"),
            CoreConstants.Datatype.TEXT,
            TypeDescriptor.valueOf(String.class)
    );

    /**
     * Vyloučené soubory (id souboru).
     */
    public static final JavatypedDatatypedProperty<List<Long>> FORBIDDEN_FILE = PropertyFactory.ofSearchProperty(
            "forbiddenFile",
            Texts.ofNative("Vyloučený soubor"),
            cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.NUMBER),
            TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Long.class))
    );

    /**
     * Soubory velké alespoň tolik kB.
     */
    public static final JavatypedDatatypedProperty<Integer> MINIMAL_FILE_SIZE_KB = PropertyFactory.ofSearchProperty(
            "minimalFileSizeKb",
            Texts.ofMessageCoded("hledani.MinimalFileSizeKb"),
            CoreConstants.Datatype.NUMBER,
            TypeDescriptor.valueOf(Integer.class)
    );

}
