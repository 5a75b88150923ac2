package com.telteno.common.awt;

import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.Platform;
import com.telteno.common.util.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.JTextComponent;

import sun.awt.windows.ThemeReader;

/**
 * Static helpers for Swing look and feel setup, UI default patches, fonts and component lookup.
 * Loading the class installs the UI patches once through the static initializer.
 */
public final class UiUtils {
    private static final String PLAF_PACKAGE = "com.telteno.common.awt.plaf";

    /**
     * Look and feel IDs that have matching UI delegate classes under PLAF_PACKAGE. Any other ID
     * falls back to FALLBACK_LAF.
     */
    private static final Collection<String> SUPPORTED_LAFS = Arrays.asList(
            new String[]{
                "Windows", "Metal", "Motif"
            });
    private static final String FALLBACK_LAF = "Metal";
    private static final String FSC_UI_PATCHES_INSTALLED_PROPERTY = "f-secure.ui.patches.installed";
    /**
     * UIDefaults keys that customizeBackgroundColor overwrites with one color.
     */
    private static final List<String> CUSTOMIZED_BACKGROUNDS =
        Arrays.asList(new String[] {
            "control",
            "Panel.background",
            "OptionPane.background",
            "RadioButton.background",
            "TextArea.background",
            "ScrollPane.background",
            "Viewport.background"
        });

    private static UIManager.LookAndFeelInfo[] lookAndFeels = null;
    /**
     * Cached result of isWindowsThemeActive. Null means not yet computed or invalidated. It is
     * volatile because listeners reset it from other threads; two racing readers may both
     * recompute, which is harmless.
     */
    private static volatile Boolean themeActive = null;

    static {
        installUiPatches();
    }

    /**
     * Checks whether Windows XP "visual styles" are enabled. If not, then
     * Windows XP in classic mode so the method returns false.
     *
     * @return true if Windows XP look and feel is enabled, else false.
     */
    public static boolean isWindowsThemeActive() {
        if (themeActive == null) {
            // Evaluated left to right, so ThemeReader is only consulted when the Windows,
            // non-classic look and feel is current.
            themeActive = isWindowsLF() && !isWindowsClassicLF() && isThemeActive();
        }
        return themeActive;
    }

    /**
     * Checks whether Windows LookAndFeel is currently in use.
     * Note: this is different from {@link UIManager#isLookAndFeelInstalled}.
     * @return boolean whether {@link UIManager#getLookAndFeel} is Windows LookAndFeel.
     */
    private static boolean isWindowsLF() {
        LookAndFeel laf = UIManager.getLookAndFeel();
        return laf != null && "Windows".equals(laf.getID());
    }

