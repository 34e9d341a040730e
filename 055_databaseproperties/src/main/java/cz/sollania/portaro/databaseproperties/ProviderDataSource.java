/*
 * Passes every DataSource call to whatever data source the provider returns at that moment.
 * Changing the provider's result therefore redirects later calls without rebuilding the objects
 * that hold this one. Connections already handed out stay with the source that made them.
 */
package cz.sollania.portaro.databaseproperties;

import cz.sollania.portaro.commons.object.Provider;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Data source that asks the provider for the current data source on each use and delegates to it.
 */
@RequiredArgsConstructor
public class ProviderDataSource implements DataSource {

	@NonNull private final Provider<@NonNull DataSource> dataSourceProvider;

	@Override
	public Connection getConnection() throws SQLException {
		return dataSourceProvider.get().getConnection();
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		return dataSourceProvider.get().getConnection(username, password);
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return dataSourceProvider.get().getLogWriter();
	}

	/**
	 * Only the data source current at this call gets the writer; one the provider returns later
	 * does not have it.
	 */
	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		dataSourceProvider.get().setLogWriter(out);
	}

	/**
	 * As with the log writer, the timeout reaches only the data source current at this call.
	 */
	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		dataSourceProvider.get().setLoginTimeout(seconds);
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return dataSourceProvider.get().getLoginTimeout();
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return dataSourceProvider.get().getParentLogger();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return dataSourceProvider.get().unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return dataSourceProvider.get().isWrapperFor(iface);
	}
}
