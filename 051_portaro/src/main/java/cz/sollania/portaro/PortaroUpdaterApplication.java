/*
 * Spring configuration for the console updater modes, active only under the update profile. It
 * builds Firebird connection properties from the database.* properties, a data source on top of
 * them, and two TextualInteractiveUpdater beans: one for the Migration13To20 updates and one for
 * the global Portaro13 updates. Each updater pairs an updates provider with a version provider
 * that reads and writes the current version in its own column, and wraps both in a text-terminal
 * dialog. The bean methods call dbUpdateDatabaseProperties() and dbUpdateDataSource() inside a
 * @Configuration class, so Spring returns the same singletons each time instead of building new
 * ones.
 */
package cz.sollania.portaro;

import cz.sollania.portaro.appserver.dml.UnsupportingDmlAppserverService;
import cz.sollania.portaro.commons.io.UnsupportingFileDataStreamer;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.database.DatabaseProductNameProvider;
import cz.sollania.portaro.databaseproperties.DataSourceFactory;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.databaseproperties.ParsedConnectionDefinition;
import cz.sollania.portaro.licence.EnumeratedBusinessVersion;
import cz.sollania.portaro.licence.valcode.CipheredValidationCodeLicenceKeyDecoder;
import cz.sollania.portaro.licence.valcode.DecipheredValidationCodeLicenceKeyDecoder;
import cz.sollania.portaro.resourcesupdate.DbFileUpdateFactory;
import cz.sollania.portaro.resourcesupdate.Portaro13UpdatesProvider;
import cz.sollania.portaro.resourcesupdate.ResourcesUpdaterImpl;
import cz.sollania.portaro.resourcesupdate.SpringDbCurrentVersionSettableProvider;
import cz.sollania.portaro.resourcesupdate.TextualInteractiveUpdater;
import cz.sollania.portaro.resourcesupdate.UpdateFactory;
import cz.sollania.portaro.resourcesupdate.migrationto20.Migration13To20UpdatesProvider;
import cz.sollania.portaro.resourcesupdate.migrationto20.SerialCodeNotExistsOrNotValidException;
import cz.sollania.portaro.resourcesupdate.migrationto20.V13IniCustomValueUpserter;
import cz.sollania.portaro.resourcesupdate.migrationto20.ValidationCodeNotExistsNotSufficientException;

import javax.sql.DataSource;

import org.beryx.textio.TextIoFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.PropertySource;
import org.springframework.jdbc.core.JdbcTemplate;

@PropertySource(value = "classpath:git.properties", ignoreResourceNotFound = true)
@Configuration
@Profile("update")
public class PortaroUpdaterApplication {
	private static final String DEFAULT_DATABASE_HOST = "localhost";
	private static final int DEFAULT_DATABASE_PORT = 3050;

	/**
	 * None of these placeholders has a default, so every property must be defined for the context
	 * to start.
	 */
	@Value("${database.host}")
	private String forcedDatabaseHost;

	@Value("${database.port}")
	private int forcedDatabasePort;

	@Value("${database.file}")
	private String databaseFile;

	@Value("${database.firebirdDbUpdateUsername}")
	private String firebirdDbUpdateUsername;

	@Value("${database.firebirdDbUpdatePassword}")
	private String firebirdDbUpdatePassword;


	@Bean
	public DatabaseProperties dbUpdateDatabaseProperties() {
		// An empty forced host falls back to localhost. The port falls back to 3050 when the
		// forced value is zero or negative; for example, database.port=0 gives 3050.
		final String databaseHost = StringUtil.firstNotEmpty(forcedDatabaseHost, DEFAULT_DATABASE_HOST);
		final int databasePort = forcedDatabasePort > 0 ? forcedDatabasePort : DEFAULT_DATABASE_PORT;

		return DatabaseProperties.ofAutodetectedType(
			new ParsedConnectionDefinition("firebird", databaseHost, databasePort, databaseFile, firebirdDbUpdateUsername, firebirdDbUpdatePassword)
		);
	}

	@Bean
	public DataSource dbUpdateDataSource() {
		// The last argument is a customizer that does nothing here.
		return DataSourceFactory.createDbUpdateDataSource(dbUpdateDatabaseProperties(), CoreConstants.CZECH_TIME_ZONE_ID, ds -> {});
	}

