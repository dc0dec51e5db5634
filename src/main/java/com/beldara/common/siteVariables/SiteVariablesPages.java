/*
 * Adds two operator pages that show site variables: the set currently in force and the set from
 * local configuration. The constructor adds menu entries, registers its GET handlers with the
 * operator server and reads the site name for the page title. Both handlers build an operator
 * page, write the version and then one name-value row per variable, or a notice when there is no
 * set.
 */
package com.beldara.common.siteVariables;

import org.ralledor.annotations.Description;
import org.ralledor.frameworks.OperatorPage;
import org.ralledor.frameworks.ServerApplication;
import org.ralledor.html.deprecated.NameValueList;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.http.server.GzipContentDecoder;
import org.ralledor.http.server.GzipContentEncoder;
import org.ralledor.http.server.JSONContentReader;
import org.ralledor.http.server.annotations.ContentDecoders;
import org.ralledor.http.server.annotations.ContentEncoders;
import org.ralledor.http.server.annotations.ContentReaders;
import org.ralledor.http.server.annotations.ContentWriters;
import org.ralledor.http.server.annotations.GET;
import org.ralledor.http.server.annotations.Path;
import org.ralledor.tracing.Trace;

@Description("Handlers for server operator pages")
@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentReaders(JSONContentReader.class)
@ContentWriters(HtmlElementWriter.class)
public class SiteVariablesPages
{
    private final ServerApplication application;
    private final SiteVariablesController controller;
    private final String site;
    
    
    public SiteVariablesPages(ServerApplication application, SiteVariablesController controller) throws Exception
    {
        this.application = application;
        this.controller = controller;
        
        // Each menu path must match a handler's Path for the entry to reach a page.
        this.application.getMenuBar().add("/operator/siteVariables/view", new String[] {"Site Variables", "View Current" });
        this.application.getMenuBar().add("/operator/siteVariables/local", new String[] {"Site Variables", "View Local" });

        this.application.getOperatorServer().registerHandlers(this);
        
        // Used only in the title of the current-variables page.
        this.site = this.application.getConfiguration().getValue("Application.Site");
    }
    
    @GET
    @Path("/operator/siteVariables/view")
    public Element view(Trace parent) throws Throwable
    {
        OperatorPage page = this.application.buildOperatorPage("Current Site Variables for Site " + site);
        // The cast makes null the array itself rather than a single null name, so the controller
        // returns the whole current set.
        SiteVariables siteVariables = this.controller.getSiteVariables((String [])null);
        // Handles a controller that holds no current set.
        if (siteVariables == null)
        {
            page.content().addInner("No site variables defined");
            return page;
        }
        page.content().addInner("Version: " + siteVariables.getVersion());
        NameValueList list = page.content().returnAddInner(new NameValueList());
        for(SiteVariable siteVariable : siteVariables.getVariables())
        {
            list.add(siteVariable.getName(), siteVariable.getValue());
        }
            
        return page;
    }
    
    @GET
    @Path("/operator/siteVariables/local")
    public Element viewLocal(Trace parent) throws Throwable
    {
        OperatorPage page = this.application.buildOperatorPage("Initial Local Site Variables");
        // The set read from configuration when the controller was built, not what the store now
        // holds; it may be null, which the check below handles.
        SiteVariables siteVariables = this.controller.getLocalSiteVariables();
        if (siteVariables == null)
        {
            page.content().addInner("No site variables defined");
            return page;
        }
        page.content().addInner("Version: " + siteVariables.getVersion());
        NameValueList list = page.content().returnAddInner(new NameValueList());
        for(SiteVariable siteVariable : siteVariables.getVariables())
        {
            list.add(siteVariable.getName(), siteVariable.getValue());
        }
            
        return page;        
    }

}
