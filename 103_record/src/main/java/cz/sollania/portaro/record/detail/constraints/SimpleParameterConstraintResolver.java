/*
 * A constraint resolver holding a fixed conjunction restriction, which it returns unchanged
 * whatever record, department or helper it is given. The factories bring every input to a
 * conjunction: a single term becomes a one-term conjunction, and a disjunction becomes the only
 * member of a new conjunction.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Disjunction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.SearchMatcher;

import lombok.NonNull;

public record SimpleParameterConstraintResolver(@NonNull Conjunction<FieldTypeSearchField> restriction) implements RecordConstraintResolver {
    
    /**
     * Wraps the single term built from param and matcher in a fresh conjunction, then delegates to
     * the conjunction factory.
     */
    public static <E> SimpleParameterConstraintResolver create(FieldTypeSearchField param, SearchMatcher matcher){
        Conjunction<FieldTypeSearchField> conjunction = new Conjunction();
        conjunction.add(new Term(param, matcher));
        return create(conjunction);
    }

    public static SimpleParameterConstraintResolver create(Conjunction<FieldTypeSearchField> restriction) {
         return new SimpleParameterConstraintResolver(restriction);
    }
    
    public static SimpleParameterConstraintResolver create(Disjunction<FieldTypeSearchField> restriction) {
        var param = new Conjunction<FieldTypeSearchField>();
        // The whole disjunction is nested as one member, so the result still matches if any of its
        // alternatives matches.
        param.add(restriction);
         return new SimpleParameterConstraintResolver(param);
    }
    

    @Override
    public String toString(){
        // This text is what appears when ReferenceConstraintsResolver builds its error message for
        // this resolver.
        return restriction.toString();
    }


    @Override
    public RecordConstraint resolve(@NonNull RecordIdFondPair sourceRecord, Department ctx, ConstraintsResolvingHelper helper) {
        // Every call passes the same held restriction instance into a new RestrictionConstraint.
        return new RestrictionConstraint(restriction());
    }
    
}
