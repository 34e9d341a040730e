/*
 * Contract for checking whether a value is unique within a scope.
 */
package cz.sollania.portaro.domaineddepartment;

public interface UniquenessResolver<E> {

    public static class Scope { }
    
    boolean isUnique(E value, Scope scope);
}
