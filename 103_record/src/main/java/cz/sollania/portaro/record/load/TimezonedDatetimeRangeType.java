/*
 * Hibernate type that stores a DatetimeRange in a column bound as JDBC Types.OTHER, and hands all
 * conversion to the timezoned-range codec from DbSpecifics. Reading decodes the raw JDBC object,
 * writing encodes the range into a driver object, and fromStringValue parses the text form. Each
 * path returns or binds null for null input without calling the codec.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.database.DatabaseObjectCodec;
import cz.sollania.portaro.database.DbSpecifics;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import lombok.NonNull;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;

public class TimezonedDatetimeRangeType extends ImmutableType<DatetimeRange> {

	@NonNull
	private final DatabaseObjectCodec<DatetimeRange, Object> timezonedDatetimeRangeCodec;

	public TimezonedDatetimeRangeType(@NonNull DbSpecifics dbSpecifics) {
		super(DatetimeRange.class);
		// The codec is fetched once here, so the database-specific encoding stays fixed for the
		// life of this type instance.
		timezonedDatetimeRangeCodec = dbSpecifics.getTimezonedDatetimeRangeCodec();
	}

	@Override
	public int getSqlType() {
		return Types.OTHER;
	}

	@Override
	public Class<DatetimeRange> returnedClass() {
		return DatetimeRange.class;
	}

	@Override
	public DatetimeRange get(ResultSet rs, int position, SharedSessionContractImplementor session, Object owner) throws SQLException {
		Object object = rs.getObject(position);
		if (object == null) {
			return null;
		}
		return timezonedDatetimeRangeCodec.fromDatabaseObject(object);
	}

	@Override
	public void set(PreparedStatement st, DatetimeRange range, int index, SharedSessionContractImplementor session) throws SQLException {
		if (range == null) {
			// Null is bound with the same OTHER type that getSqlType reports, so the driver sees
			// one parameter type.
			st.setNull(index, Types.OTHER);
		} else {
			Object holder = timezonedDatetimeRangeCodec.toDatabaseObject(range);
			st.setObject(index, holder);
		}
	}

	@Override
	public DatetimeRange fromStringValue(CharSequence sequence) throws HibernateException {
		if (sequence != null) {
			String stringValue = (String) sequence;
			return timezonedDatetimeRangeCodec.fromString(stringValue);
		}
		return null;
	}
}