	/**
	 * Neither updater bean is tied to update-global or update2, so both are built whenever the
	 * update profile is active, and each one obtains a text terminal. The run mode only decides
	 * which of them is fetched and run.
	 */
	@Bean
	public TextualInteractiveUpdater textualInteractiveUpdaterTo2_0() {
		final JdbcTemplate jdbcTemplate = new JdbcTemplate(dbUpdateDataSource());
		final DatabaseProperties dbUpdateDatabaseProperties = dbUpdateDatabaseProperties();

		final UpdateFactory updateFactory = new UpdateFactory(jdbcTemplate, dbUpdateDatabaseProperties.getType(), new DatabaseProductNameProvider(jdbcTemplate));

		// The lambda decides whether a ciphered validation code is acceptable. The code is
		// deciphered and decoded into a licence, and it passes only if the licence version is at
		// least V2_0.
		final Migration13To20UpdatesProvider migration13To20Updates = new Migration13To20UpdatesProvider(
			updateFactory,
			jdbcTemplate,
			validationCodeCipher -> new CipheredValidationCodeLicenceKeyDecoder(new DecipheredValidationCodeLicenceKeyDecoder())
				.decode(validationCodeCipher)
				.licenceVersion().isAtLeast(EnumeratedBusinessVersion.V2_0)
		).withDeleteAllOtherConnectionsBeforeUpdate();

		final String versionColumn;
		// This migration tracks its progress in its own version column, separate from the
		// VERSION_OPAC column used by the global updater, so neither run reads the other's
		// version.
		versionColumn = "VERSION_MIG_2_0";

		final SpringDbCurrentVersionSettableProvider provider = new SpringDbCurrentVersionSettableProvider(jdbcTemplate, versionColumn);
		final ResourcesUpdaterImpl updater13To20 = new ResourcesUpdaterImpl(provider, migration13To20Updates, true);

		// jdbcTemplate::update is passed in as the means to run SQL statements. Each
		// withExceptionQuestion ties an exception type to a prompt, and the entered answer goes to
		// an upserter for the KPWIN section, with key SERIAL or VALKOD respectively.
		return new TextualInteractiveUpdater(TextIoFactory.getTextTerminal(), updater13To20, provider, jdbcTemplate::update)
			.withExceptionQuestion(
				SerialCodeNotExistsOrNotValidException.class,
				"Please, enter serial number",
				new V13IniCustomValueUpserter("KPWIN", "SERIAL", updateFactory, jdbcTemplate)
			)
			.withExceptionQuestion(
				ValidationCodeNotExistsNotSufficientException.class,
				"Please, enter 2.0 validation code",
				new V13IniCustomValueUpserter("KPWIN", "VALKOD", updateFactory, jdbcTemplate)
			);
	}

	@Bean
	public TextualInteractiveUpdater textualInteractiveUpdaterGlobal() {
		final JdbcTemplate jdbcTemplate = new JdbcTemplate(dbUpdateDataSource());

		final DatabaseProperties dbUpdateDatabaseProperties = dbUpdateDatabaseProperties();
		final UpdateFactory updateFactory = new UpdateFactory(jdbcTemplate, dbUpdateDatabaseProperties.getType(), new DatabaseProductNameProvider(jdbcTemplate));

		// The global provider receives null as its third argument and Unsupporting implementations
		// for the appserver DML service and the file data streamer.
		final Portaro13UpdatesProvider updatesFillerGlobal = new Portaro13UpdatesProvider(updateFactory, jdbcTemplate, null, new DbFileUpdateFactory(updateFactory, jdbcTemplate, new UnsupportingDmlAppserverService(), new UnsupportingFileDataStreamer()));

		final String versionColumn;
		versionColumn = "VERSION_OPAC";

		final SpringDbCurrentVersionSettableProvider provider = new SpringDbCurrentVersionSettableProvider(jdbcTemplate, versionColumn);
		final ResourcesUpdaterImpl updater = new ResourcesUpdaterImpl(provider, updatesFillerGlobal, true);

		return new TextualInteractiveUpdater(TextIoFactory.getTextTerminal(), updater, provider, jdbcTemplate::update);
	}
}
