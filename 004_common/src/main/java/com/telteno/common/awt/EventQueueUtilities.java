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
        // Runs directly on the dispatch thread, because EventQueue.invokeAndWait throws an Error
        // when called from it.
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
                // An interrupt returns without waiting, and the target may still run later. The
                // interrupt flag is restored for the caller.
                Thread.currentThread().interrupt();
            }
            catch (InvocationTargetException ex)
            {
                // An exception thrown by the target reaches the caller wrapped in an unchecked
                // exception.
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Unlike invokeLater, this runs synchronously when already on the dispatch thread, ahead of
     * any queued events.
     */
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

    // The argument passed to retrieveValue selects the result type to fill in.
    public static byte getByteValue(ValueRetriever aTarget)
    {
        // The result field is read right after the call, so retrieveValue must set it before
        // returning.
        aTarget.retrieveValue(0);
        return aTarget.byteResult;
    }

    public static short getShortValue(ValueRetriever aTarget)
    {
        aTarget.retrieveValue(1);
        return aTarget.shortResult;
    }

    public static char getCharValue(ValueRetriever aTarget)
    {
        aTarget.retrieveValue(2);
        return aTarget.charResult;
    }

    public static int getIntValue(ValueRetriever aTarget)
    {
        aTarget.retrieveValue(3);
        return aTarget.intResult;
    }

    public static long getLongValue(ValueRetriever aTarget)
    {
        aTarget.retrieveValue(4);
        return aTarget.longResult;
    }

    public static boolean getBooleanValue(ValueRetriever aTarget)
    {
        aTarget.retrieveValue(5);
        return aTarget.booleanResult;
    }

    public static float getFloatValue(ValueRetriever aTarget)
    {
        aTarget.retrieveValue(6);
        return aTarget.floatResult;
    }

    public static double getDoubleValue(ValueRetriever aTarget)
    {
        aTarget.retrieveValue(7);
        return aTarget.doubleResult;
    }

    public static Object getObjectValue(ValueRetriever aTarget)
    {
        aTarget.retrieveValue(8);
        return aTarget.objectResult;
    }
}
