package cz.sollania.portaro.view.domain;

import cz.sollania.portaro.record.detail.ViewableField;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Groups fields by the raw value of their first subfield "8" and orders each group by field code.
 */
public class PreskupovacPoliPodlePodpole8 implements PreskupovacPoli{

    @Override
    public List<ViewableField> prehazejPoradiPoli(List<ViewableField> seznamPoli) {
        List<List<ViewableField>> seznamSkupinPoli = new ArrayList<>();
        for (ViewableField dp : seznamPoli){
            pridejDoSpravneSkupiny(seznamSkupinPoli, dp);
        }
        List<ViewableField> reorderedFields = new ArrayList<>();
        for (List<ViewableField> skupinaPoli : seznamSkupinPoli){
            // A field alone in its group is kept whatever its code; fields in larger groups
            // survive only with one of the listed codes, others are dropped.
            if (skupinaPoli.size() == 1){
                reorderedFields.add(skupinaPoli.get(0));
            }else{
                // Group order follows the first field of each group; within a group fields go 700,
                // 710, 655, 561, 856, keeping input order among equal codes.
                for (String number : new String[]{"700", "710", "655", "561", "856"}){
                    skupinaPoli.stream()
                            .filter(poleVeSkupine -> poleVeSkupine.getCode().equals(number))
                            .forEach(reorderedFields::add);
                }
            }
        }
        return reorderedFields;
    }

    /**
     * Vezme dany zaznam a rozradi ho do sve skupiny podle podpole '8'
     * vytvari skupiny, kdyz nenajde shodnou hodnotu v podpoli '8', a ktere by nesly splacit dohromady
     * @param seznamSkupinPoli pole, do ktereho se generuji skupiny polozek
     * @param dp konkretni polozka
     */
    private void pridejDoSpravneSkupiny(List<List<ViewableField>> seznamSkupinPoli, ViewableField dp){
        // A field joins the first group holding any field with the same subfield 8 value; a field
        // without subfield 8 never matches and always starts its own group.
        for (List<ViewableField> skupinaPoli : seznamSkupinPoli){
            if (obsahujeSkupinaPoleSeStejnouHodnotouVPodpoli8(skupinaPoli, dp)){
                skupinaPoli.add(dp);
                return;
            }
        }
        //vytvor novou skupinu
        List<ViewableField> novaSkupina = new ArrayList<>();
        novaSkupina.add(dp);
        seznamSkupinPoli.add(novaSkupina);
    }

    /**
     * Zjisti jestli existuje pole, u ktereho je shodna hodnota prvniho podpole '8'
     * @param skupinaPoli ve skupine se porovnavaji jednotliva pole
     * @param df reference k jednoznacnemu poli
     * @return vraci true, kdyz hodnota v podpoli '8' je shodna v obou objektech pole
     */
    private boolean obsahujeSkupinaPoleSeStejnouHodnotouVPodpoli8(List<? extends ViewableField> skupinaPoli, ViewableField df){
        for (ViewableField poleVeSkupine : skupinaPoli){
            Optional<ViewableField> subfieldInFieldInGroup = poleVeSkupine.getFields().stream()
                    .filter(field -> field.getCode().equals("8"))
                    .findFirst();
            Optional<ViewableField> subfieldInDatafield = df.getFields().stream()
                    .filter(field -> field.getCode().equals("8"))
                    .findFirst();
            if (subfieldInFieldInGroup.isPresent() && subfieldInDatafield.isPresent()){
                // Compares raw values with equals, so the raw value of the group field must not be
                // null.
                if (subfieldInFieldInGroup.get().getRaw().equals(subfieldInDatafield.get().getRaw())){
                    return true;
                }
            }
        }
        return false;
    }

}
