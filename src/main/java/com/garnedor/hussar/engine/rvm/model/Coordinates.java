/*
 * Holds a resource's type, name and label with an optional major, minor and patch version number,
 * any of which may be null. Instances come from the of factories or from valueOf, which matches a
 * whole string against a compiled pattern and reads six named groups from it. toString renders the
 * fields as type/name:label@version and drops or marks absent parts.
 */
package com.garnedor.hussar.engine.rvm.model;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 引擎坐标+版本信息
 * </p>
 *
 */
public class Coordinates {

    /**
     * Used only by parseInteger, to log a version group that is not a valid integer.
     */
    private static final Logger logger = LoggerFactory.getLogger(Coordinates.class);

    /**
     * 资源类型
     */
    private String type;

    /**
     * 引擎/资源实际名称
     */
    private String name;

    /**
     * 引擎/资源标识
     */
    private String label;

    /**
     * 一般对应主版本号
     */
    private Integer major;

    /**
     * 次版本号
     */
    private Integer minor;
  
    /**
     * Third version number; in toString a non-null patch forces the full three-part form.
     */
    private Integer patch;

    /**
     * Compiled once at class load from text restored by VersionResource.unscramble; valueOf needs
     * an input to match it entirely and reads each field from one of its named groups.
     */
    private static final Pattern REGEXP_VERSION = Pattern.compile(VersionResource.unscramble(""));

    public Coordinates() {
    }

    public void setPatch(Integer patch) {
        this.patch = patch;
    }

    public Integer getMajor() {
        return major;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMinor(Integer minor) {
        this.minor = minor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public static Coordinates of( String type,
                                  String name,
                                 String label) {
        return of(type, name, label, null, null, null);
    }

    public static Coordinates of( String type,
                                  String name,
                                 String label, Integer major, Integer minor, Integer patch) {
        Coordinates coordinates = new Coordinates();
        coordinates.setType(type);
        coordinates.setName(name);
        coordinates.setLabel(label);
        coordinates.setMajor(major);
        coordinates.setMinor(minor);
        coordinates.setPatch(patch);
        return coordinates;
    }

    public static Coordinates of(Integer major, Integer minor, Integer patch) {
        // Only version numbers are set, so toString starts directly with '@', e.g. of(1, 2, null)
        // gives "@1.2".
        return of(null, null, null, major, minor, patch);
    }

    /**
     * 空字符串返回null
     */
    private static String emptyToNull( String s) {
        // Both null and "" yield null; any other string, blanks included, passes through
        // unchanged.
        return Optional.ofNullable(s)
                .filter(v -> !v.isEmpty())
                .orElse(null);
    }

    /**
     * A null group, one that did not take part in the match, yields null without parsing. An
     * empty, non-numeric or out-of-int-range string throws NumberFormatException, which is logged
     * and also becomes null, so a bad number never makes valueOf fail.
     */
    private static Integer parseInteger( String s) {
        try {
            return Optional.ofNullable(s)
                    .map(Integer::parseInt)
                    .orElse(null);
        } catch (NumberFormatException e) {
            logger.error(VersionResource.unscramble(""), e);
            return null;
        }
    }

    public   String getLabel() {
        return label;
    }

    public void setMajor(Integer major) {
        this.major = major;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static Coordinates valueOf(String s) {
        // matches() tests the whole string, not a substring; on a miss the method throws
        // IllegalArgumentException with no message.
        Matcher matcher = REGEXP_VERSION.matcher(s);
        if (!matcher.matches()) {
            throw new IllegalArgumentException();
        }
        // Groups go in the order of the of parameters: three text groups through emptyToNull, then
        // three numeric groups through parseInteger, so any absent or empty part ends up null.
        return Coordinates.of(emptyToNull(matcher.group(VersionResource.unscramble("")))
                , emptyToNull(matcher.group(VersionResource.unscramble("")))
                , emptyToNull(matcher.group(VersionResource.unscramble("")))
                , parseInteger(matcher.group(VersionResource.unscramble("")))
                , parseInteger(matcher.group(VersionResource.unscramble("")))
                , parseInteger(matcher.group(VersionResource.unscramble(""))));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (type != null) {
            builder.append(type).append('/');
        }
        if (name != null) {
            builder.append(name);
        }
        if (label != null) {
            builder.append(':').append(label);
        }
        builder.append('@');
        return Optional.of(major == null && minor == null && patch == null)// 无任何版本号
                .filter(v -> !v)
                .map(v -> Optional.of(minor == null && patch == null) // 仅有 MAJOR
                        .filter(im -> !im)
                        .map(im -> {
                            // Reaching here means minor and patch are not both null, so with patch
                            // null the minor is non-null; a missing major prints as '?', e.g.
                            // "@?.4".
                            if (patch == null) {  // MAJOR.MINOR
                                if (major != null)
                                    builder.append(major);
                                else
                                    builder.append('?');
                                builder.append('.').append(minor);
                            } else { // MAJOR.MINOR.PATCH
                                // Each missing earlier part is written as '?', so major 1, minor
                                // null and patch 5 render "@1.?.5".
                                if (major != null) {
                                    builder.append(major);
                                } else {
                                    builder.append('?');
                                }
                                builder.append('.');
                                if (minor != null) {
                                    builder.append(minor);
                                } else {
                                    builder.append('?');
                                }
                                builder.append('.').append(patch);
                            }
                            return builder;
                        })
                        .orElseGet(() -> {
                            // MAJOR
                            builder.append(major);
                            // Here minor and patch are both null and, since not all three are,
                            // major is non-null.
                            return builder;
                        }))
                .orElseGet(() -> {
                    // 无版本号时去掉末尾的 '@'
                    builder.setLength(builder.length() - 1);
                    // The '@' was appended unconditionally, so the last char is cut off; with
                    // every field null this leaves "".
                    return builder;
                }).toString();
    }

    public Integer getMinor() {
        return minor;
    }

    public Integer getPatch() {
        return patch;
    }

}
