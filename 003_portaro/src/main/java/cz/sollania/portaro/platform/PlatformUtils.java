/*
 * Static helpers that report facts about the running JVM and operating system and read environment
 * variables. The Java specification version is parsed into an enum once, at class load, and OS
 * detection is handed to OsCheck.
 */
package cz.sollania.portaro.platform;

import cz.sollania.portaro.commons.util.StringUtil;

import java.lang.management.ManagementFactory;
import java.util.Optional;

import lombok.NonNull;

import org.apache.commons.lang3.SystemProperties;

public class PlatformUtils {
	
	private static final JavaVersion JAVA_SPECIFICATION_VERSION_AS_ENUM = JavaVersion.get(SystemProperties.getJavaSpecificationVersion());
    
    public static boolean isJavaVersionAtLeast(JavaVersion requiredVersion) {
        return JAVA_SPECIFICATION_VERSION_AS_ENUM.atLeast(requiredVersion);
    }

    public static OsCheck.OSType getOperatingSystemType() {
    	return OsCheck.getOperatingSystemType();
    }
    
    public static int getPID() {
        try {
            String processName = ManagementFactory.getRuntimeMXBean().getName();
            // The part of the runtime name before the first @ is parsed as the PID; if that fails,
            // -1 is returned instead.
            return Integer.parseInt(processName.split("@")[0]);
        } catch (Exception e) {
        	return -1;
        }
    }
    
    /**
     * Get env variable or default.
     */
    @NonNull
    public static String getEnvOrDefault(@NonNull String env, @NonNull String dflt) {
    	// An unset variable falls back to the default, but a variable set to an empty string is
    	// returned as is, unlike in getEnv.
    	return Optional.ofNullable(System.getenv(env)).orElse(dflt);
    }
    
    /**
     * Get env variable. If env variable is not set or empty, throws exception.
     */
    @NonNull
    public static String getEnv(@NonNull String env) {
    	final String val = System.getenv(env);
    	if (StringUtil.isNullOrEmpty(val)) throw new IllegalArgumentException("Environment variable %s is required".formatted(env));
    	return val;
    }
    
}
