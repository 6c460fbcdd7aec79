package com.velvonex.malmanac;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.ApiStub;

/**
 * Runs a test class under Robolectric with the stub API server up, where UrlMessage points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

    @BeforeClass
    public static void startStub() throws Exception {
        ApiStub.start();
    }

    @AfterClass
    public static void stopStub() {
        ApiStub.stop();
    }

    /** Replies arrive on OkHttp's threads: runs the main looper until the condition holds, 10 s at most. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
