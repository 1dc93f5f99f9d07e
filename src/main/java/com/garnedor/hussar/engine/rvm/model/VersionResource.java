package com.garnedor.hussar.engine.rvm.model;

/**
 * <p>
 * 引擎版本资源对象
 * </p>
 *
 */
public class VersionResource {

    /**
     * 引擎类型
     */
    private String type;

    /**
     * 人读描述
     */
    private String description;

    /**
     * 有效内容
     */
    private String content;
    /**
     * 一般对应主版本号
     */
    private Integer major;
    /**
     * 次版本号
     */
    private Integer minor;
    /**
     * 引擎实际名称
     */
    private String name;
    /**
     * 引擎标识
     */
    private String label;
    /**
     * Third version number, passed to Coordinates in toString like the other two.
     */
    private Integer patch;
    public void setPatch(Integer patch) {
        this.patch = patch;
    }

    public String getDescription() {
        return description;
    }

    public Integer getMajor() {
        return major;
    }

    public String getName() {
        return name;
    }

    public Integer getMinor() {
        return minor;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getContent() {
        return content;
    }

    public void setMajor(Integer major) {
        this.major = major;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        // Built fresh on each call, so setter changes show up in the next toString.
        Coordinates coordinates = new Coordinates();
        coordinates.setType(type);
        coordinates.setName(name);
        coordinates.setLabel(label);
        coordinates.setMajor(major);
        coordinates.setMinor(minor);
        coordinates.setPatch(patch);
        return new StringBuilder().append(unscramble("")).append(coordinates).append('\'').append(unscramble("")).append(this.description).append('\'').append(unscramble("")).append(this.content).append('\'').append('}').toString();
    }

    public String getLabel() {
        return label;
    }

    public void setMinor(Integer minor) {
        this.minor = minor;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getPatch() {
        return patch;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }
    /**
     * 从末尾起交替用两个掩码异或各字符，还原字符串
     */
    public static String unscramble( String raw) {
        // The output has the same length as the input; each char is XORed with one of two fixed
        // masks, and since XOR undoes itself, running the method twice returns the original.
        char[] result = new char[raw.length()];
        // Walking down from the last index, positions alternate m2, m1, m2 and so on; for a 3-char
        // input index 2 uses m2, index 1 m1 and index 0 m2.
        for (int i = raw.length() - 1, m1 = (2 ^ 5) + (4 << 4), m2 = (3 << 2 ^ 3) + (5 << 4); i >= 0; ) {
            result[i] = (char) (raw.charAt(i--) ^ m2);
            // With an odd length the index reaches -1 right after an m2 step; this break keeps
            // charAt(-1) from throwing.
            if (i < 0) break;
            result[i] = (char) (raw.charAt(i--) ^ m1);
        }
        return new String(result);
    }
}
