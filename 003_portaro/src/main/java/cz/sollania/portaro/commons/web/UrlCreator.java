package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.util.UrlUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.hc.core5.http.NameValuePair;
import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

public class UrlCreator {

	private String scheme = null;
	private String domainAndPort = null;
	private String contextPath = null;
	private String path = null;

	//u query parametrů je důležité zachovávat pořadí
	private final List<Map.Entry<String, Object>> parameters = new ArrayList<>();
	//hashbang parametry (za #!)
	private final List<Map.Entry<String, Object>> hashbangParameters = new ArrayList<>();

	public static UrlCreator byRequest(HttpServletRequest request, @Nullable String publicServerUrl, String publicContextPath) {
		var urlCreator = new UrlCreator();
		if (StringUtil.hasLength(publicServerUrl)) {
			urlCreator.serverBaseUrl(publicServerUrl.substring(0, publicServerUrl.length() - publicContextPath.length())); // odřízne context-path
		}
		urlCreator.contextPath(publicContextPath);
		urlCreator.pathFromRequest(request);
		urlCreator.queryFromRequest(request);
		return urlCreator;
	}

	public UrlCreator scheme(String scheme) {
		scheme = StringUtil.notBlankTrimmedString(scheme);
		scheme = removeTrailing(scheme, "//");
		scheme = removeTrailing(scheme, ":");
		this.scheme = scheme;
		return this;
	}

	public UrlCreator https() {
		return scheme("https");
	}

	public UrlCreator domainAndPort(String domainAndPort) {
		// Each removeStarting or removeTrailing call strips at most one occurrence, and the
		// trailing "/", "#" and "?" are checked in that order. For example, "://host:8080/"
		// becomes "host:8080".
		domainAndPort = StringUtil.notBlankTrimmedString(domainAndPort);
		domainAndPort = removeStarting(domainAndPort, ":");
		domainAndPort = removeStarting(domainAndPort, "/");
		domainAndPort = removeStarting(domainAndPort, "/");
		domainAndPort = removeTrailing(domainAndPort, "/");
		domainAndPort = removeTrailing(domainAndPort, "#");
		domainAndPort = removeTrailing(domainAndPort, "?");
		this.domainAndPort = domainAndPort;
		return this;
	}

	public UrlCreator serverBaseUrl(String serverBaseUrl) {
		Assert.notNull(serverBaseUrl, "serverBaseUrl cannot be null");
		// Splitting on "//" puts the scheme and its colon in split[0] and the host in split[1],
		// and any text after a later "//" is ignored. Without "//" only the host is set, and any
		// scheme set earlier is kept.
		if (serverBaseUrl.contains("//")) {
			var split = serverBaseUrl.split("//");
			scheme(split[0]);
			domainAndPort(split[1]);
		} else {
			domainAndPort(serverBaseUrl);
		}
		return this;
	}

	/**
	 * Replaces any previous path. Each element is trimmed, loses one leading "/" and one trailing
	 * "/", "#" or "?", and empty elements are dropped before joining with "/", so ("/a/", "", "b")
	 * gives "a/b". If every element ends up empty the path is "" rather than null, and build still
	 * appends a single "/".
	 */
	public UrlCreator path(Object... path) {
		var sb = new StringBuilder();
		for (var dirObj : path) {
			String dir = dirObj.toString();
			dir = StringUtil.notNullString(dir).trim();
			dir = removeStarting(dir, "/");
			dir = removeTrailing(dir, "/");
			dir = removeTrailing(dir, "#");
			dir = removeTrailing(dir, "?");
			if (!dir.isEmpty()) {
				if (sb.length() > 0) {
					sb.append("/");
				}
				sb.append(dir);
			}
		}
		this.path = sb.toString();
		return this;
	}

	public UrlCreator pathFromRequest(HttpServletRequest request) {
		path(UrlUtils.getPublicRequestPathInfo(request));
		return this;
	}

	public UrlCreator contextPath(String contextPath) {
		contextPath = StringUtil.notBlankTrimmedString(contextPath);
		contextPath = removeStarting(contextPath, "/");
		contextPath = removeTrailing(contextPath, "/");
		contextPath = removeTrailing(contextPath, "#");
		contextPath = removeTrailing(contextPath, "?");
		this.contextPath = contextPath;
		return this;
	}

	public UrlCreator removeContextPath() {
		this.contextPath = null;
		return this;
	}

	/**
	 * Appends the request's parameters in list order after any already present, without clearing
	 * them.
	 */
	public UrlCreator queryFromRequest(HttpServletRequest request) {
		var paramsList = UrlUtils.getQueryParamsAsList(request);
		for (NameValuePair paramNameValue : paramsList) {
			addParameter(paramNameValue.getName(), paramNameValue.getValue());
		}
		return this;
	}

