/*
 * Integration tests of the resource version service, run in the Spring context of
 * RvmExampleApplication against its database. They cover numbering under each VersionStrategy,
 * reading the latest or a matching version, listing versions and latest coordinates, copying, and
 * marking versions deleted. JUnit builds a new instance for each test method, so the random type
 * differs per test and each test starts with no versions. JdbcTemplate and the mapper read the
 * tables directly where the service API shows nothing, such as a content's reference count.
 */
package com.garnedor.hussar.engine.rvm.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnedor.hussar.engine.rvm.dao.RvmResourceMapper;
import com.garnedor.hussar.engine.rvm.example.RvmExampleApplication;
import com.garnedor.hussar.engine.rvm.model.Coordinates;
import com.garnedor.hussar.engine.rvm.model.VersionResource;
import com.garnedor.hussar.engine.rvm.model.VersionStrategy;
import com.garnedor.hussar.engine.rvm.service.ResourceVersionManageService;
import com.garnedor.hussar.engine.rvm.util.VersioningException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(classes = RvmExampleApplication.class)
class ResourceVersionManageServiceImplTest {

    @Autowired
    private ResourceVersionManageService service;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private RvmResourceMapper resourceMapper;

    /** A type of its own for each test, so that rows of earlier runs do not matter. */
    private final String type = "t-" + UUID.randomUUID();

    /**
     * Null numbers are left unset so the strategy chooses them. The helper returns the coordinates
     * the service assigned.
     */
    private Coordinates save(String name, String label, Integer major, Integer minor, Integer patch,
                             String content, VersionStrategy strategy) {
        VersionResource resource = new VersionResource();
        resource.setType(type);
        resource.setName(name);
        resource.setLabel(label);
        resource.setMajor(major);
        resource.setMinor(minor);
        resource.setPatch(patch);
        resource.setContent(content);
        return service.save(resource, strategy);
    }

    private String version(Coordinates coordinates) {
        return coordinates.getMajor() + "." + coordinates.getMinor() + "." + coordinates.getPatch();
    }

    private String version(VersionResource resource) {
        return resource.getMajor() + "." + resource.getMinor() + "." + resource.getPatch();
    }

    @Test
    void saveNumbersFromNoVersion() {
        // Names a, b and c are separate resources, each without history. So MAJOR, MINOR and PATCH
        // count as if the last version were 0.0.0, giving 1.0.0, 0.1.0 and 0.0.1.
        assertEquals(type + "/a:main@1.0.0", save("a", "main", null, null, null, "x", VersionStrategy.MAJOR).toString());
        assertEquals("0.1.0", version(save("b", "main", null, null, null, "x", VersionStrategy.MINOR)));
        assertEquals("0.0.1", version(save("c", "main", null, null, null, "x", VersionStrategy.PATCH)));
        // the saved resource loads by its id through the base mapper's generated select
        assertEquals("a", resourceMapper.selectById(jdbc.queryForObject(
                "SELECT RESOURCE_ID FROM engine_resource WHERE TYPE = ? AND NAME = 'a'", Long.class, type)).getName());
    }

    @Test
    void saveNumbersFromTheLastVersion() {
        save("a", "main", null, null, null, "x", VersionStrategy.MAJOR);
        // After 1.0.0, each strategy bumps its number on the newest version and zeroes the lower
        // ones. MINOR gives 1.1.0, PATCH 1.1.1, MAJOR 2.0.0.
        assertEquals("1.1.0", version(save("a", "main", null, null, null, "x", VersionStrategy.MINOR)));
        assertEquals("1.1.1", version(save("a", "main", null, null, null, "x", VersionStrategy.PATCH)));
        assertEquals("2.0.0", version(save("a", "main", null, null, null, "x", VersionStrategy.MAJOR)));
        // the last version of the given major, or of the given major and minor
        assertEquals("1.2.0", version(save("a", "main", 1, null, null, "x", VersionStrategy.MINOR)));
        // The line above found 1.1.1 as the last of major 1 and gave 1.2.0 although 2.0.0 exists.
        // Here the last of 1.1 is 1.1.1, so PATCH gives 1.1.2 though 1.2.0 is newer.
        assertEquals("1.1.2", version(save("a", "main", 1, 1, null, "x", VersionStrategy.PATCH)));
    }

