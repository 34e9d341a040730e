package cz.sollania.portaro.setting;

import java.util.List;

import lombok.NonNull;

/**
 * Loads items of given ini sections.
 */
public interface AllBySectionsLoader<E> {

    List<E> getAllBySections(@NonNull List<String> sections);
}
