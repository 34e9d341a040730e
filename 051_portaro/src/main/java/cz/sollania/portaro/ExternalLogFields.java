/*
 * Collects named fields for an external log entry into a map passed in by the caller. Each setter
 * writes one or two fixed keys and returns the same instance, so calls can be chained. Lombok
 * generates the constructor that takes the map, and it rejects null with a NullPointerException.
 */
package cz.sollania.portaro;

import cz.sollania.portaro.core.application.PortaroVersion;

import java.text.SimpleDateFormat;
import java.util.Map;

import lombok.Data;
import lombok.NonNull;

import org.springframework.lang.Nullable;

@Data
public final class ExternalLogFields {
	@NonNull
	private final Map<String, Object> map;

	public ExternalLogFields setConfiguringPhase() {
		this.map.put("phase", "configuring");
		return this;
	}

	public ExternalLogFields setStartedPhase() {
		this.map.put("phase", "started");
		return this;
	}

	public ExternalLogFields setVersion(@NonNull PortaroVersion portaroVersion) {
		this.map.put("version", portaroVersion.getValue());
		// The date is formatted to minute precision in the JVM default time zone. A new formatter
		// is created on each call, so no SimpleDateFormat instance is shared; that class is not
		// thread-safe.
		this.map.put("versionDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(portaroVersion.getDate()));
		return this;
	}

	public ExternalLogFields setSerialCode(@NonNull String serialCode) {
		this.map.put("serialNumber", serialCode);
		return this;
	}

	public ExternalLogFields setPortaroUrl(@Nullable String portaroUrl) {
		// A null URL is stored as a null value, so whether this call succeeds depends on the Map
		// implementation passed in.
		this.map.put("portaroUrl", portaroUrl);
		return this;
	}

	public ExternalLogFields setLibraryName(@Nullable String libraryName) {
		this.map.put("libraryName", libraryName);
		return this;
	}

	public ExternalLogFields setLibraryCity(@Nullable String libraryCity) {
		this.map.put("libraryCity", libraryCity);
		return this;
	}
}
