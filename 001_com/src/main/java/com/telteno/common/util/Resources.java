package com.telteno.common.util;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.EmptyInputStream;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.FException;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.text.MessageFormatUtils;
import com.telteno.common.util.xml.DomFacade;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class provides access to any kind of resources.
 */
public final class Resources {

    /**
     * Walks outward through declaring classes until it reaches a top-level class. Nested classes
     * therefore share the bundle keys and resource lookups of the class that encloses them.
     */
    private static Class getTopOuterClass(Class c) {
        Class topOuterClass = c;
        while (topOuterClass.getDeclaringClass() != null) {
            topOuterClass = topOuterClass.getDeclaringClass();
        }
        return topOuterClass;
    }

    // Resource locale
    private static volatile Locale resourceLocale = null;

    /**
     * Sets locale to use when resource bundle is accessed. Pass null locale to use default locale (Locale.getDefault()).
     */
    public static void setResourceLocale(Locale resourceLocale) {
        // Stored in a volatile field so that a locale set on one thread is seen by later lookups
        // on any thread. Null is allowed and means that Locale.getDefault() is used at lookup
        // time.
        Resources.resourceLocale = resourceLocale;
    }

    /**
     * Gets resource locale. Never null.
     */
    public static Locale getResourceLocale() {
        // Reads the field only once, so a concurrent set to null cannot slip in between the check
        // and the return.
        Locale locale = resourceLocale;
        if (locale == null) {
            // Takes the default locale on every call rather than caching it, so later changes to
            // Locale.getDefault() still take effect.
            locale = Locale.getDefault();
        }
        return locale;
    }

    // Default locale (basically, no locale)
    public static final Locale DEFAULT_LOCALE = new Locale("", "");


    /**
     * Get a localized string from resources of the caller class.
     * The resource bundle named <package>.string_<locale> will be used, where
     * package is the package of the caller class, locale is the current locale
     * and basename is `string'. All properties are loaded from the resource
     * bundle, so specifying the locale name suffix is all that is ever
     * required.
     * The key is prefixed with the short name of the caller class.
     *
     * @param name the name of the property to use
     *
     * @return the value of the property
     */
    public static String get(String name) {
        // Each caller-based overload resolves the caller itself instead of delegating to another
        // caller-based overload. An extra frame of its own would shift the depth passed to
        // CallTracker and resolve to this class.
        return get(getCaller(), name);
    }

    /**
     * Get a localized string from resources of the caller class.
     * The resource bundle named <package>.string_<locale> will be used, where
     * package is the package of the caller class, locale is the current locale
     * and basename is `string'. All properties are loaded from the resource
     * bundle, so specifying the locale name suffix is all that is ever
     * required.
     * The key is prefixed with the short name of the caller class.
     *
     * @param name the name of the property to use
     * @param absenceOfResourceIsAnError true if an absense of resource should be reported
     *
     * @return the value of the property, or empty string is the property is missing
     */
    public static String get(String name, boolean absenceOfResourceIsAnError) {
        return get(getCaller(), name, absenceOfResourceIsAnError);
    }

    /**
     * Similar to get(String name, Object[] params).
     */
    public static String get(String name, Object param1) {
        return get(getCaller(), name, param1);
    }

    /**
     * Similar to get(String name, Object[] params).
     */
    public static String get(String name, Object param1, Object param2) {
        return get(getCaller(), name, param1, param2);
    }

    /**
     * Similar to get(String name, Object[] params).
     */
    public static String get(String name, Object param1, Object param2,
                             Object param3) {
        return get(getCaller(), name, param1, param2, param3);
    }

    /**
     * This function is similar to get(String name), but MessageFormat is used
     * to insert the parameters at the locations specified in the localized
     * string.
     *
     * @param name the name of the key to use
     * @param params the parameters for MessageFormat
     *
     * @return the formatted message
     */
    public static String get(String name, Object[] params) {
        return get(getCaller(), name, params);
    }

    /**
     * This function is similar to get(String name), but MessageFormat is used
     * to insert the parameters at the locations specified in the localized
     * string.
     *
     * @param name the name of the key to use
     * @param params the parameters for MessageFormat
     * @param absenceOfResourceIsAnError whether to report an exception if string is not found
     *
     * @return the formatted message
     */
    public static String get(String name, Object[] params,
                             boolean absenceOfResourceIsAnError) {
        return get(getCaller(), name, params, absenceOfResourceIsAnError);
    }

    /**
     * Get a localized string from resources of the specified class.
     * The resource bundle named <package>.string_<locale> will be used, where
     * package is the package of the specified class, locale is the current locale
     * and basename is `string'. All properties are loaded from the resource
     * bundle, so specifying the locale name suffix is all that is ever
     * required.
     * The key is prefixed with the short name of the specified class.
     *
     * @param clazz the class whose resources are used
     * @param name the name of the property to use
     *
     * @return the value of the property
     */
    public static String get(Class clazz, String name) {
        return get(clazz, name, true);
    }