	/**
	 * A query that StringUtil.notBlankTrimmedString reduces to null or empty clears all
	 * parameters, and any other query only appends. Each "&"-separated item is split on "=":
	 * "a=1=2" yields value "1", while "a" and "a=" both get a null value, which build writes as
	 * the bare name "a". Values are stored as given, not decoded.
	 */
	public UrlCreator query(String query) {
		query = StringUtil.notBlankTrimmedString(query);
		if (StringUtil.isNullOrEmpty(query)) {
			this.parameters.clear();
			return this;
		}
		query = removeStarting(query, "?");
		query = removeTrailing(query, "#");
		String[] parameterStrings = query.split("&");
		for (String parameterString : parameterStrings) {
			String[] nameValueStrings = parameterString.split("=");
			String name = null;
			String value = null;
			if (nameValueStrings.length>=1) {
				if (nameValueStrings[0] != null) {
					name = nameValueStrings[0];
					if (nameValueStrings.length>=2) {
						value = nameValueStrings[1];
					}
					addParameter(name, value);
				}
			}
		}
		return this;
	}

	public UrlCreator addParameters(Map<String, List<Object>> multiValueMap) {
		for (Map.Entry<String, List<Object>> parameter : multiValueMap.entrySet()) {
			for (Object singleParamValue : parameter.getValue()) {
				addParameter(parameter.getKey(), singleParamValue);
			}
		}
		return this;
	}

	public UrlCreator addMultiValueParameter(String name, List<?> valuesOfSameName) {
		valuesOfSameName.forEach(singleValue -> addParameter(name, singleValue));
		return this;
	}
	/**
	 * Duplicate names are kept. A null value makes build write the name without "=".
	 */
	public UrlCreator addParameter(String name, Object value) {
		parameters.add(new AbstractMap.SimpleEntry<>(name, value));
		return this;
	}
	public UrlCreator addParameterIfNotNull(String name, Object value) {
		if (value != null) {
			addParameter(name, value);
		}
		return this;
	}
	/**
	 * Změní hodnotu parametru - tzn. odstraní existující parametry a poté přidá nový
	 */
	public UrlCreator setParameter(String name, Object value) {
		// Because the old entries are removed before the new one is appended, the parameter moves
		// to the end of the query.
		removeParameters(name);
		addParameter(name, value);
		return this;
	}

	public UrlCreator removeParameters(final String name) {
		ListUtil.retainItems(parameters, parameter -> !parameter.getKey().equals(name));
		return this;
	}

	public UrlCreator addHashbangParameter(String name, String value) {
		hashbangParameters.add(new AbstractMap.SimpleEntry<>(name, value));
		return this;
	}


	public String build() {
		var sb = new StringBuilder();
		if (scheme != null) {
			sb.append(scheme).append(":");
		}
		if (domainAndPort != null) {
			sb.append("//").append(domainAndPort);
		}
		if (contextPath != null) {
			sb.append("/").append(contextPath);
		}
		if (path != null) {
			sb.append("/").append(path);
		}
		if (ListUtil.hasLength(parameters)) {
			boolean questionMarkWritten = false;
			for (var parameter : parameters) {
				if (!questionMarkWritten) {
					sb.append("?");
					questionMarkWritten = true;
				} else {
					sb.append("&");
				}
				sb.append(parameter.getKey());
				var paramValue = parameter.getValue();
				if (paramValue != null) {
					sb.append("=");
					sb.append(UrlUtils.encodeUrlParameter(String.valueOf(paramValue)));
				}
			}
		}
		if (ListUtil.hasLength(hashbangParameters)) {
			boolean hashbangWritten = false;
			for (var parameter : hashbangParameters) {
				if (!hashbangWritten) {
					sb.append("#!?");
					hashbangWritten = true;
				} else {
					sb.append("&");
				}
				sb.append(parameter.getKey());
				var paramValue = parameter.getValue();
				if (paramValue != null) {
					sb.append("=");
					sb.append(UrlUtils.encodeUrlParameter(String.valueOf(paramValue)));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Strips only one occurrence and passes null through, so the setters can chain calls on a
	 * value that may be null.
	 */
	private String removeStarting(String s, String start) {
		if (s != null) {
			if (s.startsWith(start)) {
				s = s.substring(start.length());
			}
		}
		return s;
	}

	private String removeTrailing(String s, String trail) {
		if (s != null) {
			if (s.endsWith(trail)) {
				s = s.substring(0, s.length()-trail.length());
			}
		}
		return s;
	}
}
