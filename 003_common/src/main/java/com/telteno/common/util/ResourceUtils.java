/*
 * Resolves message strings for a calling class from per-package "string" properties bundles, and
 * reads classpath resources as streams, bytes, text, properties, lists and sets. A string lookup
 * starts from an owner class, given or found on the call stack, and uses that class's package to
 * pick a bundle. Bundles are loaded once per locale and package prefix, chained from the root file
 * to the most specific locale, and kept in a shared concurrent cache. The importance value decides
 * whether a missing key is looked up anyway and how a miss is reported. Parameters are converted
 * before formatting: throwables become messages, often in cause style, and choice arguments become
 * numbers.
 */
package com.telteno.common.util;

import static com.telteno.common.util.ResourceImportance.OPTIONAL;
import static com.telteno.common.util.ResourceImportance.REQUIRED;
import static com.telteno.common.util.ResourceLocalization.DEFAULT;
import static com.telteno.common.util.ResourceLocalization.LOCALIZED;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.EmptyInputStream;
import com.telteno.common.io.EmptyReader;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.ClassExtensionsKt;
import com.telteno.common.lang.FException;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.text.MessageFormatUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public abstract class ResourceUtils {
	/**
	 * Supplies candidate locales and loads each bundle file as UTF-8 properties for loadBundle.
	 */
	private static final ResourceBundleControl CONTROL = new ResourceBundleControl();
	/**
	 * Matches a message whose first non-blank token is a bare parameter. For example, "  {0}
	 * failed" yields index 0. "{0,number}" does not match, because the closing brace must follow
	 * the digits directly.
	 */
	private static final Pattern MESSAGE_BEGINNING_WITH_PARAMETER_PATTERN = Pattern.compile("\\s*\\{([0-9]+)}");

	/**
	 * Process-wide override shared by all threads. Null means the resolver is asked again on each
	 * call.
	 */
	private static volatile Locale resourceLocale = null;

	/**
	 * Keyed by locale, then by package prefix such as "com.example.". Shown code only adds
	 * entries, so each bundle is built once and reused for the life of the class.
	 */
	private static final Map<Locale, Map<String, ResourceBundle>> resourceBundleCache = new ConcurrentHashMap<>();

	public static void setResourceLocale(Locale locale) {
		resourceLocale = locale;
	}

	public static Locale getResourceLocale() {
		// The volatile field is read once into a local, so the null check and the return see the
		// same value even if another thread sets it meanwhile.
		Locale l = resourceLocale;

		if (l == null) {
			l = getDefaultLocale();
		}
		return l;
	}

	/**
	 * Also supplies the formatting locale for most parametrized lookups, not only the fallback
	 * resource locale.
	 */
	private static volatile DefaultLocaleResolver defaultLocaleResolver = new JvmDefaultLocaleResolver();

	public static DefaultLocaleResolver getDefaultLocaleResolver() {
		return defaultLocaleResolver;
	}
	public static void setDefaultLocaleResolver(DefaultLocaleResolver defaultLocaleResolver) {
		ResourceUtils.defaultLocaleResolver = Objects.requireNonNull(defaultLocaleResolver);
	}

	private static Locale getDefaultLocale() {
		return defaultLocaleResolver.resolveDefaultLocale();
	}

	/**
	 * The String-key overloads resolve the owner from the call stack and then delegate to the
	 * matching Class-taking overload.
	 */
	public static String getResourceString(String key) {
		return getResourceString(getCallerResourceOwner(), key);
	}

	public static String getResourceString(String key, Object... params) {
		return getResourceString(getCallerResourceOwner(), key, params);
	}

	/**
	 * The given locale selects the bundle only. Parameters are still formatted with the resolver's
	 * default locale.
	 */
	public static String getResourceString(String key, Locale locale, Object... params) {
		return getResourceString(getCallerResourceOwner(), key, locale, getDefaultLocale(), REQUIRED, LOCALIZED,
				REQUIRED.getDefaultString(key), params);
	}

	public static String getResourceStringOrKey(String key, Object... params) {
		return getResourceStringOrKey(getCallerResourceOwner(), key, params);
	}

	public static String getResourceStringOrKey(Class<?> owner, String key, Object... params) {
                // Only an empty result is replaced by the key; any other value, including a
                // supplied default, is returned unchanged.
                String message = getOptionalResourceString(owner, key, params);
		return (message.isEmpty() ? key : message);
	}

	public static String getOptionalResourceString(String key, Object... params) {
		return getOptionalResourceString(getCallerResourceOwner(), key, params);
	}

	public static String getOptionalResourceString(String key, Locale locale, Object... params) {
		return getResourceString(getCallerResourceOwner(), key, locale, getDefaultLocale(), OPTIONAL, LOCALIZED,
				OPTIONAL.getDefaultString(key), params);
	}

	public static String getResourceString(Class<?> owner, String key) {
		return getResourceString(owner, key, REQUIRED, getResourceLocale(), key);
	}

	public static String getOptionalResourceString(Class<?> owner, String key) {
		return getOptionalResourceString(owner, key, getResourceLocale());
	}

	public static String getOptionalResourceString(Class<?> owner, String key, Locale resourceLocale) {
		// Uses an empty default, so a missing key yields "" and nothing is thrown.
		return getResourceString(owner, key, OPTIONAL, resourceLocale, "");
	}

	public static String getResourceStringOrDefault(String key, String defaultString, String... params) {
		return getResourceStringOrDefault(getCallerResourceOwner(), key, defaultString, params);
	}

	public static String getResourceStringOrDefault(Class<?> owner, String key, String defaultString, String... params) {
		return getResourceStringOrDefault(owner, key, defaultString, getResourceLocale(), params);
	}

	public static String getResourceStringOrDefault(Class<?> owner, String key, String defaultString,
			Locale resourceLocale, String... params) {
		// Params are copied into an Object[] because parametrizeMessage overwrites entries in
		// place. For example, a "{0,choice,...}" message replaces a String argument with a Long,
		// which would fail to store in the caller's String[]. The formatting locale here is the
		// resource locale, not the resolver default.
		String str = getResourceString(owner, key, OPTIONAL, resourceLocale, defaultString);
		if ((str == null) || (params == null) || (params.length == 0)) {
			return str;
		} else {
			return parametrizeMessage(str, Arrays.copyOf(params, params.length, Object[].class), getResourceLocale(),
					LOCALIZED);
		}
	}

	/**
	 * Core lookup shared by every string getter. It derives the bundle prefix and class-scoped key
	 * from the owner, then consults the cached bundle.
	 */
	private static String getResourceString(Class<?> owner, String key, ResourceImportance resourceImportance,
			Locale localeToUse, String defaultString) {
		String fullClassName = owner.getName();

		// Cuts a nested class name back to its outer class: "a.b.Outer$Inner" becomes "a.b.Outer".
		// This lets inner classes share the outer class's keys.
		int i = fullClassName.indexOf('$');

		if (i != -1) {
			fullClassName = fullClassName.substring(0, i);
		}

		String localizedClassName;
		String packageName;

		// Splits "a.b.Outer" into simple name "Outer" and prefix "a.b.". A class in the default
		// package gets prefix "", which loads "string.properties" from the classpath root.
		i = fullClassName.lastIndexOf('.');
		if (i == -1) {
			localizedClassName = fullClassName;
			packageName = "";
		} else {
			localizedClassName = fullClassName.substring(i + 1);
			packageName = fullClassName.substring(0, i) + '.';
		}
		try {
			ResourceBundle resourceBundle = getBundle(packageName, localeToUse, owner.getClassLoader());

			// A key prefixed with the owner's simple class name takes precedence over the plain key
			String localClassKey = localizedClassName + '.' + key;
			if (resourceBundle.containsKey(localClassKey)) {
				return resourceBundle.getString(localClassKey);
			} else if (resourceImportance == REQUIRED || resourceBundle.containsKey(key)) {
				return resourceBundle.getString(key);
			} else {
				return defaultString;
			}
		} catch (MissingResourceException e) {
			// The importance value decides how a miss is reported. Unless that call throws, the
			// caller still receives the default string.
			resourceImportance.onMissingResourceException(e);
			return defaultString;
		}
	}

	private static ResourceBundle getBundle(String bundlePrefix, Locale locale, ClassLoader classLoader) {
		// The class loader is not part of the cache key, so the first loader that asks for a
		// prefix and locale determines the bundle every later caller gets.
		Map<String, ResourceBundle> localeResourceBundles = resourceBundleCache.computeIfAbsent(locale,
				_locale -> new ConcurrentHashMap<>(256));
		// loadBundle runs inside computeIfAbsent, so concurrent first requests for the same prefix
		// and locale build the chain only once.
		return localeResourceBundles.computeIfAbsent(bundlePrefix, prefix -> loadBundle(prefix, locale, classLoader));
	}

	private static ResourceBundle loadBundle(String prefix, Locale locale, ClassLoader classLoader) {
		// For prefix "com.example." and locale de_CH, this reads files such as
		// "com/example/string_de_CH.properties" through the control's name mapping.
		String baseName = prefix + "string";
		// The standard control lists de_CH as [de_CH, de, ROOT], most specific first. Locales
		// carrying a script are dropped, so script variants fall back to their plain forms.
		List<Locale> candidateLocales =
                        CONTROL.getCandidateLocales(baseName, locale).stream()
				.filter(l -> StringUtils.isEmpty(l.getScript()))
				.collect(Collectors.toList());
		// Reversing puts ROOT first, so each loaded bundle becomes the parent of the next, more
		// specific one. Missing files are skipped. If only "de" and ROOT exist, the result is the
		// "de" bundle with ROOT as parent.
		Collections.reverse(candidateLocales);
		ResourceBundle parentBundle = null;
		for (Locale candidateLocale : candidateLocales) {
                        ChainedPropertyResourceBundle bundle = CONTROL.newBundle(baseName, candidateLocale,
                                null, classLoader, false);
                        if (bundle != null) {
                                bundle.setParent(parentBundle);
                                parentBundle = bundle;
                        }
                }
                // With no file for any candidate, an empty bundle is cached instead of null.
                // Lookups then simply miss and follow the importance rules.
                if (parentBundle != null) {
			return parentBundle;
		} else {
			try {
                                return new ChainedPropertyResourceBundle(
						EmptyReader.emptyReader());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static String getResourceString(Class<?> owner, String key, Object... params) {
		return getResourceString(owner, key, getResourceLocale(), getDefaultLocale(), REQUIRED, LOCALIZED,
				REQUIRED.getDefaultString(key), params);
	}

	public static String getOptionalResourceString(Class<?> owner, String key, Object... params) {
		return getResourceString(owner, key, getResourceLocale(), getDefaultLocale(), OPTIONAL, LOCALIZED,
				OPTIONAL.getDefaultString(key), params);
	}

	public static String getResourceString(Class<?> owner, String key, Locale resourceLocale, Locale formattingLocale,
			ResourceImportance resourceImportance, ResourceLocalization resourceLocalization, String defaultString,
			Object... params) {
		// Formatting happens only when there are parameters. A message fetched without params is
		// returned verbatim, quotes and braces included.
		String str = getResourceString(owner, key, resourceImportance, resourceLocale, defaultString);
		if ((str == null) || (params == null) || (params.length == 0)) {
			return str;
		} else {
			return parametrizeMessage(str, params, formattingLocale, resourceLocalization);
		}
	}

	/**
	 * Mutates the params array in place, replacing each entry with its converted form before
	 * formatting.
	 */
	public static String parametrizeMessage(String message, Object[] params, Locale formattingLocale,
			ResourceLocalization resourceLocalization) {
		// A parameter that opens the message is not turned into a cause string, so in "{0} failed"
		// an exception text keeps its capital first letter.
		int notCauseParameterIndex = getNotCauseParameterIndex(message);
		for (int i = 0; i < params.length; ++i) {
			params[i] = convertParameter(message, i, params[i], resourceLocalization, (i != notCauseParameterIndex));
		}

		return MessageFormatUtils.formatPreservingQuotes(message, formattingLocale, params);
	}

	private static int getNotCauseParameterIndex(String message) {
		int notCauseParameterIndex;
		try {
			Matcher matcher = MESSAGE_BEGINNING_WITH_PARAMETER_PATTERN.matcher(message);
			// An index too large to parse, such as "{99999999999}", lands in the catch, and every
			// parameter is then treated as a cause.
			notCauseParameterIndex = matcher.lookingAt() ? IntegerUtils.parseInt(matcher.group(1)) : -1;
		} catch (FNumberFormatException ex) {
			notCauseParameterIndex = -1;
		}
		return notCauseParameterIndex;
	}

	private static Object convertParameter(String message, int paramIndex, Object param,
			ResourceLocalization resourceLocalization, boolean convertAsCause) {
		// Null becomes empty text, so the placeholder renders as nothing.
		if (param == null) {
			param = "";
		} else if (param instanceof Throwable) {
			// Exception text is localized only when the caller asked for LOCALIZED output. DEFAULT
			// lookups get the unlocalized message.
			String exceptionMessage = FException.getExceptionMessage((Throwable) param,
					(resourceLocalization == LOCALIZED));
			param = convertAsCause ? toCauseString(exceptionMessage) : exceptionMessage;
		} else if (message.contains("{" + paramIndex + ",choice,") && !(param instanceof Number)) {
			param = LongUtils.parseLongIfValid(param.toString(), 0L);
		}
		return param;
	}

	/**
	 * Turns a sentence into a clause for embedding after other text. "File not found." becomes
	 * "file not found". "URL invalid." becomes "URL invalid", because its second character is
	 * upper case. Null and empty input come back unchanged.
	 */
	public static String toCauseString(String string) {
		if ((string != null) && (string.length() > 0)) {
			int length = string.length();
			// Stays null until a change is needed, so an unchanged input is returned without
			// copying.
			StringBuilder sb = null;
			char firstCh = string.charAt(0);
			// A one-character string, or a first word followed by a lowercase letter or space,
			// counts as an ordinary word and is lowercased. Acronyms keep their case.
			if ((string.length() < 2) || Character.isLowerCase(string.charAt(1))
					|| Character.isSpaceChar(string.charAt(1))) {
				char lowerCaseFirstCh = Character.toLowerCase(firstCh);

				if (lowerCaseFirstCh != firstCh) {
					sb = new StringBuilder(string);
					sb.setCharAt(0, lowerCaseFirstCh);
				}
			}

			// Only one trailing period is removed; "Done.." becomes "Done.".
			if (string.charAt(length - 1) == '.') {
				if (sb == null) {
					sb = new StringBuilder(string);
				}
				sb.setLength(length - 1);
			}
			if (sb != null) {
				string = sb.toString();
			}
		}
		return string;
	}

	/**
	 * Exposes the caller package's cached bundle chain, in the current resource locale, as a
	 * ResourceBundle.
	 */
	public static ResourceBundle getClassStringsAsResourceBundle() {
		Class<?> callerClass = getCallerResourceOwner();
		String packageName = ClassExtensionsKt.getPackageName(callerClass);
		return getBundle(packageName + '.', getResourceLocale(), callerClass.getClassLoader());
	}

	public static String getDefaultResourceString(String key) {
		return getDefaultResourceString(getCallerResourceOwner(), key);
	}

	public static String getDefaultResourceString(String key, Object... params) {
		return getDefaultResourceString(getCallerResourceOwner(), key, params);
	}

	public static String getDefaultResourceString(Class<?> owner, String key) {
		// Always reads the ROOT chain, so a missing REQUIRED key falls back to the key itself.
		return getResourceString(owner, key, REQUIRED, Locale.ROOT, key);
	}

	public static String getDefaultResourceString(Class<?> owner, String key, Object... params) {
		return getParametrizedDefaultResourceString(owner, key, REQUIRED, params);
	}

	private static String getParametrizedDefaultResourceString(Class<?> owner, String key,
			ResourceImportance resourceImportance, Object[] params) {
		// Uses ROOT for both lookup and formatting, and DEFAULT so that throwable arguments
		// contribute unlocalized messages.
		return getResourceString(owner, key, Locale.ROOT, Locale.ROOT, resourceImportance, DEFAULT,
                        resourceImportance.getDefaultString(key), params);
	}

	public static String getCauseString(String key) {
		return getCauseString(getCallerResourceOwner(), key);
	}

	public static String getCauseString(String key, String parameter1) {
		return getCauseString(getCallerResourceOwner(), key, parameter1);
	}

	public static String getCauseString(String key, Object... params) {
		return getCauseString(getCallerResourceOwner(), key, params);
	}

	/**
	 * The cause-string getters all apply toCauseString to the formatted result, so parameters
	 * inside the message are formatted before the first letter and final period are adjusted.
	 */
	public static String getCauseString(Class<?> owner, String key) {
		return toCauseString(getResourceString(owner, key));
	}

	public static String getCauseString(Class<?> owner, String key, String parameter1) {
		return toCauseString(getResourceString(owner, key, parameter1));
	}

	public static String getCauseString(Class<?> owner, String key, Object... params) {
		return toCauseString(getResourceString(owner, key, params));
	}

	public static String getDefaultCauseString(String key) {
		return getDefaultCauseString(getCallerResourceOwner(), key);
	}

	public static String getDefaultCauseString(String key, String parameter1) {
		return getDefaultCauseString(getCallerResourceOwner(), key, parameter1);
	}

	public static String getDefaultCauseString(Class<?> owner, String key) {
		return toCauseString(getDefaultResourceString(owner, key));
	}

	public static String getDefaultCauseString(Class<?> owner, String key, String parameter1) {
		return toCauseString(getDefaultResourceString(owner, key, parameter1));
	}

	public static String getDefaultCauseString(Class<?> owner, String key, Object... parameters) {
		return toCauseString(getDefaultResourceString(owner, key, parameters));
	}

	public static String getDefaultCauseString(String key, Object... params) {
		return getDefaultCauseString(getCallerResourceOwner(), key, params);
	}

	public static InputStream getResourceStream(String resourceName) {
		return getResourceStream(classPathResource(getCallerResourceOwner(), resourceName));
	}

	public static InputStream getResourceStream(org.springframework.core.io.Resource resource) {
		return getResourceStream(resource, true);
	}

	/**
	 * Never returns null. On an IOException it logs a MissingResourceException when the flag is
	 * set, then returns an empty stream so readers see zero bytes.
	 */
	public static InputStream getResourceStream(org.springframework.core.io.Resource resource,
			boolean absenceOfResourceIsAnError) {
		InputStream is = null;

		try {
			is = resource.getInputStream();
		} catch (IOException ex) {
			if (absenceOfResourceIsAnError) {
				MissingResourceException missingResourceException = new MissingResourceException(
						"Cannot open stream for resource " + resource, "", "");
				ErrorLog.log(missingResourceException);
			}
			is = EmptyInputStream.emptyInputStream();
		}
		return is;
	}

	public static void copyResourceToFile(String resourceName, File destFile) throws IOException {
		copyResourceToFile(classPathResource(getCallerResourceOwner(), resourceName), destFile);
	}

	public static void copyResourceToFile(String resourceName, Path destFile) throws IOException {
		copyResourceToFile(classPathResource(getCallerResourceOwner(), resourceName), destFile.toFile());
	}

	public static void copyResourceToFile(org.springframework.core.io.Resource resource, File destFile)
			throws IOException {
		// The destination is opened, and so created or truncated, before the resource is read. A
		// missing resource therefore leaves an empty file and a logged error rather than an
		// exception.
		try (OutputStream out = new FileOutputStream(destFile)) {
			copyResourceToStream(resource, out);
		}
	}

	public static void copyResourceToStream(String resourceName, OutputStream out) throws IOException {
		copyResourceToStream(classPathResource(getCallerResourceOwner(), resourceName), out);
	}

	public static void copyResourceToStream(org.springframework.core.io.Resource resource, OutputStream out)
			throws IOException {
		try (InputStream in = getResourceStream(resource)) {
			// Copies with an 8192-byte buffer. Both streams are closed by the two
			// try-with-resources blocks.
			IOUtils.copyStream(in, out, 8192);
		}
	}

	public static String getResourceAsAsciiString(String resourceName) {
		return getResourceAsAsciiString(classPathResource(getCallerResourceOwner(), resourceName));
	}

	public static String getResourceAsAsciiString(org.springframework.core.io.Resource resource) {
		return getResourceAsByteArray(resource).toAsciiString();
	}

	public static String getResourceAsUtf8String(String resourceName) {
		return getResourceAsUtf8String(classPathResource(getCallerResourceOwner(), resourceName));
	}

	public static String getResourceAsUtf8String(org.springframework.core.io.Resource resource) {
		return getResourceAsByteArray(resource).toUtf8String();
	}

	public static byte[] getResourceAsBytes(String resourceName) {
		return getResourceAsBytes(classPathResource(getCallerResourceOwner(), resourceName));
	}

	public static byte[] getResourceAsBytes(org.springframework.core.io.Resource resource) {
		return getResourceAsByteArray(resource).getBytesCopy();
	}

	public static InputStream getResourceInMemoryStream(String resourceName) {
		return getResourceInMemoryStream(classPathResource(getCallerResourceOwner(), resourceName));
	}

	public static InputStream getResourceInMemoryStream(org.springframework.core.io.Resource resource) {
		return getResourceAsByteArray(resource).getInputStream();
	}

	public static ByteArray getResourceAsByteArray(String resourceName) {
		return getResourceAsByteArray(classPathResource(getCallerResourceOwner(), resourceName));
	}

	public static ByteArray getResourceAsByteArray(Class<?> owner, String resourceName) {
		return getResourceAsByteArray(classPathResource(owner, resourceName));
	}

	/**
	 * Unlike getResourceStream, a missing or unreadable resource raises UncheckedIOException here
	 * rather than yielding empty data. The buffer starts at 1024 bytes.
	 */
	public static ByteArray getResourceAsByteArray(org.springframework.core.io.Resource resource) {
		ByteArray buffer = new ByteArray(1024);
		try (InputStream in = resource.getInputStream()) {
			buffer.addAllStreamBytes(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return buffer;
	}

	public static Properties getResourceAsProperties(org.springframework.core.io.Resource resource,
			boolean absenceOfResourceIsAnError) {
		Properties props = new Properties();
		// The stream comes from getResourceStream, so a missing resource loads as empty
		// properties. An IOException during loading is discarded, leaving only the entries read so
		// far.
		try (Reader in = new InputStreamReader(getResourceStream(resource, absenceOfResourceIsAnError),
				StandardCharsets.UTF_8)
		) {
			props.load(in);
		} catch (IOException e) {
		}
		return props;
	}

	public static Map<String, String> getPropertiesResourceAsMap(String resourceName) {
		return getPropertiesResourceAsMap(classPathResource(getCallerResourceOwner(), resourceName));
	}

	public static Map<String, String> getPropertiesResourceAsMap(org.springframework.core.io.Resource resource) {
		return getPropertiesResourceAsMap(resource, true);
	}

	public static Map<String, String> getPropertiesResourceAsMap(org.springframework.core.io.Resource resource,
			boolean absenceOfResourceIsAnError) {
		return PropertiesUtils.toMap(getResourceAsProperties(resource, absenceOfResourceIsAnError));
	}

	public static Map<String, String> getPropertiesResourceAsMap(Class<?> fromClass, String resourceName,
			boolean absenceOfResourceIsAnError) {
		return getPropertiesResourceAsMap(classPathResource(fromClass, resourceName), absenceOfResourceIsAnError);
	}

	public static org.springframework.core.io.Resource[] getResources(String resourceName) throws IOException {
		if (!resourceName.startsWith("classpath:")) {
			String packageName = CallTracker.getCallerClass().getPackage().getName();
			packageName = packageName.replace('.', '/');
			resourceName = "classpath:" + packageName + "/" + resourceName;
		}

		return new PathMatchingResourcePatternResolver().getResources(resourceName);
	}

	public static List<String> getResourceAsList(String resourceName) {
		return getResourceAsList(classPathResource(getCallerResourceOwner(),
				resourceName));
	}

	/**
	 * A missing resource already yields an empty stream here. Any IOException while parsing or
	 * closing returns an empty list instead of propagating.
	 */
	public static List<String> getResourceAsList(org.springframework.core.io.Resource resource) {
		try (InputStream in = getResourceStream(resource)) {
			return ListFileParser.parseAsList(in);
		} catch (IOException ex) {
			return Collections.emptyList();
		}
	}

	public static Set<String> getResourceAsSet(String resourceName) {
		return getResourceAsSet(classPathResource(getCallerResourceOwner(), resourceName));
	}

	public static Set<String> getResourceAsSet(org.springframework.core.io.Resource resource) {
		try (InputStream in = getResourceStream(resource)) {
			return ListFileParser.parseAsSet(in);
		} catch (IOException ex) {
			return Collections.emptySet();
		}
	}

	public static ClassPathResource classPathResource(String resourceName) {
		return classPathResource(getCallerResourceOwner(), resourceName);
	}

        /**
         * Spring resolves a name without a leading slash relative to the owner's package, and a
         * name with one from the classpath root.
         */
        public static ClassPathResource classPathResource(Class<?> owner, String resourceName) {
                return new ClassPathResource(resourceName, owner);
        }

	/**
	 * Reports the outermost declaring class, so member classes share their top-level class's
	 * resources and keys.
	 */
	public static Class<?> getCallerResourceOwner() {
		return getTopOuterClass(CallTracker.getCallerClass(1));
	}

	/**
	 * getDeclaringClass is null for anonymous and local classes, so such a caller is returned
	 * as-is. The string lookup still strips the "$" suffix from its name.
	 */
	private static Class<?> getTopOuterClass(Class<?> clazz) {
		while (clazz.getDeclaringClass() != null) {
			clazz = clazz.getDeclaringClass();
		}
		return clazz;
	}

        /**
         * Loads each candidate file as UTF-8 whatever the requested format. It returns null when
         * the file is absent, which lets loadBundle skip that locale. The reload flag is not used.
         */
        private static final class ResourceBundleControl extends ResourceBundle.Control {
                @Override
                public ChainedPropertyResourceBundle newBundle(String baseName, Locale locale, String format,
                                ClassLoader loader, boolean reload) {
                        String bundleName = toBundleName(baseName, locale);
                        String resourceName = toResourceName(bundleName, "properties");
                        InputStream inputStream = loader.getResourceAsStream(resourceName);
                        if (inputStream != null) {
                                try (Reader reader = new BufferedReader(
                                                new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                                        return new ChainedPropertyResourceBundle(reader);
                                } catch (IOException e) {
                                        throw new RuntimeException(e);
                                }
                        }
                        return null;
                }
        }

        /**
         * Exists to make setParent callable from loadBundle, which builds the parent chain by hand
         * rather than through ResourceBundle.getBundle.
         */
        private static final class ChainedPropertyResourceBundle extends PropertyResourceBundle {
                ChainedPropertyResourceBundle(Reader reader) throws IOException {
                        super(reader);
                }

                @Override
                public void setParent(ResourceBundle parent) {
                        super.setParent(parent);
                }
        }
}