    /**
     * Checks whether Windows "classic" look and feel is currently used.
     * FIXME: WindowsClassicLookAndFeel not in Windows-id constant?
     * FIXME: instance check?
     * @return boolean whether UIManager.getLookAndFeel is "classic" Windows Look and Feel.
     */
    private static boolean isWindowsClassicLF() {
        LookAndFeel laf = UIManager.getLookAndFeel();
        return laf != null && laf.getClass().getName().equals(
                "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
    }

    private static boolean isThemeActive() {
        // windows active
        Boolean themeActive = (Boolean)
                Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive");
        // A missing desktop property counts as themes being off.
        if (themeActive == null) {
            themeActive = Boolean.FALSE;
        }
        // The swing.noxp system property forces the non-themed result even when the desktop
        // reports an active theme.
        return themeActive && System.getProperty("swing.noxp") == null &&
                ThemeReader.isThemed();
    }

    private static void invalidateThemeActive() {
        themeActive = null;
    }

    /**
     * Checks whether Windows XP look and feel is in use. If Windows XP "visual
     * styles" (also known as "themes") are disabled, then Windows XP is in
     * "classic" mode and this method returns false.
     *
     * @return true if Windows XP look and feel is enabled, else false.
     */
    public static boolean isWinXPLF() {
        // windows active
        Boolean themeActive = (Boolean)
                Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive");
        if (themeActive == null) {
            themeActive = Boolean.FALSE;
        }

        // current lf, note that UIManager.getLookAndFeel() returns null before the
        // first call of UIManager.setLookAndFeel()
        LookAndFeel laf = UIManager.getLookAndFeel();

        // Unlike isThemeActive, a SecurityException when reading swing.noxp is swallowed here, and
        // the property is then treated as unset.
        boolean noxp = false;
        try {
            noxp = System.getProperty("swing.noxp") != null;
        } catch (SecurityException e) {
            // ignore
        }

        return laf != null && "Windows".equals(laf.getID()) &&
                !laf.getClass().getName().equals(
                    "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel") &&
                themeActive && !noxp;
    }

    /**
     * Install patches to Swing default UI. The patches will affect new components only.
     * Can be called multiple times
     */
    public static void installUiPatches() {
        // The flag lives in UIManager defaults, not in a static field, so every copy of this class
        // that shares one UIManager sees it. Setting a new look and feel resets the defaults,
        // which clears the flag, so setLookAndFeel can patch again.
        if (!isUiPatchesInstalled()) {
            // mark patched before patching to stop change listeners repatching
            UIManager.put(FSC_UI_PATCHES_INSTALLED_PROPERTY, Boolean.TRUE);
            installUiPatchesImpl();
            // Listeners are added only when the flag is absent. Calling this after a look and feel
            // change may therefore register a second pair.
            addLafChangeListener();
        }
    }

    private static boolean isUiPatchesInstalled() {
        Boolean value = (Boolean) UIManager.get(FSC_UI_PATCHES_INSTALLED_PROPERTY);
        return value != null && value;
    }

    /**
     * Add property change listener to react to Look and Feel changes.
     */
    private static void addLafChangeListener() {
        UIManager.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // The theme cache depends on the current look and feel, so it must be reset before
                // the new defaults are patched.
                if ("lookAndFeel".equals(evt.getPropertyName())) {
                    invalidateThemeActive();
                    installUiPatchesImpl();
                }
            }
        });
        // Toggling Windows visual styles changes only the cached theme state; the defaults are not
        // repatched.
        Toolkit.getDefaultToolkit().addPropertyChangeListener("win.xpstyle.themeActive",
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent event) {
                        invalidateThemeActive();
                    }
                });
    }

    /**
     * Do actual patching work
     */
    private static void installUiPatchesImpl() {
        // Throws NullPointerException if no look and feel is set yet; getLookAndFeel returns null
        // before the first setLookAndFeel.
        String lafID = UIManager.getLookAndFeel().getID();
        if (lafID == null) {
            return;
        }
        if (lafID.equals("Windows")) {
            patchWindowsLF();
        } else {
            patchOtherLFs();
        }

        UIManager.put("ToolBar.separatorSize", new Dimension(7, 10));

        // Replaces the global default focus traversal policy on every patch, including each look
        // and feel change.
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .setDefaultFocusTraversalPolicy(new FLayoutFocusTraversalPolicy());

        initAntialiasing();

        UIDefaults uiDefaults = UIManager.getDefaults();
        // This must run after any font changes, because both derived fonts are computed from the
        // current TitledBorder and TextField fonts.
        initFTitledBorderFonts(uiDefaults);
        patchTextComponentFonts(uiDefaults);
    }

    private static void patchWindowsLF() {
        Color scrollBarTrack = SystemColor.scrollbar;
        Color controlHighlight = SystemColor.controlLtHighlight;
        // Track color is the per-channel average of the two system colors, e.g. (212+255)>>1 =
        // 233. Each sum is at most 510, so the result stays within 0..255.
        int red = (scrollBarTrack.getRed() + controlHighlight.getRed()) >> 1;
        int green = (scrollBarTrack.getGreen() + controlHighlight.getGreen()) >> 1;
        int blue = (scrollBarTrack.getBlue() + controlHighlight.getBlue()) >> 1;
        scrollBarTrack = new Color(red, green, blue);
        UIManager.put("ScrollBar.track", scrollBarTrack);

        // TODO: use highest contrast color as text color
        ColorUIResource textColor = (ColorUIResource) UIManager.get("windowText");
        UIManager.put("TextArea.foreground", textColor);
        UIManager.put("TextField.foreground", textColor);

        UIManager.put("TextField.margin", new Insets(0, 2, 0, 2));
        UIManager.put("TextArea.margin", new Insets(0, 1, 0, 0));

        UIManager.put("ComboBox.background", UIManager.get("window"));
        UIManager.put("ComboBox.foreground", textColor);

        UIManager.put("Table.foreground", textColor);
        UIManager.put("Table.focusCellForeground", textColor);
        UIManager.put("List.foreground", textColor);

        UIManager.put("Label.foreground", textColor);

        UIManager.put("CheckBox.foreground", textColor);
        UIManager.put("CheckBox.darkShadow", textColor);
        UIManager.put("RadioButton.foreground", textColor);
        UIManager.put("RadioButton.darkShadow", textColor);

        // Popup menus reuse the internal frame border in the Windows look and feel.
        UIManager.put("PopupMenu.border",
                UIManager.get("InternalFrame.border"));
    }

    private static void patchOtherLFs() {
        UIManager.put("TextArea.margin", new Insets(0, 1, 0, 0));
    }

    private static void initAntialiasing() {
        if (Platform.getCurrentPlatform() == Platform.LINUX) {
            UIManager.put("textAntialiasing",
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
    }

    /**
     * Resolves a UI delegate by convention and calls its static createUI(JComponent). Every
     * reflective failure is rethrown unchecked.
     */
    static ComponentUI getComponentUi(JComponent target, String uiClassId) {
        try {
            Class<?> klass = Class.forName(getUiClassName(uiClassId));
            Method factoryMethod = klass.getMethod("createUI", new Class[]{JComponent.class});
            return (ComponentUI) factoryMethod.invoke(null, new Object[]{target});
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    private static String getUiClassName(String uiClassId) {
        String lafID = UIManager.getLookAndFeel().getID();
        if (!SUPPORTED_LAFS.contains(lafID)) {
            lafID = FALLBACK_LAF;
        }

        String classNamePrefix = lafID;
        String uiPackageName = PLAF_PACKAGE + "." + lafID.toLowerCase();
        // Example: look and feel "Windows" with id "ButtonUI" gives
        // com.telteno.common.awt.plaf.windows.WindowsButtonUI.
        return uiPackageName + '.' + classNamePrefix + uiClassId;
    }

    /**
     * Change default fonts.
     * @param fontName font name.
     * @param fontStyle font style (same as in {@link Font}: font styles are{@linkplain Font#PLAIN}{@linkplain Font#BOLD}{@linkplain Font#ITALIC}
     * @param fontSize point size (must be positive) of font.
     * @param uiDefaults defaults, to which fonts will be changed.
     * @throws NullPointerException if <code>fontName<code> or <code>uiDefaults</code> is <code>null</code>.
     * @throws IllegalArgumentException if <code>fontStyle</code> is different from {@link Font#PLAIN} or
     * {@link Font#BOLD} or {@link Font#ITALIC} or <code>fontSize</code> is negative or 0.
     */
    public static void changeFonts(String fontName, int fontStyle, int fontSize, UIDefaults uiDefaults) {
        if (fontName == null) {
            throw new NullPointerException();
        }

        // Rejects any bit other than BOLD or ITALIC; PLAIN (0) and BOLD|ITALIC are both accepted.
        if ((fontStyle & ~(Font.BOLD | Font.ITALIC)) != 0) {
            throw new IllegalArgumentException("fontStyle is invalid");
        }

        if (fontSize <= 0) {
            throw new IllegalArgumentException("fontSize is invalid");
        }

        // Shares one Font instance among every property that resolves to the same name, style and
        // size.
        Map<FontSpec, Font> cache = new HashMap<FontSpec, Font>(64);

        // iterate through all possible font names in font.properties.lst
        List fontPropertiesList = Resources.getResourceAsList("font.properties.lst");
        int j = fontPropertiesList.size();
        while(--j >= 0) {
            String fontProperty = fontPropertiesList.get(j).toString().trim();
            if (fontProperty.length() > 0) {
                patchFont(uiDefaults, fontProperty, fontName, fontStyle, fontSize, cache);
            }
        }

        initFTitledBorderFonts(uiDefaults);
        patchTextComponentFonts(uiDefaults);
    }

    /**
     * Update font in UIDefaults.
     * @param uiDefaults
     * @param fontProperty
     * @param fontName
     * @param fontStyle
     * @param fontSize
     * @param cache
     */
    private static void patchFont(UIDefaults uiDefaults, String fontProperty, String fontName, int fontStyle, int fontSize, Map<FontSpec, Font> cache) {
        Font origFont = uiDefaults.getFont(fontProperty);
        if (origFont != null) {
            // extend original font style with new font style
            int newFontStyle = fontStyle | origFont.getStyle();

            FontSpec fontSpec = new FontSpec(fontName, newFontStyle, fontSize);
            Font newFont = cache.get(fontSpec);
            if (newFont == null) {
                newFont = new Font(fontName, newFontStyle, fontSize);
                cache.put(fontSpec, newFont);
            }
            uiDefaults.put(fontProperty, newFont);
        }
    }

    private static void initFTitledBorderFonts(UIDefaults uiDefaults) {
        Font titledBorderFont = uiDefaults.getFont("TitledBorder.font");
        // Throws NullPointerException if the current defaults have no "TitledBorder.font".
        Font stylishBorderFont = titledBorderFont.deriveFont(Font.BOLD);
        uiDefaults.put("FTitledBorder.stylish.font", stylishBorderFont);

        Font underlineBorderFont = titledBorderFont.deriveFont(Font.PLAIN,
            titledBorderFont.getSize2D() - 1);
        uiDefaults.put("FTitledBorder.underline.font", underlineBorderFont);
    }

    private static void patchTextComponentFonts(UIDefaults uiDefaults) {
        // TextArea uses the TextField font, so the two components match.
        uiDefaults.put("TextArea.font", uiDefaults.getFont("TextField.font"));
    }

    /**
     * Check, if font name supplied in <code>fontName</code> is present on platform <p>
     * For instance, the result is different on Windows XP which uses font Tahoma
     * and Windows XP Embedded which by default probably doesn't have any Tahoma-fonts.
     * Note: font name is not specified by style.
     * @param fontName font name, for instance "Times New Roman" or "Courier".
     * @return <code>true</code>, if font <code>fontName</code> is valid or <code>false</code>, if not
     */
    public static boolean fontPresent(String fontName) {
        if (fontName == null || fontName.trim().length() == 0) {
            return false;
        }
        String[] allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (String s : allFonts) {
            // Matching is case-insensitive against family names, not face names.
            if (s.equalsIgnoreCase(fontName)) {
                return true;
            }
        }
        return false;
    }

    public static void initSystemLookAndFeel() {
        setLookAndFeel(null);
    }

    public static void setLookAndFeel(String lfClassName) {
        if (lfClassName != null) {
            // An unknown or unsupported class name silently falls back to the system look and feel
            // instead of failing.
            UIManager.LookAndFeelInfo[] lookAndFeels = getInstalledLookAndFeels();
            // we need to go through all the looks definitions to determine if
            // the given lfClassName is one of them
            int i = lookAndFeels.length;
            // The loop counts down; i ends at -1 only if no entry matched.
            while (--i >= 0) {
                String installedLFClassName = lookAndFeels[i].getClassName();
                if (lfClassName.equals(installedLFClassName)) {
                    break;
                }
            }
            // check if given class name after all wasn't found from installed list of Look and Feels
            if (i == -1) {
                lfClassName = null;
            }
        }

        if (lfClassName == null) {
            lfClassName = getSystemLookAndFeelClassName();
        }

        try {
            UIManager.setLookAndFeel(lfClassName);
            // setLookAndFeel has just replaced the defaults, which removes the installed flag, so
            // this call patches again.
            installUiPatches();
        } catch (UnsupportedLookAndFeelException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static UIManager.LookAndFeelInfo[] getInstalledLookAndFeels() {
        // Computed once and cached for the life of the process. Instantiating each look and feel
        // filters out those unsupported on this platform. The lazy initialization is not
        // synchronized.
        if (lookAndFeels == null) {
            UIManager.LookAndFeelInfo[] lfs = UIManager.getInstalledLookAndFeels();
            List<UIManager.LookAndFeelInfo> list = new ArrayList<UIManager.LookAndFeelInfo>();
            for (UIManager.LookAndFeelInfo lf : lfs) {
                try {
                    if (((LookAndFeel) Class.forName(lf.getClassName()).newInstance()).isSupportedLookAndFeel()) {
                        list.add(lf);
                    }
                } catch (InstantiationException e) {
                    // skip any failed interface attempts
                } catch (IllegalAccessException e) {
                    // skip any failed interface attempts
                } catch (ClassNotFoundException e) {
                    // skip any failed interface attempts
                }
            }
            lookAndFeels = new UIManager.LookAndFeelInfo[list.size()];
            list.toArray(lookAndFeels);
        }
        return lookAndFeels;
    }

    public static String getSystemLookAndFeelClassName() {
        Platform plf = Platform.getCurrentPlatform();
        // On Linux and Solaris the cross-platform look and feel is used instead of the native one.
        if (plf == Platform.LINUX || plf == Platform.SOLARIS) {
            return UIManager.getCrossPlatformLookAndFeelClassName();
        } else {
            return UIManager.getSystemLookAndFeelClassName();
        }
    }

    /**
     * Find (a component) which is a component of <code>aClass</code> (returned value can have any sub-class of <code>aClass</code>)
     * and has a name assigned as <code>name</code>.
     * @param aClass specified component class (determines the type of the method return)
     * @param name specified component name
     * @param container where to search for the component. Component tree is traversed depth-first into children of container.
     * @return a component or <code>null</code> if the component has not been found
     */
    public static <T extends Component> T findNamedComponent(Class<T> aClass, String name, Container container) {
        Component[] cs = container.getComponents();
        for (Component c : cs) {
            // A null name matches any component of the type. A matching container is returned as
            // is and its children are not searched.
            if (aClass.isInstance(c) && (name == null || ObjectUtils.equal(c.getName(), name))) {
                return aClass.cast(c);
            } else if (c instanceof Container) {
                T found = findNamedComponent(aClass, name, (Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void customizeBackgroundColor(Color color) {
        for (String background : CUSTOMIZED_BACKGROUNDS) {
            // Values are wrapped as ColorUIResource so that look and feel installation still
            // treats them as defaults.
            UIManager.put(background, new ColorUIResource(color));
        }
    }

    public static JTextComponent createHelpTextLabel() {
        return createHelpTextLabel(null);
    }

    public static JTextComponent createHelpTextLabel(String initialText) {
        FTextArea helpLabel = new FTextArea(initialText);
        helpLabel.setEditable(false);
        helpLabel.setLineWrap(true);
        helpLabel.setWrapStyleWord(true);
        return helpLabel;
    }
    
    /**
     * Cache key for patchFont. Names compare case-insensitively, but hashCode uses the
     * case-sensitive hash, so two names that differ only in case may land in different buckets.
     * Within one changeFonts call the name is always the same string.
     */
    private static final class FontSpec {
        private final String name;
        private final int style;
        private final int size;

        FontSpec(String name, int style, int size) {
            this.name = name;
            this.style = style;
            this.size = size;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (obj instanceof FontSpec) {
                FontSpec that = (FontSpec) obj;
                return this.name.equalsIgnoreCase(that.name) &&
                    this.style == that.style &&
                    this.size == that.size;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // XOR of style and size can collide, e.g. style 1 size 12 and style 0 size 13; equals
            // resolves such collisions.
            return this.name.hashCode() ^ this.style ^ this.size;
        }
    }

    private UiUtils() {
        // cannot instantiate this class
    }
}
