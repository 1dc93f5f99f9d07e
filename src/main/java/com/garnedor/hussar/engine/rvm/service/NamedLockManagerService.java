package com.garnedor.hussar.engine.rvm.service;

/**
 * 类功能描述:定义命名锁管理器接口
 */
public interface NamedLockManagerService {

  /**
   * 根据给定的类型和名称，返回一个命名锁句柄。
   *
   * @param type 类型，用于标识锁的类型。
   * @param name 名称，用于标识锁的名称。
   * @param wait 是否阻塞等待锁的获取。当为{@code true}时，方法将阻塞直到获取到锁；当为{@code false}时，如果锁不可用，方法将立即返回。
   * @return 一个命名锁句柄，用于释放锁。
   */
  Handle acquire(String type, String name, boolean wait);

  /**
   * 表示已命名锁管理器句柄。调用此接口的方法会释放由其创建的给定命名锁。
   */
  interface Handle {

    /**
     * 释放该句柄持有的命名锁。
     */
    void release();
  }
}
