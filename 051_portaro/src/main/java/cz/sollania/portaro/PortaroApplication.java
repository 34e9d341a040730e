/*
 * Entry point that sets JVM-wide settings, reads the run mode from the command-line arguments and
 * starts one of three Spring contexts: the embedded web server or one of two console updaters.
 * Both updater modes build a non-web context from the same updater configuration. They differ only
 * in the profiles they activate and in which updater bean they fetch and run before returning the
 * context.
 */
package cz.sollania.portaro;

import cz.sollania.portaro.cmd.RunConfiguration;
import cz.sollania.portaro.resourcesupdate.TextualInteractiveUpdater;

import java.security.Security;
import java.util.Arrays;
import java.util.TimeZone;

import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

public class PortaroApplication {
	public static void main(String[] args) {
		runAndGetApplicationContext(args);
	}

	public static ConfigurableApplicationContext runAndGetApplicationContext(String[] args) {
		System.out.println("================================================================================");
		System.out.println("Starting Portaro" + (args.length > 0 ? " with args " + Arrays.toString(args) : ""));
		System.out.println("================================================================================");
		// Limit JVM DNS caching
		Security.setProperty("networkaddress.cache.ttl", "60");
		// These TTLs are in seconds: successful lookups are kept for 60 seconds and failed ones
		// for 10. They apply only to lookups made after this point, which is why they are set
		// before any Spring startup.
		Security.setProperty("networkaddress.cache.negative.ttl", "10");
		// The default zone is set before any context starts, so all later date handling that gives
		// no explicit zone uses it.
		TimeZone.setDefault(CoreConstants.CZECH_TIME_ZONE);

		final RunConfiguration run = RunConfiguration.parseMainArgs(args);

		// Modes are checked in this order, so if parsing set several flags the classic server
		// would win. When no flag is set, the method ends in IllegalArgumentException.
		if (run.isClassicServer()) {
			return runClassicPortaro(args);
		} else if (run.isUpdateGlobal()) {
			return runUpdateGlobal(args);
		} else if (run.isUpdateTo20()) {
			return runUpdateTo20(args);
		} else {
			throw new IllegalArgumentException("Unknown run configuration");
		}
	}


	private static ConfigurableApplicationContext runClassicPortaro(final String[] args) {
		return new SpringApplicationBuilder()
			.web(WebApplicationType.SERVLET)
			.main(PortaroApplication.class)
			.sources(PortaroWebApplication.class)
			.profiles("portaro-web", "embedded-server")
			.run(args);
	}

	private static ConfigurableApplicationContext runUpdateGlobal(final String[] args) {
		ConfigurableApplicationContext ctx = new SpringApplicationBuilder()
			.web(WebApplicationType.NONE)
			.main(PortaroApplication.class)
			.sources(PortaroUpdaterApplication.class)
			.profiles("update", "update-global")
			.run(args);

		// The updater runs synchronously on the calling thread after the context is up, and the
		// context is returned still open.
		final TextualInteractiveUpdater textualInteractiveUpdater = (TextualInteractiveUpdater) ctx.getBean("textualInteractiveUpdaterGlobal", TextualInteractiveUpdater.class);
		textualInteractiveUpdater.update();

		return ctx;
	}

	private static ConfigurableApplicationContext runUpdateTo20(final String[] args) {
		ConfigurableApplicationContext ctx = new SpringApplicationBuilder()
			.web(WebApplicationType.NONE)
			.main(PortaroApplication.class)
			.sources(PortaroUpdaterApplication.class)
			.profiles("update", "update2")
			.run(args);

		final TextualInteractiveUpdater textualInteractiveUpdater = (TextualInteractiveUpdater) ctx.getBean("textualInteractiveUpdaterTo2_0", TextualInteractiveUpdater.class);
		textualInteractiveUpdater.update();

		return ctx;
	}
}