    /**
     * Get a localized string from resources of the specified class.
     * The resource bundle named <package>.string_<locale> will be used, where
     * package is the package of the specified class, locale is the current locale
     * and basename is `string'. All properties are loaded from the resource
     * bundle, so specifying the locale name suffix is all that is ever
     * required.
     * The key is prefixed with the short name of the specified class.
     *
     * @param clazz the class whose resources are used
     * @param name the name of the property to use
     * @param absenceOfResourceIsAnError whether to report an exception if string is not found
     *
     * @return the value of the property
     */
    public static String get(Class clazz, String name,
                             boolean absenceOfResourceIsAnError) {
        // Always applies the class-name prefix to the key and uses the current resource locale.
        return getStringImpl(clazz, name, true, absenceOfResourceIsAnError,
                             getResourceLocale());
    }

    /**
     * Looks up a string in the bundle "<package>.string", using the loader of the given class. For
     * example, com.a.Foo$Bar with key "title" reads "Foo.title" from bundle com.a.string when
     * classPrefix is true. A missing bundle or key returns "" and never throws
     * MissingResourceException.
     */
    private static String getStringImpl(Class clazz, String name,
                                        boolean classPrefix,
                                        boolean absenceOfResourceIsAnError,
                                        Locale locale) {
        String className = clazz.getName();
        int idxDollar = className.indexOf('$');
        if (idxDollar != -1) {
            // Only the part before the first '$' is kept, so keys for inner and anonymous classes
            // use the outer class's short name.
            className = className.substring(0, idxDollar);  // cut-off inner class name
        }
        final ClassLoader classLoader = clazz.getClassLoader();
        String classShortName;
        String packageName;
        int pos = className.lastIndexOf('.');
        if (pos != -1) {
            classShortName = className.substring(pos + 1);
            packageName = className.substring(0, pos);
        } else {
            classShortName = className;
            // A class in the default package looks up the bundle "$default$.string".
            packageName = "$default$";
        }
        try {
            // Passing the class's own loader makes bundles load from the same loader as the class,
            // not from the loader of this utility class.
            final ResourceBundle bundle = ResourceBundle.getBundle(packageName + ".string", locale, classLoader);

            if (classPrefix) {
                name = classShortName + '.' + name;
            }
            // The prefix is added only after the bundle has loaded. When the bundle is missing,
            // the key is never changed.
            return bundle.getString(name);
        } catch (MissingResourceException e) {
            if (absenceOfResourceIsAnError) {
                // Logged rather than thrown, so callers always get a non-null string. Callers that
                // probe optional keys pass false to keep the log quiet.
                ErrorLog.log(e);
            }
            return "";
        }
    }

    /**
     * Similar to get(Class clazz, String name, Object[] params).
     */
    public static String get(Class clazz, String name, Object param1) {
        return get(clazz, name, new Object[] {param1});
    }

    /**
     * Similar to get(Class clazz, String name, Object[] params).
     */
    public static String get(Class clazz, String name, Object param1,
                             Object param2) {
        return get(clazz, name, new Object[] {param1, param2});
    }

    /**
     * Similar to get(Class clazz, String name, Object[] params).
     */
    public static String get(Class clazz, String name, Object param1,
                             Object param2, Object param3) {
        return get(clazz, name, new Object[] {param1, param2, param3});
    }

    /**
     * This function is similar to get(Class clazz, String name), but
     * MessageFormat is used to insert the parameters at the locations
     * specified in the localized string.
     *
     * @param clazz the class whose resources are used
     * @param key the name of the key to use
     * @param params the parameters for MessageFormat
     *
     * @return the formatted message
     */
    public static String get(Class clazz, String key,
                             Object[] params) {
        return get(clazz, key, params, true);
    }

    /**
     * This function is similar to get(Class clazz, String name, boolean absenceOfResourceIsAnError),
     * but MessageFormat is used to insert the parameters at the locations
     * specified in the localized string.
     */
    public static String get(Class clazz, String key,
                             Object[] params, boolean absenceOfResourceIsAnError) {
        // A missing key gives "", and formatting "" with any params gives "".
        String msg = get(clazz, key, absenceOfResourceIsAnError);
        // When the message starts with a placeholder, that parameter begins the sentence, so it
        // keeps its capitalisation and final dot. Every other Throwable parameter is turned into a
        // lower-case cause string.
        int notCauseParameterIndex = getNotCauseParameterIndex(msg);
        // Writes the converted values back into the caller's array, so a passed array is changed
        // in place. Null elements become "", and Throwables become their message strings.
        for (int i = params.length; --i >= 0; ) {
            params[i] = convertParameter(params[i], true, i != notCauseParameterIndex);
        }
        // A null params array fails here or in the loop above, so callers must pass an array, even
        // an empty one.
        return MessageFormatUtils.formatPreservingQuotes(msg, params);
    }

    // Return 0-based index of parameter that is not used as a cause parameter.
    private static final Pattern MESSAGE_BEGINNING_WITH_PARAMETER_PATTERN = Pattern.compile("\\s*\\{([0-9]+)\\}");

    /**
     * Returns the index n when msg begins, after optional whitespace, with "{n}". For example, "
     * {1} failed" gives 1, and "Failed: {0}" gives -1. lookingAt anchors the match at the start of
     * msg, but it does not need the whole message to match.
     */
    private static int getNotCauseParameterIndex(String msg) {
        try {
            final Matcher matcher = MESSAGE_BEGINNING_WITH_PARAMETER_PATTERN.matcher(msg);
            // The group holds only digits, but it can still overflow an int, for example
            // "{99999999999}". That case is caught below and treated as no match.
            return matcher.lookingAt()? IntegerUtils.parseInt(matcher.group(1)) : -1;
        } catch (FNumberFormatException ex) {
            return -1;          // something weird, just ignore
        }
    }

