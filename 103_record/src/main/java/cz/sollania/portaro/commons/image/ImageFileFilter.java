package cz.sollania.portaro.commons.image;

import cz.sollania.portaro.commons.file.FileUtils;

import java.io.File;
import java.io.FileFilter;

/**
 * Propustí soubory s příponou obrázku (bez ohledu na velikost písmen).
 */
public class ImageFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.isFile() && FileUtils.hasOneOfExtensions(file.getName(), FileUtils.IMAGE_FILE_EXTENSIONS);
    }

}
