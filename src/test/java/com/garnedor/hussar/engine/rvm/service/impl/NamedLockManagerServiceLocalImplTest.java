/*
 * Tests the in-process named lock service, where a lock is keyed by a group and a name. A blocking
 * acquire waits until the holder releases. A non-blocking acquire answers null while the lock is
 * held and succeeds after release. A handle may be released only once; a second release throws
 * NamedLockException.
 */
package com.garnedor.hussar.engine.rvm.service.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garnedor.hussar.engine.rvm.service.NamedLockManagerService;
import com.garnedor.hussar.engine.rvm.util.NamedLockException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class NamedLockManagerServiceLocalImplTest {

    private final NamedLockManagerService locks = new NamedLockManagerServiceLocalImpl();

    @Test
    void blockingAcquireWaitsForRelease() throws Exception {
        NamedLockManagerService.Handle held = locks.acquire("version", "1", true);
        CompletableFuture<NamedLockManagerService.Handle> waiting =
                CompletableFuture.supplyAsync(() -> locks.acquire("version", "1", true));
        // The pause gives the async acquire time to start and block. The next check only proves it
        // has not finished within 200 ms.
        Thread.sleep(200);
        assertFalse(waiting.isDone());
        held.release();
        // The timeout makes the test fail rather than hang if release does not wake the waiter;
        // the waiter's handle is then released too.
        waiting.get(5, TimeUnit.SECONDS).release();
    }

    @Test
    void nonBlockingAcquireGetsNullWhileHeld() {
        NamedLockManagerService.Handle held = locks.acquire("version", "2", true);
        assertNull(locks.acquire("version", "2", false));
        held.release();
        NamedLockManagerService.Handle again = locks.acquire("version", "2", false);
        assertNotNull(again);
        again.release();
    }

    @Test
    void secondReleaseThrows() {
        NamedLockManagerService.Handle handle = locks.acquire("version", "3", false);
        handle.release();
        assertThrows(NamedLockException.class, handle::release);
    }
}
