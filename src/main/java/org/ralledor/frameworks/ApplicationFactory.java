/*
 * Lets the runner build an application of the caller's type once the environment and operator
 * transport exist; any throwable from create aborts the run.
 */
package org.ralledor.frameworks;

import org.ralledor.http.server.HttpTransport;

/**
 * Makes the application from the environment and the started operator transport; given to
 * ServerApplicationRunner.run.
 */
@FunctionalInterface
public interface ApplicationFactory<APP extends ServerApplication> {

	APP create(CoreEnvironment coreEnvironment, HttpTransport operatorServer) throws Throwable;

}
