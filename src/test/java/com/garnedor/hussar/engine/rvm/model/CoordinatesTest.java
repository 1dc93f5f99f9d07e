/*
 * Checks the text form of Coordinates. It is type/name:label, then @major.minor.patch when numbers
 * are given, with ? for a null number and no version part when none are given.
 */
package com.garnedor.hussar.engine.rvm.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CoordinatesTest {

    @Test
    void toStringShowsCoordinatesAndVersion() {
        assertEquals("flow/order:main@1.2.3", Coordinates.of("flow", "order", "main", 1, 2, 3).toString());
        assertEquals("flow/order:main@?.2.3", Coordinates.of("flow", "order", "main", null, 2, 3).toString());
        assertEquals("flow/order:main@1.?.3", Coordinates.of("flow", "order", "main", 1, null, 3).toString());
        assertEquals("flow/order:main", Coordinates.of("flow", "order", "main").toString());
    }
}