    /**
     * Turns null into "" so that MessageFormat does not print "null". A Throwable becomes its
     * message, either localized or not. Any other object is returned unchanged.
     */
    private static Object convertParameter(Object obj, boolean localized, boolean convertToCause) {
        if (obj == null) {
            obj = "";
        } else if (obj instanceof Throwable) {
            Throwable ex = (Throwable)obj;
            String message = FException.getMessage(ex, localized);
            // A cause form is used when the exception text is placed inside a larger sentence. The
            // form as written is kept when the text opens the message.
            obj = convertToCause? toCauseString(message) : message;
        }
        return obj;
    }

    /**
     * Convert given string into cause string. As cause string we mean
     * string like "could not open file" contrary to "Could not open file."
     */
    public static String toCauseString(String str) {
        // Null and "" are returned unchanged. A new string is built only when something actually
        // changes.
        if (str != null && str.length() > 0) {
            final int strLength = str.length();
            StringBuilder causeString = null;
            char firstChar = str.charAt(0);
            // Change first character to lowercase if second is lowercase (or absent)
            if (str.length() < 2 || Character.isLowerCase(str.charAt(1))) {
                char firstCharLowerCase = Character.toLowerCase(firstChar);
                if (firstCharLowerCase != firstChar) {
                    causeString = new StringBuilder(str);
                    causeString.setCharAt(0, firstCharLowerCase);
                }
            }
            // Cut-off dot at the end (but keep '?', '!', etc.)
            if (str.charAt(strLength-1) == '.') {
                if (causeString == null) {
                    causeString = new StringBuilder(str);
                }
                causeString.setLength(strLength - 1);
            }
            if (causeString != null) {
                str = causeString.toString();
            }
        }
        return str;
    }

    /**
     * This function allows access to resources in the package of the caller class.
     *
     * @param name the name of the resource to use
     *
     * @return the value of the resource
     */
    public static String getPackageString(String name) {
        return getPackageString(getCaller(), name);
    }

    /**
     * This function allows access to resources in the package of the specified associated class.
     *
     * @param clazz the class
     * @param name the name of the resource to use
     *
     * @return the value of the resource
     */
    public static String getPackageString(Class clazz, String name) {
        // Reads the key without the class prefix, so every class in the package shares these keys.
        // A missing key is always logged.
        return getStringImpl(clazz, name, false, true, getResourceLocale());
    }

    /**
     * This function returns char that may be used as a mnemonic from a
     * property specified for the given class.
     *
     * If an error occurs or the localized string is empty, NUL char is returned
     *
     * @param name the name of the resource to use
     *
     * @return mnemonic (the first character of the resource value)
     */
    public static char getMnemonic(Class clazz, String name) {
        // Uses only the first character of the whole value, not the ".mnemonic" sub-key. A missing
        // key logs an error and gives '\0'.
        String str = get(clazz, name);
        if (str.length() > 0) {
            return str.charAt(0);
        } else {
            return '\0';
        }
    }

    /**
     * This function returns char that may be used as a mnemonic from a
     * property specified for the caller class.
     *
     * If an error occurs or the localized string is empty, NUL char is returned
     *
     * @param name the name of the resource to use
     *
     * @return mnemonic (the first character of the resource value)
     */
    public static char getMnemonic(String name) {
        return getMnemonic(getCaller(), name);
    }

    /**
     * This function sets the button text for a button.
     *
     * @param button the button
     * @param name the name of the resource to use
     */
    public static void setTextAndMnemonic(AbstractButton button, String name) {
        setTextAndMnemonic(getCaller(), button, name);
    }

    /**
     * This function sets the button text for a button used for a given class.
     *
     * @param clazz the class
     * @param button the button
     * @param name the name of the resource to use
     */
    public static void setTextAndMnemonic(Class clazz, AbstractButton button, String name) {
        String text = get(clazz, name);
        // The mnemonic and tooltip keys are optional, so their absence is not logged. The main
        // text key is required.
        String mnemonicText = get(clazz, name + ".mnemonic", false);
        String tooltipText = get(clazz, name + ".tooltip", false);

        button.setText(text);
        if (! StringUtils.isNullOrEmpty(tooltipText)) {
            button.setToolTipText(tooltipText);
        }
        // Needs both a mnemonic and non-empty text, since an underline index into empty text has
        // no meaning.
        if (! StringUtils.isNullOrEmpty(mnemonicText) && ! StringUtils.isNullOrEmpty(text)) {
            // Only the first character of the mnemonic value is used. The underline index below is
            // still searched using the whole mnemonic string.
            button.setMnemonic(mnemonicText.charAt(0));

            int mnemonicIndex = getMnemonicIndex(text, mnemonicText);
            if(mnemonicIndex != -1) {
                // When neither search finds the mnemonic, Swing's own placement of the underline
                // is kept.
                button.setDisplayedMnemonicIndex(mnemonicIndex);
            }
        }
    }

