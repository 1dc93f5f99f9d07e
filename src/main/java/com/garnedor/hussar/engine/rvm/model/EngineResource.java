/*
 * Maps one resource row identified by type, name, label and tenant, plus a list of its versions
 * that is not stored in the table. RvmResourceMapper finds rows by tenant and type, optionally
 * narrowed by label or name, and selectResourceId resolves the key of a matching resource.
 */
package com.garnedor.hussar.engine.rvm.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * <p>
 * 版本资源信息实体类
 * </p>
 *
 */
@ApiModel(description = "版本资源信息表")
@TableName("")
public class EngineResource implements BaseEntity {

    /**
     * With IdType.ASSIGN_ID, MyBatis-Plus rather than the database generates the key on insert
     * when id is null.
     */
    @ApiModelProperty("")
    @TableId(value = "RESOURCE_ID", type = IdType.ASSIGN_ID)
    private Long id;

    @ApiModelProperty("")
    @TableField("TYPE")
    private String type;

    @ApiModelProperty("")
    @TableField("NAME")
    private String name;

    @ApiModelProperty("")
    @TableField("LABEL")
    private String label;

    @ApiModelProperty("")
    @TableField("TENANT_ID")
    private String tenantId;

    /**
     * exist = false keeps this field out of the SQL that MyBatis-Plus generates, so it has to be
     * filled through setVersions.
     */
    @TableField(exist = false)
    private List<EngineVersion> versions;

    public String getType() {
        return type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public EngineResource() {
    }

    public Long getId() {
        return id;
    }

    public List<EngineVersion> getVersions() {
        return versions;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    @Override
    public String toString() {
        // Prints each field after a fixed label restored by VersionResource.unscramble; the
        // versions list prints through each EngineVersion's own toString, which in turn prints its
        // attached content.
        return new StringBuilder().append(VersionResource.unscramble("")).append(this.id).append(VersionResource.unscramble("")).append(this.type).append('\'').append(VersionResource.unscramble("")).append(this.name).append('\'').append(VersionResource.unscramble("")).append(this.label).append('\'').append(VersionResource.unscramble("")).append(this.tenantId).append('\'').append(VersionResource.unscramble("")).append(this.versions).append('}').toString();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setVersions(List<EngineVersion> versions) {
        this.versions = versions;
    }

    public void setType(String type) {
        this.type = type;
    }
}
