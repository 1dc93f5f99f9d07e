/*
 * Stand-in for the platform's entity marker interface, which no registry serves.
 */
package com.garnedor.hussar.platform.core.base.entity;

public interface BaseEntity {
}
