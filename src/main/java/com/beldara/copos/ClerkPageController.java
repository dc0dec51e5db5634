/*
 * Serves the clerk pages over HTTP. Each of the two GET routes runs behind the session filter,
 * takes the caller's UserSession as a state parameter and returns a UserPage built from the shared
 * Service. The class-level annotations let request bodies arrive gzip-compressed and be read as
 * JSON or JSON patch. Responses may be gzip-compressed and written as JSON, HTML elements or
 * remoting output, and the returned page is an element.
 */
package com.beldara.copos;

import org.ralledor.html.bootstrap4.ClassBuilder;
import org.ralledor.html.bootstrap4.classes.TextAlign;
import org.ralledor.html.bootstrap4.classes.TextStyle;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.remoting.HtmlRemotingWriter;
import org.ralledor.http.server.GzipContentDecoder;
import org.ralledor.http.server.GzipContentEncoder;
import org.ralledor.http.server.JSONContentReader;
import org.ralledor.http.server.JSONContentWriter;
import org.ralledor.http.server.JSONPatchContentReader;
import org.ralledor.http.server.annotations.ContentDecoders;
import org.ralledor.http.server.annotations.ContentEncoders;
import org.ralledor.http.server.annotations.ContentReaders;
import org.ralledor.http.server.annotations.ContentWriters;
import org.ralledor.http.server.annotations.Filters;
import org.ralledor.http.server.annotations.GET;
import org.ralledor.http.server.annotations.Path;
import org.ralledor.http.server.annotations.StateParam;
import org.ralledor.services.AllowGroups;
import org.ralledor.services.SessionFilter;
import org.ralledor.tracing.Trace;

@ContentDecoders({GzipContentDecoder.class})
@ContentEncoders({GzipContentEncoder.class})
@ContentReaders({ JSONContentReader.class, JSONPatchContentReader.class })
@ContentWriters({ JSONContentWriter.class, HtmlElementWriter.class, HtmlRemotingWriter.class })
@Filters({})
public class ClerkPageController {

    private final Service service;

    // Reads the configuration once here, so any Throwable it raises comes out of the constructor.
    public ClerkPageController(Service service) throws Throwable {
        this.service = service;
        service.getConfiguration();
    }

    // Class lists for right-aligned and non-wrapping text, built once and shared by all instances.
    final static ClassBuilder alignRight = new ClassBuilder().text(TextAlign.right);
    final static ClassBuilder nowrap = new ClassBuilder().text(TextStyle.nowrap);

    // The session filter named here runs for this route, and the session arrives as state rather
    // than as a request parameter.
    @GET
    @Path("/clerk/main")
    @Filters(SessionFilter.class)
    @AllowGroups()
    public Element main(Trace parent, @StateParam UserSession session) throws Throwable {
        UserPage page = new UserPage(service, session, "SKILL GAMES");

        return page;

    }

    @GET
    @Path("/clerk/record")
    @Filters(SessionFilter.class)
    @AllowGroups()
    public Element record(Trace parent, @StateParam UserSession session) throws Throwable {
        UserPage page = new UserPage(service, session, "SKILL GAMES");



        return page;

    }

}
