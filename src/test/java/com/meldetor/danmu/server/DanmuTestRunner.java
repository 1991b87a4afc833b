package com.meldetor.danmu.server;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that first starts the replacement server on a free loopback port and points
 * the app at it (danmu.server), before any Application is created. The server's package is shared
 * with the sandbox, so tests see the same server instance.
 */
public class DanmuTestRunner extends RobolectricTestRunner {
    public static final DanmuServer SERVER = DanmuServer.start();

    static {
        System.setProperty("danmu.server", SERVER.getBaseUrl());
    }

    public DanmuTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.meldetor.danmu.server")
                .build();
    }
}
