/*
 * Supplies a single LabeledValuesGroup whenever a caller asks for it.
 */
package cz.sollania.portaro.commons.object;

public interface AcceptableValuesGroupProvider {
    
    LabeledValuesGroup getGroup();
    
}
