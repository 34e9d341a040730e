/*
 * Root Spring Boot configuration for the web server mode. It scans only the config and web view
 * packages and turns off several auto-configurations. It also declares the OpenAPI description
 * served by springdoc and, in a static initializer, changes how springdoc documents some parameter
 * and value types. A missing git.properties is ignored instead of failing startup.
 */
package cz.sollania.portaro;

import com.github.kagkarlsson.scheduler.boot.autoconfigure.DbSchedulerAutoConfiguration;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeType;
import io.swagger.v3.oas.annotations.info.Contact;
import io.swagger.v3.oas.annotations.info.Info;
import io.swagger.v3.oas.annotations.security.OAuthFlow;
import io.swagger.v3.oas.annotations.security.OAuthFlows;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.security.SecurityScheme;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.swagger.v3.oas.models.media.StringSchema;

import java.time.Duration;
import java.time.YearMonth;

import no.bekk.dbscheduler.uistarter.autoconfigure.UiApiAutoConfiguration;

import org.springdoc.core.utils.SpringDocUtils;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.batch.BatchAutoConfiguration;
import org.springframework.boot.autoconfigure.freemarker.FreeMarkerAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.JdbcTemplateAutoConfiguration;
import org.springframework.boot.autoconfigure.mail.MailSenderAutoConfiguration;
import org.springframework.boot.autoconfigure.security.oauth2.resource.servlet.OAuth2ResourceServerAutoConfiguration;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.PropertySource;

/**
 * Spring Boot will not auto-create a data source, JdbcTemplate, Jackson mapper, FreeMarker, mail
 * sender, batch, OAuth2 resource server, db-scheduler or its UI API beans; whatever of these the
 * application uses must be defined by its own configuration. Every endpoint is documented as
 * requiring the auth-oauth scheme, an OAuth2 client-credentials flow with the relative token URL
 * /oauth/token.
 */
@SpringBootApplication(
	exclude = {
		DbSchedulerAutoConfiguration.class,
		JdbcTemplateAutoConfiguration.class,
		FreeMarkerAutoConfiguration.class,
		MailSenderAutoConfiguration.class,
		DataSourceAutoConfiguration.class,
		JacksonAutoConfiguration.class,
		BatchAutoConfiguration.class,
		OAuth2ResourceServerAutoConfiguration.class,
		UiApiAutoConfiguration.class
	}
)
@ComponentScan(basePackages = {
	"cz.sollania.portaro.config",
	"cz.sollania.portaro.view.web",
	"cz.sollania.portaro.view.web.rest",
})
@EnableCaching
@PropertySource(value = "classpath:git.properties", ignoreResourceNotFound = true)
@OpenAPIDefinition(
	info = @Info(
		title = "Verbis API",
		description = "Definition of Verbis JSON APIs",
		contact = @Contact(
			name = "API Support",
			email = "support@vendor.example"
		)
	),
	tags = {
		@Tag(
			name = "inventory",
			description = "Endpoints for managing inventory captures"
		),
	},
	security = {
		@SecurityRequirement(name = "auth-oauth")
	}
)
@SecurityScheme(
	name = "auth-oauth",
	type = SecuritySchemeType.OAUTH2,
	flows = @OAuthFlows(clientCredentials = @OAuthFlow(tokenUrl = "/oauth/token"))
)
@SuppressWarnings("JavaLangClash")
public class PortaroWebApplication {
	static {
		// The static block runs when the class loads, before any context starts, so these
		// springdoc settings are in place when the documentation is generated. UserAuthentication
		// and Department handler parameters are left out of the documented request.
		SpringDocUtils.getConfig().addRequestWrapperToIgnore(UserAuthentication.class, Department.class);
		// YearMonth values are documented as strings of four digits, a dash and two digits, such
		// as 2024-12.
		SpringDocUtils.getConfig().replaceWithSchema(YearMonth.class,
			new StringSchema().format("yearmonth").pattern("^\\d{4}-\\d{2}$").example("2024-12"));
		// Duration is documented as an ISO-8601 duration string; the example is 117 hours 49
		// minutes.
		SpringDocUtils.getConfig().replaceWithSchema(Duration.class,
			new StringSchema().format("duration").example("PT117H49M"));

	}
}
