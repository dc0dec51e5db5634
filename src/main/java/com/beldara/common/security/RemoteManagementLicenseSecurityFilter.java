/*
 * Gates every HTTP request on a license fetched periodically from a remote service. The
 * constructor reads the site name and public key from a file, builds a JSON client and schedules
 * update on a timer. update authenticates once, then posts a license request with a fresh
 * challenge and stores the verified response. executeNext asks getSecurityAction on each request
 * whether to reject it, delay it or pass it on. licenseResponse and terminals are shared between
 * the timer thread and request threads and are guarded by this object's monitor.
 */
package com.beldara.common.security;

import javax.servlet.http.HttpServletResponse;

import org.ralledor.concurrent.TimeBase;
import org.ralledor.frameworks.ServerApplication;
import org.ralledor.frameworks.ServerApplicationUtils;
import org.ralledor.http.client.JSONClient;
import org.ralledor.http.client.JSONResponse;
import org.ralledor.http.client.PathAndQuery;
import org.ralledor.http.server.Context;
import org.ralledor.http.server.Filter;
import org.ralledor.http.server.FilterChain;
import org.ralledor.http.server.Response;
import org.ralledor.services.TokenGenerator;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.FileUtils;
import org.ralledor.utils.Utils;

public class RemoteManagementLicenseSecurityFilter extends Filter
{
    private final JSONClient client;
    private final String     publicKey;

    private final String     siteName;
    private final String     hostName;
    private final String     macAddress;
    
    /**
     * Starts as (0, -1, null), so requests are locked until the first verified reply arrives.
     */
    LicenseResponse         licenseResponse;
    private int              terminals;
    private String            authenticateCode;
    private TokenGenerator   tokenGenerator;
    
    public RemoteManagementLicenseSecurityFilter(ServerApplication application) throws Throwable
    {
        authenticateCode = null;
        hostName = Utils.getLocalHostName();
        // A configured override takes the place of the MAC address read from the machine.
        String macAddress = application.getConfiguration().getValue("Application.debug.macAddressOverride",null);
        if (macAddress == null)
            macAddress = Utils.getMacAddress();
        this.macAddress = macAddress;
        // Timer period in milliseconds between license checks.
        long refresh = application.getConfiguration().getLongValue("Application.Licensing.refresh", 60000); // Every minute
        tokenGenerator = new TokenGenerator();
        // First line is the site name, second line the public key
        String keyknowledge = FileUtils.readTextFile(application.getConfiguration().getValue("Application.Licensing.publicKeyFile"));
        // A file with fewer than two lines makes construction fail here; trim also strips a
        // trailing carriage return left by Windows line endings.
        String [] split = keyknowledge.split("\n");
        siteName = split[0].trim();
        publicKey = split[1].trim();
        client = ServerApplicationUtils.createJSONClient(application,
                "Application.Licensing.serviceEndPointConfiguration");
        licenseResponse = new LicenseResponse(0, -1, null);
        // The first check runs after 1000 ms, then every refresh milliseconds.
        application.getTimerScheduler().schedule("LicenseCheck", TimeBase.FREE, 1000, refresh,
                (trace, task) -> update(trace));
    }

    public void update(Trace parent) throws Throwable
    {
        // Authentication runs only while no code is held; once obtained, the code is reused by
        // every later license request.
        if (authenticateCode == null)
        {
            AuthenticateRequest authenticateRequest = new AuthenticateRequest(siteName, hostName, macAddress);
            AuthenticateResponse authenticateResponse = client.postJSON(parent, null,
                    new PathAndQuery("/license/authenticate").toString(), authenticateRequest, AuthenticateResponse.class).get();
            authenticateCode = SiteSecurity.decrypt(publicKey, authenticateResponse.getChallengeText());
        }
        // Read under the lock because terminals is shared with other threads.
        int terminals = 0;
        synchronized (this)
        {
            terminals = this.terminals;
        }
        // A new challenge per request ties the reply to this request only.
        String managementChallenge = tokenGenerator.next();
        LicenseRequest request = new LicenseRequest(siteName, hostName, terminals, managementChallenge, authenticateCode);
        LicenseResponse licenseResponse = null;
        JSONResponse<LicenseResponse> response = client.postJSON(parent, null, 
                new PathAndQuery("/license/request").toString(), request, LicenseResponse.class);
        // Any status other than 200 stores the locked fallback, replacing a license granted
        // earlier.
        if (response.getStatusCode() != 200)
        {
            licenseResponse = new LicenseResponse(0, -1, null);
        }
        else    
        {
            licenseResponse = response.get();

            // The solution must match our challenge, otherwise the response is rejected
            String solution = SiteSecurity.decrypt(publicKey, licenseResponse.getManagementSolution());
            if (!managementChallenge.equals(solution))
                licenseResponse = new LicenseResponse(0, -1, null);
        }
        
        // If a post or decrypt throws, execution never reaches this point, so the previous
        // response stays in force.
        synchronized (this)
        {
            this.licenseResponse = licenseResponse;
        }        
    }

    public long getSecurityAction()
    {
        synchronized (this)
        {
            // The action applies only after expiration: expiration 0 with action -1 always locks,
            // while a future expiration yields 0 and requests pass freely.
            if (System.currentTimeMillis() > this.licenseResponse.getExpiration())
                return this.licenseResponse.getAction();
        }
        return 0;
    }

    @Override
    public Response<?> executeNext(Trace trace, Context context, FilterChain next) throws Throwable
    {
        long action = getSecurityAction();
        // A negative action rejects the request without calling the rest of the chain.
        if (action < 0)
            return new Response<Object>(423); // Locked

        // A positive action is taken as milliseconds and holds the request thread for that long.
        if (action > 0)  // If system actions requires a delay introduce delay e.g. 1 second
            Thread.sleep(action);

        HttpServletResponse response = context.getHttpServletResponse();  // TODO - Consider moving Access-Control-Allow-Origin
        // Added only to requests that pass the license check.
        response.addHeader("Access-Control-Allow-Origin", "*");
        return next.next(trace, context);
    }
    
    public String getSiteName()
    {
        return siteName;
    }

}
