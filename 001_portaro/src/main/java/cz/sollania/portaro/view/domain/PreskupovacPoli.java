package cz.sollania.portaro.view.domain;

import cz.sollania.portaro.record.detail.ViewableField;

import java.util.List;

public interface PreskupovacPoli {
    /**
     * Prehazuje poradi zobrazeni poli
     * @param seznamPoli prvotni neusporadane pole
     * @return vysledne prehazene pole poli
     */
    List<ViewableField> prehazejPoradiPoli(List<ViewableField> seznamPoli);
}
