package com.telteno.common.net;

public final class WINSName
{
    /**
     * Besides these, every character that Character.isLetterOrDigit accepts is also allowed. This
     * includes letters and digits outside ASCII.
     */
    private static final char[] allowedChars =
    {
        '!', '@', '#', '$', '%', '^', '&', '`', '\'', ')', '(', '.', '-', '_', '{', '}', '~', ' '
    };

    /**
     * The length is counted in Java chars, not bytes.
     */
    public final static int MAX_LENGTH = 15;

    /***
     * This function checks if a NetBIOS computer name is valid.
     * Namely: alphanumerics and some 'allowed' special characters,
     * at most MAX_LENGTH characters and not only spaces.
     *
     * @param winsName String type parameter containing the NetBIOS computer name to be checked.
     * @return Result of check: true=computer name is valid and false=computer name contains errors
     */
    public static boolean isValid(String winsName)
    {
        int winsNameLength = winsName.length();

        if (winsNameLength == 0 || winsNameLength > MAX_LENGTH)
            return false;

        boolean containsNonSpaceChars = false;

        // The scan order does not matter here. Any char that is not allowed rejects the name at
        // once.
        for (int i=winsNameLength; --i>=0;)
        {
            char ch = winsName.charAt(i);

            if(!isValidChar(ch))
                return false;

            if(ch != ' ')
                containsNonSpaceChars = true;
        }

        // A name made only of spaces, such as "   ", is rejected even though every char in it is
        // allowed.
        if(!containsNonSpaceChars)
            return false;

        return true;
    }

    public static boolean isValidChar(char ch)
    {
        if(Character.isLetterOrDigit(ch))
            return true;

        for(int j = allowedChars.length; --j>=0;)
        {
            if(ch == allowedChars[j])
                return true;
        }

        return false;
    }

    private WINSName()
    {
        // Nothing to do
    }
}
