package cz.sollania.portaro.commons.object;

/**
 * Interface sdruzujici LabeledName a LabeledReference.
 * LabeledName je objekt s nazvem a popiskem,
 * kdezto LabeledReference je id, kind a label.
 */
public sealed interface LabeledRefOrName extends Labeled permits LabeledName, LabeledReference {
}
