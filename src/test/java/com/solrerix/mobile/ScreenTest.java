package com.solrerix.mobile;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;

import roboguice.util.SafeAsyncTask;

/**
 * Screen tests share the app's pool of 25 task threads. A task still running when a test ends
 * hands its result to a main looper that the next test has reset, and waits there for good; over
 * a whole run these would take every thread. So the pool is made large enough for a run.
 */
public abstract class ScreenTest
{
	@Before
	public void widenTaskPool() throws Exception
	{
		Field field = SafeAsyncTask.class.getDeclaredField("DEFAULT_EXECUTOR");
		field.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
		pool.setMaximumPoolSize(500);
		pool.setCorePoolSize(500);
	}
}
