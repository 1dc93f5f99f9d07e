/*
 * Maps one row of stored version content: a database-generated key, a reference count and the
 * content text. RvmContentMapper inserts these rows and raises REF_COUNT through
 * increaseRefCountById, and EngineVersion points to a row through its contentId.
 */
package com.garnedor.hussar.engine.rvm.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * <p>
 * 版本内容数据实体类
 * </p>
 *
 */
@ApiModel(description = "")
@TableName("")
public class EngineContent implements BaseEntity {

    /**
     * IdType.AUTO leaves the key to the database column's auto-increment rather than to
     * MyBatis-Plus.
     */
    @ApiModelProperty("版本内容主键")
    @TableId(value = "CONTENT_ID", type = IdType.AUTO)
    private Long id;

    @ApiModelProperty("数据引用计数")
    @TableField("REF_COUNT")
    private Long refCount;


    @ApiModelProperty("版本内容数据")
    @TableField("DATA")
    private String data;

    public String getData() {
        return data;
    }

    public EngineContent() {
    }

    public Long getId() {
        return id;
    }

    public void setRefCount(Long refCount) {
        this.refCount = refCount;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Joins fixed labels restored by VersionResource.unscramble with id, refCount and data,
        // ending with a quote and a closing brace; a null field prints as "null".
        return new StringBuilder().append(VersionResource.unscramble("")).append(this.id).append(VersionResource.unscramble("")).append(this.refCount).append(VersionResource.unscramble("")).append(this.data).append('\'').append('}').toString();
    }

    public Long getRefCount() {
        return refCount;
    }
}
