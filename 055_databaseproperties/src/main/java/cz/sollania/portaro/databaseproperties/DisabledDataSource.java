/*
 * Takes the place of a real data source while its database is switched off, so code that holds a
 * DataSource keeps working until it asks for a connection. Both getConnection methods and unwrap
 * then throw SQLException with the message, and the logging and timeout members do nothing.
 */
package cz.sollania.portaro.databaseproperties;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Data source of a switched-off database: every attempt to connect fails with the given message.
 */
@RequiredArgsConstructor
public class DisabledDataSource implements DataSource {

	@NonNull private final String message;

	@Override
	public Connection getConnection() throws SQLException {
		throw new SQLException(message);
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		throw new SQLException(message);
	}

	@Override
	public PrintWriter getLogWriter() {
		return null;
	}

	@Override
	public void setLogWriter(PrintWriter out) {
	}

	@Override
	public void setLoginTimeout(int seconds) {
	}

	/**
	 * Zero is the DataSource value for the default timeout or none, which fits setLoginTimeout
	 * keeping nothing.
	 */
	@Override
	public int getLoginTimeout() {
		return 0;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException(message);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException(message);
	}

	/**
	 * False for every interface, which matches unwrap never giving an object.
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return false;
	}
}
