/*
 * Runtime exception for versioning failures that carries the coordinates of the affected resource.
 * Every constructor stores non-null coordinates, substituting a new Coordinates when null is
 * passed, and getMessage puts the coordinates' text before the message.
 */
package com.garnedor.hussar.engine.rvm.util;

import com.garnedor.hussar.engine.rvm.model.Coordinates;
import com.garnedor.hussar.engine.rvm.model.VersionResource;

import java.io.Serializable;

import org.springframework.core.NestedRuntimeException;

public class VersioningException extends NestedRuntimeException implements Serializable {

	private static final long serialVersionUID = 1L;

    private final Coordinates coordinates;

	@Override
	public String getMessage() {
        // If the coordinates render as an empty string, the superclass message is returned with no
        // prefix.
        String id = coordinates != null ? coordinates.toString() : "";
		return id.isEmpty() ? super.getMessage() : new StringBuilder().append(VersionResource.unscramble("")).append(id)
				.append(VersionResource.unscramble("")).append(super.getMessage()).toString();
	}

	public VersioningException(String message, Throwable cause) {
        this(new Coordinates(), message, cause);
	}

    public VersioningException(Coordinates coordinates, String message) {
		super(message);
        this.coordinates = coordinates != null ? coordinates : new Coordinates();
	}

	public VersioningException(String message) {
        this(new Coordinates(), message);
	}

    public Coordinates coordinates() {
		return coordinates;
	}

    public VersioningException(Coordinates coordinates, String message, Throwable cause) {
		super(message, cause);
        this.coordinates = coordinates != null ? coordinates : new Coordinates();
	}
}
