package com.garnedor.hussar.engine.rvm.model;

/**
 * <p>
 * 版本保存策略
 * </p>
 *
 */
public enum VersionStrategy {

    /**
     * 使用给定的主、次、补丁版本号
     */
    EXACT,

    /**
     * 在最后一个版本上递增主版本号
     */
    MAJOR,

    /**
     * 在最后一个版本上递增次版本号
     */
    MINOR,

    /**
     * 在最后一个版本上递增补丁版本号
     */
    PATCH
}
