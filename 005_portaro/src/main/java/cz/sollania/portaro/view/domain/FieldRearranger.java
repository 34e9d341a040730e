package cz.sollania.portaro.view.domain;

import cz.sollania.portaro.record.detail.ViewableField;

import java.util.List;

/**
 * Přeřazuje pořadí polí z detailu záznamu, např. sdružením do skupin dle shodnosti v podpoli 8.
 */
public interface FieldRearranger {

    /**
     * Returns a new list; the input list is not reordered in place.
     */
    List<ViewableField> rearrangeFieldOrder(List<ViewableField> fieldList);
}
