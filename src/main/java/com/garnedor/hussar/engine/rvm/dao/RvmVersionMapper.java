package com.garnedor.hussar.engine.rvm.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.engine.rvm.model.EngineVersion;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
* <p>
* 引擎资源版本信息表 Mapper 接口
* </p>
*/
public interface RvmVersionMapper extends BaseMapper<EngineVersion> {




    /**
     * <p>
     *  查询主、次、补丁版本号均匹配的版本
     * </p>
     *
     * @param resourceId
     * @param major
     * @param minor
     * @param patch
     * @param normal
     */
    EngineVersion selectExactVersion(@Param("resourceId") long resourceId, @Param("major") int major,
                                     @Param("minor") int minor, @Param("patch") int patch,@Param("normal")boolean normal);


    /**
     * <p>
     *  查询补丁版本号匹配的版本
     * </p>
     *
     * @param resourceId
     * @param patch
     * @param normal
     */
    List<EngineVersion> selectVersionsMatchPatch(Page<EngineVersion> page,@Param("resourceId") long resourceId,
                                          @Param("patch") int patch,@Param("normal") boolean normal);

    /**
     * <p>
     *  查询资源的所有版本
     * </p>
     *
     * @param resourceId
     * @param normal
     */
    List<EngineVersion> selectVersions(Page<EngineVersion> page,@Param("resourceId") long resourceId, @Param("normal") boolean normal);
    /**
     * <p>
     *  查询主版本号匹配的版本
     * </p>
     *
     * @param resourceId
     * @param major
     * @param normal
     */
    List<EngineVersion> selectVersionsMatchMajor(Page<EngineVersion> page,@Param("resourceId") long resourceId,
                                                 @Param("major") int major,@Param("normal")  boolean normal);

    /**
     * <p>
     *  查询次版本号匹配的版本
     * </p>
     *
     * @param resourceId
     * @param minor
     * @param normal
     */
    List<EngineVersion> selectVersionsMatchMinor(Page<EngineVersion> page, @Param("resourceId") long resourceId,
                                                 @Param("minor") int minor, @Param("normal")boolean normal);

    /**
     * <p>
     * 查询主、次版本号匹配的版本
     * </p>
     *
     * @param resourceId
     * @param major
     * @param minor
     * @param normal
     */
    List<EngineVersion> selectVersionsMatchMajorAndMinor(Page<EngineVersion> page,@Param("resourceId") long resourceId,
                                                         @Param("major") int major, @Param("minor") int minor,
                                                         @Param("normal") boolean normal);
    /**
     * <p>
     *  查询主版本号和补丁版本号匹配的版本
     * </p>
     *
     * @param resourceId
     * @param major
     * @param patch
     * @param normal
     */
    List<EngineVersion> selectVersionsMatchMajorAndPatch(Page<EngineVersion> page,@Param("resourceId") long resourceId,
                                                         @Param("major") int major,@Param("patch") int patch,
                                                         @Param("normal") boolean normal);

    /**
     * <p>
     *  查询次版本号和补丁版本号匹配的版本
     * </p>
     *
     * @param resourceId
     * @param minor
     * @param patch
     * @param normal
     */
    List<EngineVersion> selectVersionsMatchMinorAndPatch(Page<EngineVersion> page,@Param("resourceId") long resourceId,
                                                         @Param("minor") int minor,@Param("patch") int patch,
                                                         @Param("normal") boolean normal);

    /**
     * <p>
     * 按版本主键更新数据状态、修改人及修改时间
     * </p>
     */
    boolean updateDataStatusById(@Param("versionId") Long versionId, @Param("dataStatus")int dataStatus, @Param("modifierId")  String modifierId,
                                 @Param("modifyTime")  Date modifyTime);

    /**
     * <p>
     *  按版本主键更新对应的内容主键
     * </p>
     */
    boolean updateContentById(@Param("versionId") Long versionId, @Param("contentId") Long contentId);

    /**
     * <p>
     * 插入版本
     * </p>
     */
    int insertNew(EngineVersion version);

}
