package com.telteno.common.webapp;

import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.ErrorHandler;

/**
 * Returning no writer makes Jetty send error responses with an empty body instead of its HTML
 * error page.
 */
public final class EmptyBodyErrorHandler extends ErrorHandler {
    @Override
    protected Writer getAcceptableWriter(Request baseRequest, HttpServletRequest request, HttpServletResponse response) {
        return null;
    }
}