    @Test
    void saveExactKeepsTheGivenNumbers() {
        assertEquals("3.4.5", version(save("a", "main", 3, 4, 5, "x", VersionStrategy.EXACT)));
        // A null strategy keeps the given numbers, as EXACT does.
        assertEquals("3.4.6", version(save("a", "main", 3, 4, 6, "x", null)));
        // Saving numbers that already exist is rejected. The last assertion shows the first
        // content x stays stored.
        assertThrows(VersioningException.class, () -> save("a", "main", 3, 4, 5, "y", VersionStrategy.EXACT));
        // EXACT needs all three numbers; a missing minor fails with NullPointerException, not
        // VersioningException.
        assertThrows(NullPointerException.class, () -> save("a", "main", 3, null, 7, "y", VersionStrategy.EXACT));
        assertEquals("x", service.get(Coordinates.of(type, "a", "main", 3, 4, 5)).getContent());
    }

    @Test
    void getAnswersTheLatestOrTheMatchingVersion() {
        save("a", "main", null, null, null, "one", VersionStrategy.MAJOR);
        save("a", "main", null, null, null, "one.one", VersionStrategy.MINOR);
        save("a", "main", null, null, null, "two", VersionStrategy.MAJOR);

        VersionResource latest = service.get(Coordinates.of(type, "a", "main"));
        assertEquals("2.0.0", version(latest));
        assertEquals("two", latest.getContent());

        // With only major 1 given, the latest within that major is 1.1.0, not the overall latest
        // 2.0.0.
        VersionResource major1 = service.get(Coordinates.of(type, "a", "main", 1, null, null));
        assertEquals("1.1.0", version(major1));
        assertEquals("one.one", major1.getContent());

        // With true as the second argument the version comes back without its content.
        assertNull(service.get(Coordinates.of(type, "a", "main"), true).getContent());
        // An unknown major and an unknown resource both answer null.
        assertNull(service.get(Coordinates.of(type, "a", "main", 9, null, null)));
        assertNull(service.get(Coordinates.of(type, "unknown", "main")));
    }

    @Test
    void listAnswersMatchingVersionsNewestFirst() {
        save("a", "main", null, null, null, "one", VersionStrategy.MINOR);
        save("a", "main", null, null, null, "two", VersionStrategy.MINOR);
        save("a", "main", null, null, null, "three", VersionStrategy.MAJOR);

        List<VersionResource> all = service.list(Coordinates.of(type, "a", "main"), false);
        // Two MINOR saves gave 0.1.0 and 0.2.0, then MAJOR gave 1.0.0. The list is ordered by
        // version, newest first.
        assertEquals(Arrays.asList("1.0.0", "0.2.0", "0.1.0"), all.stream().map(this::version).collect(Collectors.toList()));
        assertEquals(Arrays.asList("three", "two", "one"), all.stream().map(VersionResource::getContent).collect(Collectors.toList()));

        List<VersionResource> major0 = service.list(Coordinates.of(type, "a", "main", 0, null, null), true);
        assertEquals(Arrays.asList("0.2.0", "0.1.0"), major0.stream().map(this::version).collect(Collectors.toList()));
        assertNull(major0.get(0).getContent());

        // A known resource with no matching versions gives an empty list, while an unknown
        // resource gives null on the next line.
        assertTrue(service.list(Coordinates.of(type, "a", "main", 5, null, null)).isEmpty());
        assertNull(service.list(Coordinates.of(type, "unknown", "main")));
    }

