/*
 * Maps one version row of a resource: the owning resource key, the major, minor and patch numbers,
 * a description, a data status and a key into the content table. Audit fields such as creator and
 * last edit time come from HussarBaseEntity and appear in toString. RvmVersionMapper searches
 * these rows by resource and by combinations of version numbers, updates the status, and repoints
 * contentId. The content object itself is not a column and must be attached with setContent.
 */
package com.garnedor.hussar.engine.rvm.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * <p>
 * 引擎资源版本信息实体类
 * </p>
 *
 */
@ApiModel(description = "")
@TableName("")
public class EngineVersion extends HussarBaseEntity {

    /**
     * IdType.AUTO takes the key from the database's auto-increment.
     */
    @ApiModelProperty("资源版本主键")
    @TableId(value = "VERSION_ID", type = IdType.AUTO)
    private Long id;

    public Integer getMajor() {
        return major;
    }

    @ApiModelProperty("从属资源主键")
    @TableField("RESOURCE_ID")
    private Long resourceId;

    /**
     * Key of an EngineContent row; RvmVersionMapper.updateContentById changes it by version key.
     */
    @ApiModelProperty("对应资源内容引用")
    @TableField("CONTENT_ID")
    private Long contentId;

    /**
     * Not a column; it holds the loaded EngineContent next to contentId, and nothing in this class
     * keeps the two in step.
     */
    @TableField(exist = false)
    private EngineContent content;

    @ApiModelProperty("")
    @TableField("MAJOR")
    private Integer major;

    @ApiModelProperty("")
    @TableField("MINOR")
    private Integer minor;

    @ApiModelProperty("")
    @TableField("PATCH")
    private Integer patch;

    @ApiModelProperty("")
    @TableField("DESCRIPTION")
    private String description;

    @ApiModelProperty("")
    @TableField("DATA_STATUS")
    private String dataStatus;

    public String getDataStatus() {
        return dataStatus;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public EngineVersion() {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMinor(Integer minor) {
        this.minor = minor;
    }

    public Long getId() {
        return id;
    }

    public void setPatch(Integer patch) {
        this.patch = patch;
    }

    public Integer getMinor() {
        return minor;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public Long getContentId() {
        return contentId;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }

    @Override
    public String toString() {
        // Prints this class's fields, then the inherited creator, create time, last editor and
        // last time through their getters, and last the attached content through
        // EngineContent.toString; each label comes from VersionResource.unscramble.
        return new StringBuilder().append(VersionResource.unscramble("")).append(this.id).append(VersionResource.unscramble("")).append(this.resourceId).append(VersionResource.unscramble("")).append(this.contentId).append(VersionResource.unscramble("")).append(this.major).append(VersionResource.unscramble("")).append(this.minor).append(VersionResource.unscramble("")).append(this.patch).append(VersionResource.unscramble("")).append(this.description).append('\'').append(VersionResource.unscramble("")).append(this.dataStatus).append(VersionResource.unscramble("")).append(getCreator()).append('\'').append(VersionResource.unscramble("")).append(getCreateTime()).append(VersionResource.unscramble("")).append(getLastEditor()).append('\'').append(VersionResource.unscramble("")).append(getLastTime()).append(VersionResource.unscramble("")).append(this.content).append('}').toString();
    }

    public String getDescription() {
        return description;
    }

    public EngineContent getContent() {
        return content;
    }

    public Integer getPatch() {
        return patch;
    }

    public void setMajor(Integer major) {
        this.major = major;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public void setDataStatus(String dataStatus) {
        this.dataStatus = dataStatus;
    }

    public void setContent(EngineContent content) {
        this.content = content;
    }

}
