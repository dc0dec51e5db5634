/*
 * Holds the site variables currently in force and serves them over HTTP. At construction it reads
 * the variables from local configuration and any set stored under a key in a KeyValueStore,
 * preferring the stored one, and installs it through update. update accepts a set only when its
 * version is higher than the current one, then swaps in a fresh name index and writes the set back
 * to the store. Readers copy the map or set reference under this object's lock and read it
 * afterwards without the lock, which works because a published map is never changed.
 */
package com.beldara.common.siteVariables;

import java.util.ArrayList;
import java.util.HashMap;

import org.ralledor.frameworks.ServerApplication;
import org.ralledor.http.server.GzipContentDecoder;
import org.ralledor.http.server.GzipContentEncoder;
import org.ralledor.http.server.JSONContentReader;
import org.ralledor.http.server.JSONContentWriter;
import org.ralledor.http.server.annotations.ContentDecoders;
import org.ralledor.http.server.annotations.ContentEncoders;
import org.ralledor.http.server.annotations.ContentParam;
import org.ralledor.http.server.annotations.ContentReaders;
import org.ralledor.http.server.annotations.ContentWriters;
import org.ralledor.http.server.annotations.POST;
import org.ralledor.http.server.annotations.Path;
import org.ralledor.json.ObjectMapper;
import org.ralledor.sqldb.KeyValueStore;
import org.ralledor.tracing.Trace;

@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentReaders(JSONContentReader.class)
@ContentWriters(JSONContentWriter.class)
public class SiteVariablesController
{
    private final SiteVariables localSiteVariables;
    private SiteVariables currentSiteVariables;
    /**
     * Name-to-variable index of currentSiteVariables, always replaced together with it.
     */
    private HashMap<String, SiteVariable> map;
    private final KeyValueStore keyValueStore;
    private final String key;
    

    public SiteVariablesController(Trace parent, ServerApplication application, KeyValueStore keyValueStore, String key) throws Throwable
    {
        this.keyValueStore = keyValueStore;
        this.key = key;
        this.localSiteVariables = application.getConfiguration().getJSONObject("Application.SiteVariables", SiteVariables.class);
        // A stored set wins over configuration even with a lower version, because it is installed
        // while no current set exists.
        SiteVariables siteVariables = this.keyValueStore.read(parent, this.key, SiteVariables.class);
        
        if (siteVariables == null)
            siteVariables = this.localSiteVariables;
        
        update(parent, siteVariables);
    }
    
    public SiteVariablesController(Trace parent, ServerApplication serverApplication, KeyValueStore keyValueStore) throws Throwable
    {
        this(parent,serverApplication,keyValueStore,"SiteVariables");
    }
    
    public void update(Trace parent, SiteVariables siteVariables) throws Throwable
    {
        // Built outside the lock; if a name repeats, the last entry wins.
        HashMap<String, SiteVariable> map = new HashMap<String, SiteVariable>();
        for(SiteVariable siteVariable : siteVariables.getVariables())
            map.put(siteVariable.getName(), siteVariable);
            
        synchronized(this)
        {
            // Only newer versions replace the current variables and are persisted
            if (this.currentSiteVariables == null || this.currentSiteVariables.getVersion() < siteVariables.getVersion())
            {        
                this.currentSiteVariables = siteVariables;
                this.map = map;
                String json = ObjectMapper.writeObjectToString(siteVariables);
                this.keyValueStore.write(parent, key, json);
            }
        }
    }
    
    public SiteVariables getLocalSiteVariables()
    {
        return this.localSiteVariables;
    }
    
    /**
     * No names, or a null array, returns the whole current set itself rather than a copy.
     */
    public SiteVariables getSiteVariables(String... variables)
    {
        if (variables == null || variables.length == 0)
        {
            synchronized(this)
            {
                return this.currentSiteVariables;
            }
        }
        // Version and map are read in one locked block so the result carries the version of the
        // map it was built from.
        long version;
        HashMap<String, SiteVariable> map;
        synchronized(this)
        {
            version = this.currentSiteVariables.getVersion();
            map =  this.map;
        }
        ArrayList<SiteVariable> list = new ArrayList<SiteVariable>();
        // Unknown names are skipped and repeated names give repeated entries; asking for a and x
        // where only a exists returns one variable tagged with the current version.
        for(String variable : variables)
        {
            SiteVariable siteVariable = map.get(variable);
            if (siteVariable != null)
                list.add(siteVariable);                
        }

        return new SiteVariables(version, list.toArray(new SiteVariable[list.size()]));
    }
    
    public SiteVariable getSiteVariable(String variable)
    {
        HashMap<String, SiteVariable> map;
        synchronized(this)
        {
            map = this.map;
        }
        // Null when the name is unknown.
        return map.get(variable);
    }
    
    public String getValue(String variable)
    {
        HashMap<String, SiteVariable> map;
        synchronized(this)
        {
            map = this.map;
        }
        
        SiteVariable siteVariable = map.get(variable);
        // An unknown name gives null, the same as a variable whose value is null.
        if (siteVariable == null)
            return null;
        return siteVariable.getValue();
    }
    
    @POST
    @Path("/site/variables")
    public SiteVariables getSiteVariables(Trace parent, @ContentParam String[] variables)
    {
        return getSiteVariables(variables);
    }
    
}