    @Test
    void listCoordinatesAnswersTheLatestOfEachResourceOfTheTenant() {
        save("a", "main", null, null, null, "x", VersionStrategy.MINOR);
        save("a", "main", null, null, null, "x", VersionStrategy.MINOR);
        save("a", "dev", null, null, null, "x", VersionStrategy.PATCH);
        save("b", "main", null, null, null, "x", VersionStrategy.MAJOR);

        // Each name and label pair appears once at its latest version: a:main holds 0.1.0 and
        // 0.2.0, but only 0.2.0 is listed.
        assertEquals(new HashSet<>(Arrays.asList(type + "/a:main@0.2.0", type + "/a:dev@0.0.1", type + "/b:main@1.0.0")),
                names(service.listCoordinatesByType(type)));
        assertEquals(new HashSet<>(Arrays.asList(type + "/a:main@0.2.0", type + "/a:dev@0.0.1")),
                names(service.listCoordinatesByTypeAndName(type, "a")));
        assertEquals(new HashSet<>(Arrays.asList(type + "/a:main@0.2.0", type + "/b:main@1.0.0")),
                names(service.listCoordinatesByTypeAndLabel(type, "main")));
        assertEquals(new HashSet<>(Arrays.asList(type + "/a:dev@0.0.1")), names(service.listCoordinates(type, "a", "dev")));

        // The stub EngineTenantUtil reads the tenant from this property, defaulting to 0. Under
        // another tenant the rows saved above are invisible. The finally block restores the
        // default for later tests.
        System.setProperty("hussar.tenant-id", "other-" + type);
        try {
            assertTrue(service.listCoordinatesByType(type).isEmpty());
            assertTrue(service.listCoordinates(type, "a", "dev").isEmpty());
        } finally {
            System.clearProperty("hussar.tenant-id");
        }
    }

    private HashSet<String> names(List<Coordinates> coordinates) {
        // Sets compare the coordinates regardless of the order the service returns them in.
        return coordinates.stream().map(Coordinates::toString).collect(Collectors.toCollection(HashSet::new));
    }

    @Test
    void copySharesTheOriginContent() {
        save("a", "main", null, null, null, "shared", VersionStrategy.MAJOR);
        VersionResource destination = new VersionResource();
        destination.setType(type);
        destination.setName("b");
        destination.setLabel("main");

        // The origin's latest version is 1.0.0, but b has no history, so MINOR on the destination
        // gives 0.1.0.
        Coordinates copied = service.copy(Coordinates.of(type, "a", "main"), destination, VersionStrategy.MINOR);
        assertEquals(type + "/b:main@0.1.0", copied.toString());
        assertEquals("shared", service.get(copied).getContent());
        // The copy points at the origin's content row instead of a new one, so that row's
        // reference count is 2.
        assertEquals(2L, jdbc.queryForObject("SELECT c.REF_COUNT FROM engine_content c"
                + " JOIN engine_version v ON v.CONTENT_ID = c.CONTENT_ID"
                + " JOIN engine_resource r ON r.RESOURCE_ID = v.RESOURCE_ID WHERE r.TYPE = ? AND r.NAME = 'b'", Long.class, type));

        // Copying from an unknown origin answers null.
        assertNull(service.copy(Coordinates.of(type, "unknown", "main"), destination, VersionStrategy.MINOR));
    }

    @Test
    void deleteMarksTheLatestVersionDeleted() {
        save("a", "main", null, null, null, "one", VersionStrategy.MINOR);
        save("a", "main", null, null, null, "two", VersionStrategy.MINOR);

        // Without numbers, delete marks the latest version, 0.2.0, deleted and returns its number;
        // get then falls back to 0.1.0.
        assertEquals("0.2.0", version(service.delete(Coordinates.of(type, "a", "main"))));
        assertEquals("0.1.0", version(service.get(Coordinates.of(type, "a", "main"))));
        // a deleted number is not handed out again
        assertEquals("0.3.0", version(save("a", "main", null, null, null, "three", VersionStrategy.MINOR)));
        // A version already marked deleted no longer matches, so deleting it again answers null.
        assertNull(service.delete(Coordinates.of(type, "a", "main", 0, 2, 0)));
    }

    @Test
    void deleteAllMarksEveryMatchingVersionDeleted() {
        save("a", "main", null, null, null, "one", VersionStrategy.MINOR);
        save("a", "main", null, null, null, "two", VersionStrategy.MINOR);

        // Every matching version is returned, newest first.
        List<Coordinates> deleted = service.deleteAll(Coordinates.of(type, "a", "main"));
        assertEquals(Arrays.asList(type + "/a:main@0.2.0", type + "/a:main@0.1.0"),
                deleted.stream().map(Coordinates::toString).collect(Collectors.toList()));
        // After deleteAll, list gives an empty list rather than null, yet get answers null.
        assertTrue(service.list(Coordinates.of(type, "a", "main")).isEmpty());
        assertNull(service.get(Coordinates.of(type, "a", "main")));
    }
}
