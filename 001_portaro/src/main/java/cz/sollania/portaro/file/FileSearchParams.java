package cz.sollania.portaro.file;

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

}
