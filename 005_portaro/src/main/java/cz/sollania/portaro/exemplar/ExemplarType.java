package cz.sollania.portaro.exemplar;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

/**
 * Kind of an exemplar row: a plain exemplar, a bound volume of a periodical (binding), or one
 * issue of a periodical volume.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@AllArgsConstructor
@Getter
public enum ExemplarType implements LabeledIdentified<Integer> {

    EXEMPLAR(0, Texts.ofMessageCoded("exemplar.type.Exemplar")),
    BINDING(1, Texts.ofMessageCoded("exemplar.type.Binding")),
    ISSUE(2, Texts.ofMessageCoded("exemplar.type.Issue"));

    @NonNull private final Integer id;
    @NonNull private final Text text;

    public static final Codebook<ExemplarType, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

}
