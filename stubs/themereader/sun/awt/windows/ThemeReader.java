/*
 * Stand-in for sun.awt.windows.ThemeReader, which exists only in a Windows JDK
 * (it reads the Windows XP visual style theme). UiUtils imports it; on Linux there
 * is no Windows theme, so isThemed() answers false as the Linux JDK would have it.
 */
package sun.awt.windows;

public final class ThemeReader {

    private ThemeReader() {
    }

    /**
     * The Windows JDK answers from the native theme state; this stub never reads it and always
     * gives false.
     */
    public static boolean isThemed() {
        return false;
    }
}
