package com.zalvitro.audioedit;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/** Robolectric runs the tests with this application (Test + the manifest's name): each test starts clean. */
public class TestZZApplication extends ZZApplication implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
        try {
            TestSupport.forgetEarlierTests();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
