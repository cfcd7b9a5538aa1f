package com.solrerix.mobile;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import workserver.WorkServer;

/** Tests of a test class share one replacement server, started on a free port. */
public abstract class AgainstServer extends ScreenTest
{
	protected static WorkServer server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = WorkServer.start(0);
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}
}