    /**
     * This function sets the label text for a label.
     *
     * @param label the label
     * @param name the name of the resource to use
     */
    public static void setTextAndMnemonic(JLabel label, JComponent labelFor, String name) {
        setTextAndMnemonic(getCaller(), label, labelFor, name);
    }

    /**
     * This function sets the label text for a label used for a given class.
     *
     * @param clazz the class
     * @param label the label
     * @param name the name of the resource to use
     */
    public static void setTextAndMnemonic(Class clazz, JLabel label, JComponent labelFor, String name) {
        String text = get(clazz, name);
        String mnemonicText = get(clazz, name + ".mnemonic", false);
        String tooltipText = get(clazz, name + ".tooltip", false);

        label.setText(text);
        // labelFor links the label's mnemonic to the component that should receive focus. It is
        // set before the mnemonic is applied.
        label.setLabelFor(labelFor);
        if (! StringUtils.isNullOrEmpty(tooltipText)) {
            label.setToolTipText(tooltipText);
        }
        if (! StringUtils.isNullOrEmpty(mnemonicText) && ! StringUtils.isNullOrEmpty(text)) {
            label.setDisplayedMnemonic(mnemonicText.charAt(0));

            int mnemonicIndex = getMnemonicIndex(text, mnemonicText);
            if(mnemonicIndex != -1) {
                label.setDisplayedMnemonicIndex(mnemonicIndex);
            }
        }
    }

    /** Sets the title of tab at given index with mnemonics */
    public static void setTitleAndMnemonic(JTabbedPane tabs, int index, String name) {
        setTitleAndMnemonic(getCaller(), tabs, index, name);
    }

    /** Sets the title of tab at given index with mnemonics */
    public static void setTitleAndMnemonic(Class clazz, JTabbedPane tabs, int index, String name) {
        String title = get(clazz, name);
        String mnemonicText = get(clazz, name + ".mnemonic", false);
        String tooltipText = get(clazz, name + ".tooltip", false);

        // The index must be a valid tab of the pane. The same index is used for the tooltip and
        // mnemonic calls below.
        tabs.setTitleAt(index, title);
        if (! StringUtils.isNullOrEmpty(tooltipText)) {
            tabs.setToolTipTextAt(index, tooltipText);
        }
        if (! StringUtils.isNullOrEmpty(mnemonicText) && ! StringUtils.isNullOrEmpty(title)) {
            tabs.setMnemonicAt(index, mnemonicText.charAt(0));

            int mnemonicIndex = getMnemonicIndex(title, mnemonicText);
            if(mnemonicIndex != -1) {
                tabs.setDisplayedMnemonicIndexAt(index, mnemonicIndex);
            }
        }
    }

    /**
     * Tries an exact, case-sensitive match first, then a case-insensitive one. For example, with
     * text "Save" and mnemonic "s", the first search gives -1 and the second gives 0. Returns -1
     * when neither search finds the mnemonic.
     */
    private static int getMnemonicIndex(String text, String mnemonicText) {
        int mnemonicIndex = text.indexOf(mnemonicText);
        if(mnemonicIndex == -1)
            mnemonicIndex = text.toLowerCase().indexOf(mnemonicText.toLowerCase());

        return mnemonicIndex;
    }

    /**
     * This function returns the URL of a specified resource from the caller class.
     *
     * @param name the name of the resource to use
     *
     * @return URL, or null if the resource cannot be found
     */
    public static URL getURL(String name) {
        return getURL(getCaller(), name);
    }

    /**
     * This function returns the URL of a specified resource from the specified class.
     *
     * @param clazz the class
     * @param name the name of the resource to use
     *
     * @return URL, or null if the resource cannot be found
     */
    public static URL getURL(Class clazz, String name) {
        // The name resolves as Class.getResource does: relative to the class's package unless it
        // starts with '/'. Returns null when the resource is missing, and nothing is logged.
        return clazz.getResource(name);
    }

    /**
     * This function allows access to resources in the package of the caller class.
     *
     * @param name the name of the resource to use
     *
     * @return the raw stream, or EmptyInputStream if it cannot be opened
     */
    public static InputStream getStream(String name) {
        return getStream(getCaller(), name);
    }

    /**
     * This function allows access to resources in the package of the specified associated class.
     *
     * @param clazz the class
     * @param name the name of the resource to use
     *
     * @return the raw stream, or EmptyInputStream if it cannot be opened
     */
    public static InputStream getStream(Class clazz, String name) {
        return getStream(clazz, name, true);
    }

    /**
     * This function allows access to resources in the package of the specified associated class.
     *
     * @param clazz the class
     * @param name the name of the resource to use
     *
     * @return the raw stream, or EmptyInputStream if it cannot be opened
     */
    public static InputStream getStream(Class clazz, String name, boolean absenceOfResourceIsAnError) {
        // Never returns null. A missing resource gives the shared EmptyInputStream, so callers can
        // read from it and close it without checking.
        InputStream in = clazz.getResourceAsStream(name);
        if (in != null) {
            return in;
        }
        if (absenceOfResourceIsAnError) {
            String className = clazz.getName();
            // An exception is built only to carry context into the error log. It is never thrown.
            MissingResourceException ex = new MissingResourceException(
                    "Cannot open stream for resource \"" + name + "\" of class " + className,
                    className, name);
            ErrorLog.log(ex);
        }
        return EmptyInputStream.emptyInputStream();
    }

