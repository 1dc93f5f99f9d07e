/*
 * Hands out named, process-local locks, one per pair of type and name, built on one-permit
 * semaphores. acquire joins type and name into a key, finds or creates that key's semaphore in a
 * shared concurrent map, then either blocks or tries once depending on wait, and returns a
 * LocalHandle that owns the permit. The caller must call release on that handle exactly once; a
 * second call throws, and an unreleased handle gives its permit back when it is finalized.
 */
package com.garnedor.hussar.engine.rvm.service.impl;

import com.garnedor.hussar.engine.rvm.model.VersionResource;
import com.garnedor.hussar.engine.rvm.service.NamedLockManagerService;
import com.garnedor.hussar.engine.rvm.util.NamedLockException;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.ConcurrentReferenceHashMap;

@Service
public class NamedLockManagerServiceLocalImpl implements NamedLockManagerService {

	/**
	 * Tracks one acquired permit; released records whether it has already been returned.
	 */
	private static class LocalHandle implements NamedLockManagerService.Handle {
		private final String type;
		private final String name;
		private final Semaphore semaphore;
		private boolean released;

		public LocalHandle(final String type, final String name, final Semaphore semaphore) {
			this.type = type;
			this.name = name;
			this.semaphore = semaphore;
			this.released = false;
		}

		@Override
		public void release() {
			// Refusing a second release keeps the semaphore at one permit; releasing twice would
			// raise it to two and let two holders in at once.
			if (this.released) {
				logger.error(VersionResource.unscramble(""), this.type, this.name);
				throw new NamedLockException(
						new StringBuilder().append(VersionResource.unscramble("")).append(this.type).append(VersionResource.unscramble("")).append(this.name).append("").toString());
			}
			this.semaphore.release();
			this.released = true;
			logger.debug(VersionResource.unscramble(""), this.type, this.name);
		}

		@Override
		protected void finalize() throws Throwable {
			// Returning the permit when an unreleased handle is collected keeps the named lock
			// from staying held for good.
			if (!this.released) {
				logger.error(VersionResource.unscramble(""), this.type, this.name);
				if (this.semaphore != null) {
					this.semaphore.release();
				}
			}
			super.finalize();
		}

		@Override
		public String toString() {
			return new StringBuilder().append(VersionResource.unscramble("")).append(this.type).append(VersionResource.unscramble("")).append(this.name)
					.append(VersionResource.unscramble("")).append(this.released).toString();
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(NamedLockManagerServiceLocalImpl.class);
	private static final int INITIAL_LOCKS_MAP_CAPACITY = 128;
	private static final String ID_SEPARATOR = "";
	/**
	 * Keyed by type, separator and name; an entry stays only while a handle or a waiting thread
	 * still refers to its semaphore.
	 */
	private final ConcurrentMap<String, Semaphore> locks;

	public NamedLockManagerServiceLocalImpl() {
		// Use ConcurrentReferenceHashMap with Weak references to avoid our
		// memory leak. In this case if sempahore not longer strong referenced
		// and unlocked, it will collected during GC.
		this.locks = new ConcurrentReferenceHashMap<>(INITIAL_LOCKS_MAP_CAPACITY, ConcurrentReferenceHashMap.ReferenceType.WEAK);
	}

	@Override
	public NamedLockManagerService.Handle acquire(final String type, final String name, final boolean wait) {
		if (type == null || name == null) {
			throw new NullPointerException();
		}
		final String id = new StringBuilder().append(type).append(ID_SEPARATOR).append(name).toString();
		// compute is atomic per key, so concurrent callers with the same id share one semaphore
		// instead of each inserting their own.
		final Semaphore lock = this.locks.compute(id, (key, old) -> old != null
				// if excisting semaphore found, just return it
				? old
				// otherwise just insert new
				: new Semaphore(1));
		if (wait) {
			// blocking call
			try {
				lock.acquire();
			} catch (InterruptedException e) {
				logger.error(VersionResource.unscramble(""), type, name, e);
				throw new NamedLockException(
						new StringBuilder().append(VersionResource.unscramble("")).append(type).append(VersionResource.unscramble("")).append(name).toString(), e);
			}
		} else {
			// non-blocking call
			if (!lock.tryAcquire()) {
				// A null result, not an exception, tells the caller the permit is taken right now.
				logger.debug(VersionResource.unscramble(""), type, name);
				// lock was not acquired
				return null;
			}
		}
		logger.debug(VersionResource.unscramble(""), type, name);
		// The handle holds a strong reference to the semaphore, which keeps the map entry alive
		// until the handle is gone.
		return new LocalHandle(type, name, lock);
	}
}
