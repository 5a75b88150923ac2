/*
 * Windows-only helpers that open a COM session through JNA and read Active Directory data for the
 * local computer. getWithCom initializes COM on the calling thread, hands an ObjectFactory to the
 * callback, then disposes the factory's objects and uninitializes COM; on other platforms it
 * returns null without running the callback. Inside that callback,
 * getActiveDirectoryDistinguishedName yields the computer's distinguished name, which
 * getActiveDirectoryGuid binds to so it can read the object's GUID. Each of these methods logs
 * failures and returns null instead of throwing.
 */
package com.telteno.common.net;

import com.telteno.common.lang.ClassExtensionsKt;
import com.telteno.common.util.Platform;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.COM.COMException;
import com.sun.jna.platform.win32.COM.COMUtils;
import com.sun.jna.platform.win32.COM.Dispatch;
import com.sun.jna.platform.win32.COM.util.ObjectFactory;
import com.sun.jna.platform.win32.COM.util.annotation.ComObject;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;
import com.sun.jna.platform.win32.Guid;
import com.sun.jna.platform.win32.Netapi32Util;
import com.sun.jna.platform.win32.Ole32;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ActiveDirectoryUtils {

    /**
     * Interface ID passed to ADsGetObject so that the returned pointer is an IADs.
     */
    private static final String IID_IADs = "FD8256D0-FD15-11CE-ABC4-02608C9E7553";

    private static final Logger logger = LoggerFactory.getLogger(ClassExtensionsKt.thisClass());


    /**
     * Runs the consumer under getWithCom and discards the null result.
     */
    public static void doWithCom(Consumer<ObjectFactory> consumer) {
        getWithCom(factory -> {
            consumer.accept(factory);
            return null;
        });
    }


    public static <T> T getWithCom(Function<ObjectFactory, T> getter) {
        if (Platform.currentPlatform().isWindows()) {
            try {
                final ObjectFactory factory = new ObjectFactory();
                // A zero flag asks for the multithreaded apartment; if this fails, checkRC throws
                // before the inner try, so no uninitialize is attempted and the failure is only
                // logged.
                final WinNT.HRESULT hr = Ole32.INSTANCE.CoInitializeEx(null, 0);
                COMUtils.checkRC(hr);
                try {
                    return getter.apply(factory);
                } finally {
                    // Factory objects are released while COM is still initialized on this thread.
                    factory.disposeAll();
                    Ole32.INSTANCE.CoUninitialize();
                }
            } catch (Throwable e) {
                logger.error("Cannot enable COM", e);
            }
        }
        return null;
    }


    public static String getActiveDirectoryDistinguishedName(ObjectFactory factory) {
        try {
            // 3 is NetSetupDomainName: the host is joined to a domain
            if (Netapi32Util.getJoinStatus() != 3) {
                logger.debug("Host is not part of a domain");
                return null;
            }
            // Created from the class ID on IADsADSystemInfo; a blank ComputerName is turned into
            // null.
            final IADsADSystemInfo adSystemInfo = factory.createObject(IADsADSystemInfo.class);
            final String computerName = adSystemInfo.getComputerName();
            return StringUtils.isBlank(computerName) ? null : computerName;
        } catch (COMException e) {
            logger.error("Cannot get Active Directory distinguished name, HRESULT={}", e.getHresult(), e);
            return null;
        } catch (Throwable e) {
            logger.error("Cannot get Active Directory distinguished name", e);
            return null;
        }
    }


    public static String getActiveDirectoryGuid(ObjectFactory factory, String adDn) {
        if (adDn != null) {
            try {
                final String query = "LDAP://" + adDn.replace("/", "\\/");

                logger.debug("Query: {}", query);

                final PointerByReference pads = new PointerByReference();
                final WinNT.HRESULT hresult = Activeds.INSTANCE.ADsGetObject(query, new Guid.REFIID(new Guid.IID(IID_IADs).getPointer()), pads);
                if (COMUtils.FAILED(hresult)) {
                    // A failed HRESULT becomes a Win32Exception, which is caught below and logged.
                    throw new Win32Exception(hresult);
                }

                // The raw pointer is wrapped as a Dispatch so the factory can proxy it as IADs and
                // read the GUID property.
                final Dispatch dispatch = new Dispatch(pads.getValue());
                final IADs ads = factory.createProxy(IADs.class, dispatch);
                final String guid = ads.getGUID();
                return StringUtils.isBlank(guid) ? null : guid;
            } catch (Throwable e) {
                logger.error("Cannot get Active Directory GUID", e);
            }
        }
        return null;
    }


    @ComObject(clsId = "{50B6327F-AFD1-11d2-9CB9-0000F87A369E}")
    public interface IADsADSystemInfo {

        @ComProperty
        String getComputerName();
    }


    public interface IADs {

        @ComProperty
        String getGUID();
    }


    /**
     * JNA binding to the activeds library, using the default Win32 options.
     */
    public interface Activeds extends StdCallLibrary {

        Activeds INSTANCE = Native.load("activeds", Activeds.class, W32APIOptions.DEFAULT_OPTIONS);

        WinNT.HRESULT ADsGetObject(String lpszPathName, Guid.REFIID riid, PointerByReference ppObject);
    }

}
