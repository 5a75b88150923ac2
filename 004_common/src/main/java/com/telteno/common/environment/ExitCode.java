/*
 * Abstracts a process exit status so applications can supply their own codes. CommonCode provides
 * the shared ones: 0 for success and 100 to 104 for the failures AppLauncher and common code
 * report.
 */
package com.telteno.common.environment;

public interface ExitCode
{
    int getCodeValue();

    static public enum CommonCode implements ExitCode
    {
        OK(0),
        INTERNAL_ERROR(100),
        IO_ERROR(101),
        NO_GRAPHIC_ENVIRONMENT(102),
        INVALID_ARGUMENTS(103),
        CANCELED(104);

        private CommonCode(int codeValue)
        {
            this.codeValue = codeValue;
        }

        @Override
        public int getCodeValue()
        {
            return codeValue;
        }

        private final int codeValue;
    }
}
