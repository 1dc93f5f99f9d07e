package com.garnedor.hussar.engine.rvm.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.hussar.engine.rvm.model.EngineResource;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 引擎版本数据管理,资源信息 Mapper 接口
 * </p>
 *
 */
public interface RvmResourceMapper extends BaseMapper<EngineResource> {


    /**
     * <p>
     * 获取资源Id
     * </p>
     *
     */
    Long selectResourceId(@Param("res") EngineResource res);

    /**
     * <p>
     * 执行 Retrieve all resources with the specified tenant and type.
     * </p>
     *
     */
    List<EngineResource> selectResourcesByType(@Param("tenantId") String tenantId, @Param("type") String type);

    /**
     * <p>
     * 执行Retrieve all resources with the specified tenant, type and label.
     * </p>
     *
     */
    List<EngineResource> selectResourcesByTypeAndLabel(@Param("tenantId") String tenantId, @Param("type") String type, @Param("label") String label);

    /**
     * <p>
     * 执行Retrieve all resources with the specified tenant, type and name.
     * </p>
     *
     */
    List<EngineResource> selectResourcesByTypeAndName(@Param("tenantId") String tenantId, @Param("type") String type, @Param("name") String name);


}
