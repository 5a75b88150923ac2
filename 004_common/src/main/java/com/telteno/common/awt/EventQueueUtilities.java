/*
 * Static helpers for running work on the AWT event dispatch thread and for reading typed results
 * from a ValueRetriever. invokeAndWait and invokeInEDT run the task directly when already on the
 * dispatch thread, which avoids the error EventQueue.invokeAndWait raises when called from that
 * thread. Otherwise they hand the task to the event queue, blocking or not. The get*Value methods
 * call retrieveValue with a type constant and then read the matching result field, so that field
 * is read only after the call returns.
 */
package com.telteno.common.awt;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

public final class EventQueueUtilities
{
    private EventQueueUtilities()
    {
    }

    public static void invokeLater(Runnable aTarget)
    {
        EventQueue.invokeLater(aTarget);
    }

    public static void invokeAndWait(Runnable aTarget)
    {
        if (EventQueue.isDispatchThread())
        {
            aTarget.run();
        }
        else
        {
            try
            {
                EventQueue.invokeAndWait(aTarget);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait without the task being confirmed done; the flag is
                // restored so callers can still see it.
                Thread.currentThread().interrupt();
            }
            catch (InvocationTargetException ex)
            {
                // Exceptions thrown by the task reach the caller wrapped in an unchecked
                // RuntimeException.
                throw new RuntimeException(ex);
            }
        }
    }

    public static void invokeInEDT(Runnable aTarget)
    {
        if (EventQueue.isDispatchThread())
        {
            aTarget.run();
        }
        else
        {
            EventQueue.invokeLater(aTarget);
        }
    }

    public static byte getByteValue(ValueRetriever aTarget)
    {
        aTarget.retrieveValue(ValueRetriever.BYTE_TYPE);
        return aTarget.byteResult;
    }

    public static short getShortValue(ValueRetriever aTarget)
    {
        aTarget.retrieveValue(ValueRetriever.SHORT_TYPE);
        return aTarget.shortResult;
    }

    public static char getCharValue(ValueRetriever aTarget)
    {
        aTarget.retrieveValue(ValueRetriever.CHAR_TYPE);
        return aTarget.charResult;
    }

    public static int getIntValue(ValueRetriever aTarget)
    {
        aTarget.retrieveValue(ValueRetriever.INT_TYPE);
        return aTarget.intResult;
    }

    public static long getLongValue(ValueRetriever aTarget)
    {
        aTarget.retrieveValue(ValueRetriever.LONG_TYPE);
        return aTarget.longResult;
    }

    public static boolean getBooleanValue(ValueRetriever aTarget)
    {
        aTarget.retrieveValue(ValueRetriever.BOOLEAN_TYPE);
        return aTarget.booleanResult;
    }

    public static float getFloatValue(ValueRetriever aTarget)
    {
        aTarget.retrieveValue(ValueRetriever.FLOAT_TYPE);
        return aTarget.floatResult;
    }

    public static double getDoubleValue(ValueRetriever aTarget)
    {
        aTarget.retrieveValue(ValueRetriever.DOUBLE_TYPE);
        return aTarget.doubleResult;
    }

    public static Object getObjectValue(ValueRetriever aTarget)
    {
        aTarget.retrieveValue(ValueRetriever.OBJECT_TYPE);
        return aTarget.objectResult;
    }
}
