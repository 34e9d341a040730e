package cz.sollania.portaro.commons.image;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Změna velikosti obrázku se zachováním poměru stran.
 */
public interface ImageResizer {

    /**
     * Obrázek zmenšený (nebo zvětšený) na danou šířku nebo výšku; chybějící rozměr se dopočítá z
     * poměru stran. Je-li dán jen jeden rozměr, druhý musí být null; jsou-li dány oba, obrázek se
     * vejde do obou.
     */
    ImageData resize(@NonNull ImageData image, @Nullable Integer width, @Nullable Integer height);

}
