/*
 * Base class for Hibernate UserType mappings of immutable values. Subclasses supply reading,
 * writing and parsing from a string, and this class fixes every other part of the contract. Values
 * never change, so copying, caching and merging all hand back the same object, and equality is
 * value equality through Objects. Null handling is left to the subclass, since nullSafeGet and
 * nullSafeSet pass straight to get and set.
 */
package cz.sollania.portaro.record.load;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import lombok.NonNull;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * Hibernate user type of an immutable value: subclasses only read and write the column.
 *
 * @param <T> type of value
 */
public abstract class ImmutableType<T> implements UserType<T> {

    /**
     * Returned by returnedClass, which tells Hibernate the Java type of the mapped value.
     */
    @NonNull private final Class<T> clazz;

    protected ImmutableType(@NonNull Class<T> clazz) {
        this.clazz = clazz;
    }

    protected abstract T get(ResultSet rs, int position, SharedSessionContractImplementor session, Object owner) throws SQLException;

    protected abstract void set(PreparedStatement st, T value, int index, SharedSessionContractImplementor session) throws SQLException;

    /**
     * Parses the value from its string form.
     */
    public abstract T fromStringValue(CharSequence sequence) throws HibernateException;

    @Override
    public Class<T> returnedClass() {
        return clazz;
    }

    @Override
    public T nullSafeGet(ResultSet rs, int position, SharedSessionContractImplementor session, Object owner) throws SQLException {
        return get(rs, position, session, owner);
    }

    @Override
    public void nullSafeSet(PreparedStatement st, T value, int index, SharedSessionContractImplementor session) throws SQLException {
        set(st, value, index, session);
    }

    @Override
    public boolean equals(T x, T y) {
        // Objects.equals treats two nulls as equal and never throws on null.
        return Objects.equals(x, y);
    }

    @Override
    public int hashCode(T x) {
        return Objects.hashCode(x);
    }

    @Override
    public T deepCopy(T value) {
        // Together with isMutable returning false, no separate snapshot copy is made for dirty
        // checking.
        return value;
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public Serializable disassemble(T value) {
        // A value that goes into the cache must implement Serializable, otherwise this cast throws
        // ClassCastException.
        return (Serializable) value;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T assemble(Serializable cached, Object owner) {
        return (T) cached;
    }

    @Override
    public T replace(T detached, T managed, Object owner) {
        // Merging returns the detached value itself, which is correct only because the value
        // cannot change.
        return detached;
    }
}
