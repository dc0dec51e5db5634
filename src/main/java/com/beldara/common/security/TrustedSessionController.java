/*
 * Base for HTTP controllers that create user sessions through the POST /trust/createSession
 * endpoint. The public handler only forwards its query parameters to handleCreateSession, which
 * each subclass implements and whose returned string becomes the response body. Class annotations
 * set gzip decoding and encoding, the JSON readers, and the writers the framework may choose from.
 * SESSION and SERVICE are bound to each other: the session is tied to its service type and the
 * service to its session type.
 */
package com.beldara.common.security;

import com.beldara.common.session.WebUserSession;

import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.http.server.Context;
import org.ralledor.http.server.GzipContentDecoder;
import org.ralledor.http.server.GzipContentEncoder;
import org.ralledor.http.server.JSONContentReader;
import org.ralledor.http.server.JSONContentWriter;
import org.ralledor.http.server.JSONPatchContentReader;
import org.ralledor.http.server.annotations.ContentDecoders;
import org.ralledor.http.server.annotations.ContentEncoders;
import org.ralledor.http.server.annotations.ContentReaders;
import org.ralledor.http.server.annotations.ContentWriters;
import org.ralledor.http.server.annotations.POST;
import org.ralledor.http.server.annotations.Path;
import org.ralledor.http.server.annotations.QueryParam;
import org.ralledor.services.SessionServerApplication;
import org.ralledor.tracing.Trace;

@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentReaders({ JSONContentReader.class, JSONPatchContentReader.class })
@ContentWriters({ HtmlRemotingWriter.class, JSONContentWriter.class, HtmlElementWriter.class })
public abstract class TrustedSessionController<SESSION extends WebUserSession<SERVICE>, SERVICE extends SessionServerApplication<SESSION>>
{
    private final SERVICE service;

    public TrustedSessionController(SERVICE service) throws Throwable
    {
        this.service = service;
    }

    // The query parameter timeZoneOffset is bound to timezoneOffset; the other names match their
    // parameters.
    @POST
    @Path("/trust/createSession")
    public String createSession(Trace parent, Context context, @QueryParam("timeZoneOffset") int timezoneOffset,
            @QueryParam("user") String user, @QueryParam("webApp") boolean webApp,
            @QueryParam("label") String label, @QueryParam("link") String link) throws Throwable
    {
        return handleCreateSession(parent, context, timezoneOffset, user, webApp, label, link);
    }  

    // Subclasses decide how user, label and link are checked and which string to return; any
    // exception propagates to the framework.
    protected abstract String handleCreateSession(Trace parent, Context context, int timezoneOffset, String user,
            boolean webApp, String label, String link) throws Throwable;

    public SERVICE getService()
    {
        return service;
    }
}
