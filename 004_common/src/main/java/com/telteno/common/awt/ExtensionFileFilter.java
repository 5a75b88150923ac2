package com.telteno.common.awt;

import com.telteno.common.lang.AssertionUtils;
import com.telteno.common.util.FCollections;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Extension file filter selecting  file based on its extensions.
 * 
 */
public class ExtensionFileFilter extends FileFilter
{
    private final String description;
    private final String defaultExtension;
    private final List<String> extensions;

    public ExtensionFileFilter(String aDescription, String... aExtensions)
    {
        AssertionUtils.checkParamIsNotNull(aDescription);
        AssertionUtils.checkParamIsNotNull(aExtensions);
        // At least one extension is required, because the first one becomes the default.
        AssertionUtils.checkParam(aExtensions.length > 0);

        description = aDescription;
        defaultExtension = aExtensions[0];
        extensions = FCollections.unmodifiableListCopy(Arrays.asList(aExtensions));
    }

    public List<String> getExtension()
    {
        return extensions;
    }

    public String getDefaultExtension()
    {
        return defaultExtension;
    }

    /**
     * Tests whether given file shall be displayed or not.
     *
     * @param file - a <code>File</code> object to test
     * @return <code>true</code> if the given file shall be displayed, <code>false</code> otherwise
     */
    public boolean accept(File file)
    {
        // Directories are always accepted. Only the file name is lowercased, so extensions must be
        // given in lower case: "Report.TXT" matches "txt" but not "TXT".
        return file.isDirectory() || hasOneOfExtensions(file.getName().toLowerCase());

    }

    private boolean hasOneOfExtensions(String name)
    {
        for (String extension : extensions)
        {
            // This is a plain suffix test; any dot must be part of the extension string.
            if (name.endsWith(extension))
            {
                return true;
            }
        }

        return false;
    }

    public String getDescription()
    {
        return description;
    }
}
