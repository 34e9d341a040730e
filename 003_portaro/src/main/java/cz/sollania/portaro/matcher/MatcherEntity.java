/*
 * JPA entity for one row of the matcher table: an integer id, the matcher type key, a negation
 * flag and an optional text value. MatcherFactory picks the factory by matcherTypeId and wraps the
 * result in a NegatingMatcher when negated is true.
 */
package cz.sollania.portaro.matcher;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Row of table matcher: a matcher of the given type (matcher_type, e.g. "LoggedUser") with its
 * value (e.g. list of ids), optionally negated.
 */
@Entity
@Table(name = MatcherEntity.TABLE)
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class MatcherEntity implements Identified<Integer> {

    /**
     * Table and column names are constants so mappings and other code can share them.
     */
    public static final String TABLE = "matcher";
    public static final String ID_MATCHER = "id_matcher";
    public static final String FK_MATCHER_TYPE = "fk_matcher_type";
    public static final String NEGATED = "negated";
    public static final String VAL = "val";

    @Id
    @Column(name = ID_MATCHER)
    @NonNull
    Integer id;

    /**
     * Must equal the name of a MatcherType registered in MatcherFactory, or create throws
     * IllegalStateException.
     */
    @Column(name = FK_MATCHER_TYPE)
    @NonNull
    String matcherTypeId;

    /**
     * When true, the factory inverts the matcher it creates.
     */
    @Column(name = NEGATED)
    boolean negated;

    /**
     * Raw, type-specific text handed to the registered factory; may be null.
     */
    @Column(name = VAL)
    @Nullable
    String value;

}