    /**
     * This function allows access to resources in the package of the caller class.
     *
     * @param name the name of the resource to use
     *
     * @return the resource contents, or empty string if it cannot be opened
     */
    public static String getResourceAsString(String name) {
        return getResourceAsString(getCaller(), name);
    }

    /**
     * This function allows access to resources in the package of the specified associated class.
     *
     * @param clazz the class
     * @param name the name of the resource to use
     *
     * @return the resource contents, or empty string if it cannot be opened
     */
    public static String getResourceAsString(Class clazz, String name) {
        // Bytes are converted to characters as ASCII
        return getResourceAsByteArray(clazz, name).toAsciiString();
    }

    public static Document getResourceAsDomDocument(String name) {
        return getResourceAsDomDocument(getCaller(), name);
    }

    public static Document getResourceAsDomDocument(Class clazz, String name) {
        try {
            // When the resource is missing, this parses an empty stream, which fails with a
            // SAXException. That failure surfaces as a RuntimeException, not as a null document.
            return DomFacade.createSimpleDocumentBuilder(false).parse(getStream(clazz, name));
        } catch(SAXException ex) {
            // Checked parse and IO failures are wrapped so this method has no throws clause.
            throw new RuntimeException(ex);
        } catch(IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * This function allows access to resources in the package of the caller class.
     *
     * @param name the name of the resource to use
     *
     * @return the resource bytes, or empty array if it cannot be opened
     */
    public static byte[] getResourceBytes(String name) {
        return getResourceBytes(getCaller(), name);
    }

    /**
     * This function allows access to resources in the package of the specified associated class.
     *
     * @param clazz the class
     * @param name the name of the resource to use
     *
     * @return the resource bytes, or empty array if it cannot be opened
     */
    public static byte[] getResourceBytes(Class clazz, String name) {
        // Returns a copy, so callers may change the bytes without affecting the ByteArray.
        return getResourceAsByteArray(clazz, name).getBytesCopy();
    }

    /**
     * This function allows access to resources in the package of the caller class.
     *
     * @param name the name of the resource to use
     */
    public static ByteArray getResourceByteArray(String name) {
        return getResourceAsByteArray(getCaller(), name);
    }

    /**
     * This function allows access to resources in the package of the specified class.
     *
     * @param clazz the class
     * @param name the name of the resource to use
     */
    public static ByteArray getResourceAsByteArray(Class clazz, String name) {
        // Starts with 1024 bytes and reads in chunks of 1024. An IOException partway through
        // returns the bytes read so far, not an error.
        ByteArray array = new ByteArray(1024);
        InputStream in = null;
        try {
            in = getStream(clazz, name);
            array.addAllStreamBytes(in, 1024);
            // The explicit close lets a close failure fall into the ignored catch. closeSilently
            // then covers the early-exit paths.
            in.close();
        } catch (IOException ignored) {
        } finally {
            IOUtils.closeSilently(in);
        }
        return array;
    }

    /**
     * Get the contents of the specified resource as a map of properties.
     *
     * @param name resource name
     * @return the contents of the resource interpreted as properties, or
     *  empty map if the resource can not be found.
     */
    public static Map<String, String> getResourceAsProperties(String name) {
        return getResourceAsProperties(getCaller(), name);
    }

    /**
     * Get the contents of the specified resource as a map of properties.
     *
     * @param clazz resources will be loaded relative to this class
     * @param name resource name
     * @return the contents of the resource interpreted as properties, or
     *  empty map if the resource can not be found.
     */
    public static Map<String, String> getResourceAsProperties(Class clazz, String name) {
        return getResourceAsProperties(clazz, name, true);
    }

    /**
     * Get the contents of the specified resource as a map of properties.
     *
     * @param clazz resources will be loaded relative to this class
     * @param name resource name
     * @param absenceOfResourceIsAnError whether to report an error if the resource is missing
     * @return the contents of the resource interpreted as properties, or
     *  empty map if the resource can not be found.
     */
    public static Map<String, String> getResourceAsProperties(Class clazz, String name, boolean absenceOfResourceIsAnError) {
        // A missing resource is logged depending on the flag and still yields an empty, modifiable
        // map. An IO error partway through leaves the entries loaded so far.
        Map<String, String> props = new HashMap<String, String>();
        InputStream in = null;
        try {
            in = getStream(clazz, name, absenceOfResourceIsAnError);
            PropertiesUtils.loadPropertiesIntoMap(props, in);
            in.close();
        } catch (IOException ignored) {
        } finally {
            IOUtils.closeSilently(in);
        }
        return props;
    }

    /**
     * Gets the contents of the given resource (text) file as a list of strings.
     * This method uses ListFileParser to deal with strings definitions, comments, white space and
     * empty lines.
     *
     * @param name name of the resource to use
     * @param converter string converter
     */
    public static <T> List<T> getResourceAsList(String name, Converter<String, T> converter) {
        return getResourceAsList(getCaller(), name, converter);
    }

    /**
     * Returns an unmodifiable list in file order. An exception thrown by the converter is not
     * caught here.
     */
    public static <T> List<T> getResourceAsList(Class clazz, String name, Converter<String, T> converter) {
        final List<String> strings = getResourceAsList(clazz, name);
        final List<T> ts = new ArrayList<T>(strings.size());
        for (String s : strings) {
            ts.add(converter.convert(s));
        }
        return Collections.unmodifiableList(ts);
    }

    /**
     * Gets the contents of the given resource (text) file as list of strings.
     * This method uses ListFileParser to deal with strings definitions, comments, white space and
     * empty lines.
     *
     * @param name name of the resource to use
     * @return the contents of the resource, or empty list if an error occurred.
     */
    public static List<String> getResourceAsList(String name) {
        return getResourceAsList(getCaller(), name);
    }

    /**
     * On an IO error, returns the shared immutable empty list instead of a partial result.
     */
    public static List<String> getResourceAsList(Class clazz, String name) {
        InputStream in = null;
        try {
            in = getStream(clazz, name);
            List<String> res = ListFileParser.parseAsList(in);
            in.close();
            return res;
        } catch (IOException ignored) {
        } finally {
            IOUtils.closeSilently(in);
        }
        return Collections.emptyList();
    }

    /**
     * Gets the contents of the given resource (text) file as set of strings.
     * This method uses ListFileParser to deal with strings definitions, comments, white space and
     * empty lines.
     *
     * @param name name of the resource to use
     * @return the contents of the resource, or empty set if an error occurred.
     */
    public static Set<String> getResourceAsSet(String name) {
        return getResourceAsSet(getCaller(), name);
    }

    /**
     * On an IO error, returns the shared immutable empty set.
     */
    public static Set<String> getResourceAsSet(Class clazz, String name) {
        InputStream in = null;
        try {
            in = getStream(clazz, name);
            Set<String> set = ListFileParser.parseAsSet(in);
            in.close();
            return set;
        } catch (IOException ignored) {
        } finally {
            IOUtils.closeSilently(in);
        }
        return Collections.emptySet();
    }

    /**
     * A shared 1x1 ARGB image is returned for required images that are missing, so callers need no
     * null check.
     */
    private static final BufferedImage EMPTY_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    /**
     * This function creates an Image instance located in the package of the caller class
     *
     * @param name the name of the image resource
     *
     * @return an Image, or an empty image if the resource cannot be found
     */
    public static Image createImage(String name) {
        return createImage(getCaller(), name);
    }

    /**
     * This function creates an Image instance located in the package of the given class
     *
     * @param clazz the class
     * @param name the name of the image resource
     *
     * @return an Image, or an empty image if the resource cannot be found
     */
    public static Image createImage(Class clazz, String name) {
        return createImage(clazz, name, true);
    }

    /**
     * This function creates an Image instance located in the package of the given class
     *
     * @param clazz the class
     * @param name the name of the image resource
     *
     * @return an Image; if the resource cannot be found, an empty image when its absence
     *  is an error, otherwise null
     */
    public static Image createImage(Class clazz, String name, boolean absenceOfResourceIsAnError) {
        // Resolves the URL first, because Toolkit.createImage loads lazily and would not report a
        // missing resource here.
        URL url = clazz.getResource(name);
        if (url == null) {
            if (absenceOfResourceIsAnError) {
                String className = clazz.getName();
                MissingResourceException ex = new MissingResourceException("Cannot load image \"" + name + "\" for class " + className, className, name);
                ErrorLog.log(ex);
                return EMPTY_IMAGE;
            } else {
                // When absence is allowed, null tells the caller that nothing was found, and
                // createIcon passes it on as a null icon.
                return null;
            }
        }
        // Loading is asynchronous, so a file that exists but is broken is not detected here.
        return Toolkit.getDefaultToolkit().createImage(url);
    }

    /**
     * This function creates an Icon instance located in the package of the caller class
     *
     * @param name the name of the image resource
     *
     * @return an Icon, showing an empty image if the resource cannot be found
     */
    public static ImageIcon createIcon(String name) {
        return createIcon(getCaller(), name);
    }

    /**
     * This function creates an Icon instance located in the package of the given class.
     *
     * @param clazz the class
     * @param name the name of the image resource
     *
     * @return an Icon, showing an empty image if the resource cannot be found
     */
    public static ImageIcon createIcon(Class clazz, String name) {
        return createIcon(clazz, name, true);
    }

    /**
     * This function creates an Icon instance located in the package of the given class.
     *
     * @param clazz the class
     * @param name the name of the image resource
     *
     * @return an Icon, or null if the image cannot be created
     */
    public static ImageIcon createIcon(Class clazz, String name, boolean absenceOfResourceIsAnError) {
        Image image = createImage(clazz, name, absenceOfResourceIsAnError);
        return (image == null)? null : new ImageIcon(image);
    }

    /**
     * Similar to get(String name), but uses default locale instead
     * of the resource locale.
     *
     * @param name the name of the property to use
     *
     * @return the value of the property
     */
    public static String getDefaultString(String name) {
        return getDefaultString(getCaller(), name);
    }

    /**
     * Similar to get(String name, boolean absenceOfResourceIsAnError), but uses
     * default locale instead of the resource locale.
     *
     * @param name the name of the property to use
     * @param reportAbsence whether to report exception if string not defined
     *
     * @return the value of the property
     */
    public static String getDefaultString(String name, boolean reportAbsence) {
        return getDefaultString(getCaller(), name, reportAbsence);
    }

    /**
     * Similar to getDefaultString(String name, Object[] params).
     */
    public static String getDefaultString(String name, Object param1) {
        return getDefaultString(getCaller(), name, param1);
    }

    /**
     * Similar to getDefaultString(String name, Object[] params).
     */
    public static String getDefaultString(String name, Object param1, Object param2) {
        return getDefaultString(getCaller(), name, param1, param2);
    }

    /**
     * Similar to getDefaultString(String name, Object[] params).
     */
    public static String getDefaultString(String name, Object param1, Object param2,
                                          Object param3) {
        return getDefaultString(getCaller(), name, param1, param2, param3);
    }

    /**
     * Similar to get(String name, Object[] params), but uses
     * default locale instead of the resource locale.
     *
     * @param name the name of the property to use
     * @param params the parameters to use
     *
     * @return the value of the property
     */
    public static String getDefaultString(String name, Object[] params) {
        return getDefaultString(getCaller(), name, params);
    }

    /**
     * Similar to get(String name, Object[] params, boolean absenceOfResourceIsAnError), but uses
     * default locale instead of the resource locale.
     *
     * @param name the name of the property to use
     * @param params the parameters to use
     * @param reportAbsence whether to report exception if string not defined
     *
     * @return the value of the property
     */
    public static String getDefaultString(String name, Object[] params, boolean reportAbsence) {
        return getDefaultString(getCaller(), name, params, reportAbsence);
    }

    /**
     * Similar to get(Class clazz, String name), but uses default locale instead
     * of the resource locale.
     *
     * @param clazz class to use instead of caller class
     * @param name the name of the property to use
     *
     * @return the value of the property
     */
    public static String getDefaultString(Class clazz, String name) {
        return getDefaultString(clazz, name, true);
    }

    /**
     * Similar to get(Class clazz, String name, boolean absenceOfResourceIsAnError), but uses
     * default locale instead of the resource locale.
     *
     * @param clazz class to use instead of caller class
     * @param name the name of the property to use
     * @param reportAbsence whether to report exception if string not defined
     *
     * @return the value of the property
     */
    public static String getDefaultString(Class clazz, String name, boolean reportAbsence) {
        // DEFAULT_LOCALE is the root locale, so the lookup resolves to the base bundle unless
        // Locale.getDefault() has a matching bundle.
        return getStringImpl(clazz, name, true, reportAbsence, DEFAULT_LOCALE);
    }

    /**
     * Similar to getDefaultString(Class clazz, String name, Object[] params).
     */
    public static String getDefaultString(Class clazz, String name, Object param1) {
        return getDefaultString(clazz, name, new Object[] {param1});
    }

    /**
     * Similar to getDefaultString(Class clazz, String name, Object[] params).
     */
    public static String getDefaultString(Class clazz, String name, Object param1, Object param2) {
        return getDefaultString(clazz, name, new Object[] {param1,param2});
    }

    /**
     * Similar to getDefaultString(Class clazz, String name, Object[] params).
     */
    public static String getDefaultString(Class clazz, String name, Object param1, Object param2, Object param3) {
        return getDefaultString(clazz, name, new Object[] {param1,param2,param3});
    }

    /**
     * Similar to get(Class clazz, String name, Object[] params), but uses
     * default locale instead of the resource locale.
     *
     * @param clazz class to use instead of caller class
     * @param name the name of the property to use
     * @param params the parameters to use
     *
     * @return the value of the property
     */
    public static String getDefaultString(Class clazz, String name,  Object[] params) {
        return getDefaultString(clazz, name, params, true);
    }

    /**
     * Similar to get(Class clazz, String name, Object[] params, boolean absenceOfResourceIsAnError), but uses
     * default locale instead of the resource locale.
     *
     * @param clazz class to use instead of caller class
     * @param name the name of the property to use
     * @param params the parameters to use
     * @param reportAbsence whether to report exception if string not defined
     *
     * @return the value of the property
     */
    public static String getDefaultString(Class clazz, String name,  Object[] params, boolean reportAbsence) {
        String msg = getDefaultString(clazz, name, reportAbsence);
        int notCauseParameterIndex = getNotCauseParameterIndex(msg);
        for (int i = params.length; --i >= 0; ) {
            // Throwable messages are taken in non-localized form, to match the default-locale
            // string.
            params[i] = convertParameter(params[i], false, i != notCauseParameterIndex);
        }
        // Formatting with DEFAULT_LOCALE keeps numbers and dates independent of the user's locale,
        // matching the non-localized text.
        return MessageFormatUtils.formatPreservingQuotes(msg, params, DEFAULT_LOCALE);
    }

    /**
     * Similar to get(String) but converts result string to cause.
     *
     * @param name the name of the property to use
     * @return the value of the property
     */
    public static String getCauseString(String name) {
        return getCauseString(getCaller(), name);
    }

    /**
     * Similar to getCauseString(String name, Object[] params).
     */
    public static String getCauseString(String name, Object param1) {
        return getCauseString(getCaller(), name, param1);
    }

    /**
     * Similar to getCauseString(String name, Object[] params).
     */
    public static String getCauseString(String name, Object param1, Object param2) {
        return getCauseString(getCaller(), name, param1, param2);
    }

    /**
     * Similar to getCauseString(String name, Object[] params).
     */
    public static String getCauseString(String name, Object param1, Object param2,
                                        Object param3) {
        return getCauseString(getCaller(), name, param1, param2, param3);
    }

    /**
     * Similar to get(String name, Object[] params) but converts resource string to cause.
     *
     * @param name the name of the property to use
     * @param params the parameters to use
     * @return the value of the property
     */
    public static String getCauseString(String name, Object[] params) {
        return getCauseString(getCaller(), name, params);
    }

    /**
     * Similar to get(Class clazz, String name), but converts result string to cause.
     *
     * @param clazz class to use instead of caller class
     * @param name the name of the property to use
     * @return the value of the property
     */
    public static String getCauseString(Class clazz, String name) {
        // The cause conversion is applied to the whole formatted message, after any parameters
        // have been substituted.
        return toCauseString(get(clazz, name));
    }

    /**
     * Similar to getCauseString(Class clazz, String name, Object[] params).
     */
    public static String getCauseString(Class clazz, String name, Object param1) {
        return toCauseString(get(clazz, name, param1));
    }

    /**
     * Similar to getCauseString(Class clazz, String name, Object[] params).
     */
    public static String getCauseString(Class clazz, String name, Object param1, Object param2) {
        return toCauseString(get(clazz, name, param1, param2));
    }

    /**
     * Similar to getCauseString(Class clazz, String name, Object[] params).
     */
    public static String getCauseString(Class clazz, String name, Object param1, Object param2, Object param3) {
        return toCauseString(get(clazz, name, param1, param2, param3));
    }

    /**
     * Similar to get(Class clazz, String name, Object[] params), but converts result to cause.
     *
     * @param clazz class to use instead of caller class
     * @param name the name of the property to use
     * @param params the parameters to use
     * @return the value of the property
     */
    public static String getCauseString(Class clazz, String name, Object[] params) {
        return toCauseString(get(clazz, name, params));
    }

    /**
     * Similar to getCauseString(String name) but uses default locale instead
     * of the resource locale.
     *
     * @param name the name of the property to use
     * @return the value of the property
     */
    public static String getDefaultCauseString(String name) {
        return getDefaultCauseString(getCaller(), name);
    }

    /**
     * Similar to getDefaultCauseString(String name, Object[] params).
     */
    public static String getDefaultCauseString(String name, Object param1) {
        return getDefaultCauseString(getCaller(), name, param1);
    }

    /**
     * Similar to getDefaultCauseString(String name, Object[] params).
     */
    public static String getDefaultCauseString(String name, Object param1, Object param2) {
        return getDefaultCauseString(getCaller(), name, param1, param2);
    }

    /**
     * Similar to getDefaultCauseString(String name, Object[] params).
     */
    public static String getDefaultCauseString(String name, Object param1, Object param2,
                                               Object param3) {
        return getDefaultCauseString(getCaller(), name, param1, param2, param3);
    }

    /**
     * Similar to getCauseString(String name, Object[] params) but uses default locale instead
     * of the resource locale.
     *
     * @param name the name of the property to use
     * @param params the parameters to use
     * @return the value of the property
     */
    public static String getDefaultCauseString(String name, Object[] params) {
        return getDefaultCauseString(getCaller(), name, params);
    }

    /**
     * Similar to getCauseString(Class clazz, String name) but uses default locale instead of
     * the resource locale.
     *
     * @param clazz class to use instead of caller class
     * @param name the name of the property to use
     * @return the value of the property
     */
    public static String getDefaultCauseString(Class clazz, String name) {
        return toCauseString(getDefaultString(clazz, name));
    }

    /**
     * Similar to getDefaultCauseString(Class clazz, String name, Object[] params).
     */
    public static String getDefaultCauseString(Class clazz, String name,  Object param1) {
        return toCauseString(getDefaultString(clazz, name, param1));
    }

    /**
     * Similar to getDefaultCauseString(Class clazz, String name, Object[] params).
     */
    public static String getDefaultCauseString(Class clazz, String name,  Object param1, Object param2) {
        return toCauseString(getDefaultString(clazz, name, param1, param2));
    }

    /**
     * Similar to getDefaultCauseString(Class clazz, String name, Object[] params).
     */
    public static String getDefaultCauseString(Class clazz, String name,  Object param1, Object param2, Object param3) {
        return toCauseString(getDefaultString(clazz, name, param1, param2, param3));
    }

    /**
     * Similar to getCauseString(Class clazz, String name, Object[] params) but uses default locale instead of
     * the resource locale.
     *
     * @param clazz class to use instead of caller class
     * @param name the name of the property to use
     * @param params the parameters to use
     * @return the value of the property
     */
    public static String getDefaultCauseString(Class clazz, String name,  Object[] params) {
        return toCauseString(getDefaultString(clazz, name, params));
    }

    private static Class getCaller() {
        // The depth of 1 assumes that getCaller is called directly by the public entry method.
        // This method returns the outermost class of that method's caller.
        return getTopOuterClass(CallTracker.getCallerClass(1));
    }

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private Resources() {
    }

    /** Helper interface for converting string to some other class T */
    public interface Converter<From, To> {
        To convert(From from);
    }
}
