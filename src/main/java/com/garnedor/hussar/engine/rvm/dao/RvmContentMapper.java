package com.garnedor.hussar.engine.rvm.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.hussar.engine.rvm.model.EngineContent;

import org.apache.ibatis.annotations.Param;

/**
* <p>
* 版本内容表 Mapper 接口
* </p>
*/
public interface RvmContentMapper extends BaseMapper<EngineContent> {



    /**
     * <p>
     *  插入版本内容
     * </p>
     */
    int insertNew(EngineContent content);

    /**
     * <p>
     *  获取主键生成值
     * </p>
     */
    Long getKeyGenerator(@Param("incrementerName") String incrementerName,@Param("db") String db);

    /**
     * <p>
     * 按内容主键增加引用计数
     * </p>
     */
    boolean increaseRefCountById(@Param("contentId") Long contentId);


}
