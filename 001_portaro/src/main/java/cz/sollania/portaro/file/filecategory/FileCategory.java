package cz.sollania.portaro.file.filecategory;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Kategorie souboru (obálka, obsah...).
 */
@Value
public class FileCategory implements LabeledIdentified<Integer> {

    /**
     * Kategorie, jejichž soubory se u záznamu nabízí ke stažení/zobrazení (ne obálky ani identifikační doklady).
     */
    public static final List<FileCategorySystemType> DOWNLOAD_LINK_FILE_CATEGORY_SYSTEM_TYPES = List.of(FileCategorySystemType.TOC);

    @NonNull Integer id;

    @NonNull String name;

    @Nullable FileCategorySystemType systemType;

    /**
     * Kategorie je povolena (lze ji zvolit v editaci).
     */
    boolean enabled;

    @Override
    public Text getText() {
        return Texts.ofNative(name);
    }

}
