package cz.sollania.portaro.file;

import cz.sollania.portaro.id.IDdFile;

import lombok.NonNull;
import lombok.Value;

/**
 * Odkaz na soubor pouze jeho id (např. primární soubor záznamu), hlavička se nenačítá.
 */
@Value
public class StubFile implements IDdFile {

    @NonNull Long id;

}
