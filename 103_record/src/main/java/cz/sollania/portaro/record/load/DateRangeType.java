/*
 * Hibernate type that stores DateRange values in a column bound as Types.OTHER and leaves the
 * actual database representation to the codec supplied by DbSpecifics. Reading, writing and string
 * parsing all go through that one codec, obtained once in the constructor, while this class only
 * handles nulls and JDBC binding.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.database.DatabaseObjectCodec;
import cz.sollania.portaro.database.DbSpecifics;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import lombok.NonNull;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;

public class DateRangeType extends ImmutableType<DateRange> {

    @NonNull
    private final DatabaseObjectCodec<DateRange, Object> dateRangeCodec;

    public DateRangeType(@NonNull DbSpecifics dbSpecifics) {
        super(DateRange.class);

        dateRangeCodec = dbSpecifics.getDateRangeCodec();
    }

    @Override
    public int getSqlType() {
        return Types.OTHER;
    }

    @Override
    public Class<DateRange> returnedClass() {
        return DateRange.class;
    }

    @Override
    public DateRange get(ResultSet rs, int position, SharedSessionContractImplementor s, Object owner) throws SQLException {
        Object object = rs.getObject(position);

        // A SQL NULL comes back as null without touching the codec, so the codec sees only
        // non-null database objects.
        if (object == null) {
            return null;
        }

        return dateRangeCodec.fromDatabaseObject(object);
    }

    @Override
    public void set(PreparedStatement st, DateRange value, int index, SharedSessionContractImplementor s) throws SQLException {
        // Null is written as an explicit NULL of type OTHER, matching getSqlType.
        if (value == null) {
            st.setNull(index, Types.OTHER);
        } else {
            Object holder = dateRangeCodec.toDatabaseObject(value);
            st.setObject(index, holder);
        }
    }

    @Override
    public DateRange fromStringValue(CharSequence sequence) throws HibernateException {
        // Null input gives null; otherwise the sequence is cast to String, so it must be a String
        // instance.
        if (sequence != null) {
            String stringValue = (String) sequence;
            return dateRangeCodec.fromString(stringValue);
        } else {
            return null;
        }
    }

}
