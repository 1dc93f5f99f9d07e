/*
 * Unchecked exception for failures around named locks; it carries a message and optionally the
 * underlying cause, so callers need not declare it.
 */
package com.garnedor.hussar.engine.rvm.util;

import java.io.Serializable;

import org.springframework.core.NestedRuntimeException;

/**
 * 类功能描述:命名锁异常，继承自NestedRuntimeException并实现Serializable接口
 */
public class NamedLockException extends NestedRuntimeException implements Serializable {

    /**
     * 用于序列化对象的唯一标识符。
     */
    private static final long serialVersionUID = 1L;

    /**
     * 创建一个NamedLockException对象。
     *
     * @param msg   异常消息。
     * @param cause 异常原因。
     */
    public NamedLockException(String msg, Throwable cause) {
        // Passing the cause on keeps the original exception and its stack trace reachable through
        // getCause.
        super(msg, cause);
    }

    /**
     * 创建一个NamedLockException对象。
     *
     * @param msg 异常消息。
     */
    public NamedLockException(String msg) {
        // Used when there is no underlying exception, so getCause returns null.
        super(msg);
    }
}
