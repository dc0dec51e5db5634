/*
 * Builds the shared components in one server: users and site variables backed by the cogas
 * connector, a CAS proxy and a notification listener on the private transport, and trusted
 * sessions on the public server. onStart creates the parts in order, because later ones read
 * earlier ones. TrustedSessions reaches back into the application for its user controller and
 * session manager, so a session exists only for a user the controller can log in.
 */
package com.beldara.common.example;

import com.beldara.cogas.messaging.Notification;
import com.beldara.common.cas.ProxyController;
import com.beldara.common.notification.NotificationListener;
import com.beldara.common.security.RemoteManagementLicenseSecurityFilter;
import com.beldara.common.security.TrustedSessionController;
import com.beldara.common.session.WebUserSession;
import com.beldara.common.siteVariables.SiteVariablesController;
import com.beldara.common.siteVariables.SiteVariablesPages;
import com.beldara.common.users.UserController;
import com.beldara.common.users.UserInfo;
import com.beldara.messaging.cas.ImpactLevel;

import org.ralledor.configuration.Configuration;
import org.ralledor.frameworks.ConnectorController;
import org.ralledor.frameworks.CoreEnvironment;
import org.ralledor.frameworks.ServerApplicationRunner;
import org.ralledor.frameworks.ServerApplicationUtils;
import org.ralledor.http.server.Context;
import org.ralledor.http.server.HttpTransport;
import org.ralledor.http.server.annotations.Filters;
import org.ralledor.json.ObjectMapper;
import org.ralledor.logging.Item;
import org.ralledor.logging.Level;
import org.ralledor.services.SessionServerApplication;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.KeyValueStore;
import org.ralledor.tracing.Trace;

/**
 * The shared server components in one program. On the private transport: the site variables
 * (POST /site/variables, kept in the kv table of cogas), the CAS relay (/cas/*, beating every
 * Application.CAS.beatIntervalMs) and the notification listener (POST /listener/notify, polling the
 * service for the site Application.Site), whose notifications are logged. On the operator server: the
 * site-variable pages and the users of UserController. On the public transport: POST
 * /trust/createSession behind the licence filter. args[0] is the configuration file.
 */
public class SharedComponentsExample extends SessionServerApplication<SharedComponentsExample.ExampleSession> {

	static final String NAME = "sharedComponentsExample";

	private SiteVariablesController siteVariablesController;

	private UserController userController;

	/**
	 * The type arguments tell the runner which application and session types it drives, and the
	 * lambda builds the instance from the environment and operator server the runner supplies.
	 */
	public static void main(String[] args) throws Throwable {
		new ServerApplicationRunner().<SharedComponentsExample, ExampleSession>run(args,
				(coreEnvironment, operatorServer) -> new SharedComponentsExample(coreEnvironment, operatorServer));
	}

	public SharedComponentsExample(CoreEnvironment coreEnvironment, HttpTransport operatorServer) throws Throwable {
		super(NAME, coreEnvironment, operatorServer);
	}

	@Override
	public void onStart(Trace parent) throws Throwable {
		Configuration configuration = getConfiguration();
		// One connector serves both the user controller and the kv store.
		Connector connector = new ConnectorController(this).createConnector(parent, "cogas");
		// Must be assigned before requests reach TrustedSessions, which reads this field on every
		// session request.
		userController = new UserController(this, connector);
		getOperatorServer().registerHandlers(userController);

		// SiteVariablesPages needs this controller, so the controller is created first.
		siteVariablesController = new SiteVariablesController(parent, this, new KeyValueStore(connector, "kv", "cogas"));
		getPrivateTransport().registerHandlers(siteVariablesController);
		new SiteVariablesPages(this, siteVariablesController);

		// The beat interval falls back to 60000 ms when Application.CAS.beatIntervalMs is missing.
		getPrivateTransport().registerHandlers(new ProxyController(getTimerScheduler(),
				configuration.getLongValue("Application.CAS.beatIntervalMs", 60000), ImpactLevel.Critical, NAME, null,
				ServerApplicationUtils.createJSONClient(this, "Application.CAS.serviceEndPointConfiguration"), false));

		NotificationListener listener = new NotificationListener(this, configuration.getValue("Application.Site"),
				(trace, notifications) -> {
					// Each notification in a batch becomes its own INFO entry, serialized with
					// ObjectMapper.
					for (Notification notification : notifications) {
						getLogger().log(Level.INFO, "onNotify", new Item("notification", ObjectMapper.writeObjectToString(notification)));
					}
				});
		// The handlers are registered before start is called.
		getPrivateTransport().registerHandlers(listener);
		listener.start();

		// The filter is added ahead of the handlers it guards, and TrustedSessions also names it
		// in @Filters.
		getPublicServer().addFilter(new RemoteManagementLicenseSecurityFilter(this));
		getPublicServer().registerHandlers(new TrustedSessions(this));
	}

	@Override
	public void onStop() {
	}

	public SiteVariablesController getSiteVariablesController() {
		return siteVariablesController;
	}

	/**
	 * The session of a user whom a trusted caller vouches for.
	 */
	public static class ExampleSession extends WebUserSession<SharedComponentsExample> {

		/**
		 * timezoneOffsetMin is passed through unchanged from the createSession request.
		 */
		ExampleSession(SharedComponentsExample service, String token, UserInfo userInfo, int timezoneOffsetMin, boolean webApp) {
			super(service, token, userInfo, timezoneOffsetMin, webApp);
		}

		/**
		 * Closing a session releases nothing beyond what the base session does.
		 */
		@Override
		public void onClose(Trace parent) {
		}
	}

	/**
	 * POST /trust/createSession: a session for an active user of UserController, its token the answer (none
	 * for an unknown user); only while the licence filter lets requests through.
	 */
	@Filters(RemoteManagementLicenseSecurityFilter.class)
	public static class TrustedSessions extends TrustedSessionController<ExampleSession, SharedComponentsExample> {

		TrustedSessions(SharedComponentsExample service) throws Throwable {
			super(service);
		}

		@Override
		protected String handleCreateSession(Trace parent, Context context, int timezoneOffset, String user, boolean webApp,
				String label, String link) throws Throwable {
			// login gives null for a user it does not accept; that becomes a null answer and no
			// session is created.
			UserInfo userInfo = getService().userController.login(parent, user);
			if (userInfo == null) {
				return null;
			}
			// The session is added to the manager before its token is returned, so the token is
			// usable as soon as the caller receives it.
			ExampleSession session = new ExampleSession(getService(), getService().generateSessionToken(), userInfo, timezoneOffset, webApp);
			getService().getSessionManager().addSession(parent, session);
			return session.getToken();
		}
	}

}
