/*
 * Stores versioned resources for the current tenant across three tables reached through mappers. A
 * resource row is keyed by type, name and label, version rows carry major, minor and patch
 * numbers, and content rows hold the data with a reference count. Writes run in a fixed order: the
 * resource first (ensureResourceExists), then a version row through saveVersion, which either
 * inserts the exact numbers or computes the next number under a named lock keyed by resource id,
 * retrying on unique-key violations. Reads and deletes resolve the resource id from the
 * coordinates, then pick versions with findVersion (one row) or selectVersions (all rows) using a
 * bitmask of which numbers are given. Deletion only changes a version's data status, and copies
 * share content rows by raising their reference count.
 */
package com.garnedor.hussar.engine.rvm.service.impl;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.engine.common.util.EngineTenantUtil;
import com.garnedor.hussar.engine.rvm.dao.RvmContentMapper;
import com.garnedor.hussar.engine.rvm.dao.RvmResourceMapper;
import com.garnedor.hussar.engine.rvm.dao.RvmVersionMapper;
import com.garnedor.hussar.engine.rvm.model.Coordinates;
import com.garnedor.hussar.engine.rvm.model.EngineContent;
import com.garnedor.hussar.engine.rvm.model.EngineResource;
import com.garnedor.hussar.engine.rvm.model.EngineVersion;
import com.garnedor.hussar.engine.rvm.model.VersionResource;
import com.garnedor.hussar.engine.rvm.model.VersionStrategy;
import com.garnedor.hussar.engine.rvm.service.NamedLockManagerService;
import com.garnedor.hussar.engine.rvm.service.ResourceVersionManageService;
import com.garnedor.hussar.engine.rvm.util.VersioningException;
import com.garnedor.hussar.support.datasource.annotations.HussarDs;
import com.garnedor.hussar.support.datasource.support.service.DynamicDatasourceService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.ibatis.exceptions.TooManyResultsException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;

@Service
@HussarDs("master")
public class ResourceVersionManageServiceImpl implements ResourceVersionManageService {

    private static final Logger logger = LoggerFactory.getLogger(ResourceVersionManageServiceImpl.class);

    /**
     * Number of insert attempts saveWithRetry makes for MAJOR, MINOR and PATCH saves before it
     * gives up with a VersioningException.
     */
    private static final int MAX_SAVE_RETRY = 10;
    /**
     * Mapper for version rows, used for inserts, version lookups, linking content and soft
     * deletes.
     */
    @Resource
    private RvmVersionMapper versionMapper;
    /**
     * Supplies the current datasource, whose DbType chooses between sequence-based and plain
     * inserts in insertContent and tryInsertVersion.
     */
    private final DynamicDatasourceService datasourceService;
    /**
     * Named locks that serialize version insertion per resource id; saveExact and saveWithRetry
     * each hold one while inserting.
     */
    private final NamedLockManagerService lockManager;
    /**
     * Lock type that acquireLock pairs with the resource id, so inserts for different resources
     * use different lock names.
     */
    private static final String LOCK_TYPE_VERSION_INSERTION = "";

    @Resource
    private RvmResourceMapper resourceMapper;

    @Resource
    private RvmContentMapper contentMapper;

    @Autowired
    public ResourceVersionManageServiceImpl(NamedLockManagerService lockManager, DynamicDatasourceService datasourceService) {
        this.lockManager = lockManager;
        this.datasourceService = datasourceService;
    }

    /**
     * Saves in a fixed order: resource row, version row, content row, then the version is pointed
     * at the content. A null strategy falls back to EXACT, which needs all three numbers. The
     * returned coordinates carry the numbers actually stored, which for MAJOR, MINOR or PATCH are
     * computed rather than taken from the input.
     */
    @Override
    public Coordinates save(VersionResource resource, VersionStrategy versionStrategy) {
        logger.debug(VersionResource.unscramble(""), resource, versionStrategy);
        if (resource == null) {
            throw new NullPointerException();
        }

        // 保存资源
        EngineResource engineResource = new EngineResource();
        engineResource.setType(resource.getType());
        engineResource.setName(resource.getName());
        engineResource.setLabel(resource.getLabel());
        engineResource.setTenantId(currentTenantId());
        // Fills in engineResource's id, either found or newly inserted; the version below needs it
        // as its resourceId.
        ensureResourceExists(engineResource);
        EngineVersion engineVersion = new EngineVersion();
        engineVersion.setResourceId(engineResource.getId());
        engineVersion.setMajor(resource.getMajor());
        engineVersion.setMinor(resource.getMinor());
        engineVersion.setPatch(resource.getPatch());
        engineVersion.setDescription(resource.getDescription());

        // 保存版本
        final EngineVersion savedEngineVersion = this.saveVersion(engineVersion, versionStrategy == null ? VersionStrategy.EXACT : versionStrategy);

        // 保存内容
        EngineContent engineContent = new EngineContent();
        // A fresh content row starts with one reference; copy raises this count when another
        // version shares the same content.
        engineContent.setRefCount(1L);
        engineContent.setData(resource.getContent());
        insertContent(engineContent);
        logger.debug(VersionResource.unscramble(""), engineContent);

        // 更新版本内容ID
        versionMapper.updateContentById(savedEngineVersion.getId(), engineContent.getId());
        logger.debug(VersionResource.unscramble(""), savedEngineVersion.getId());

        Coordinates coordinates = new Coordinates();
        coordinates.setType(engineResource.getType());
        coordinates.setName(engineResource.getName());
        coordinates.setLabel(engineResource.getLabel());
        coordinates.setMajor(savedEngineVersion.getMajor());
        coordinates.setMinor(savedEngineVersion.getMinor());
        coordinates.setPatch(savedEngineVersion.getPatch());
        logger.debug(VersionResource.unscramble(""), coordinates);
        return coordinates;
    }

    /**
     * Inserts a content row and leaves its id on the entity. For Oracle, Oscar and PostgreSQL the
     * id is first fetched from the mapper's key generator for that database and then written with
     * insertNew; every other database goes through the mapper's plain insert.
     */
    private void insertContent(EngineContent newContent) {
        DbType dbType = currentDbType();

        // 这些数据库先从序列取得ID，再手动插入
        if (DbType.ORACLE.equals(dbType) || DbType.OSCAR.equals(dbType)
                || DbType.POSTGRE_SQL.equals(dbType)) {
            newContent.setId(contentMapper.getKeyGenerator(VersionResource.unscramble(""), dbType.getDb()));
            contentMapper.insertNew(newContent);
        } else {
            contentMapper.insert(newContent);
        }
    }

    /**
     * Looks the resource up by its fields and tenant and sets the id; it inserts only when no row
     * is found. A DataIntegrityViolationException from the insert means a matching row may have
     * appeared in the meantime, so the id is read again. A VersioningException carrying the type,
     * name and label is thrown only if the id is still missing.
     */
    public void ensureResourceExists(EngineResource resource) {
        resource.setId(resourceMapper.selectResourceId(resource));
        if (resource.getId() != null) {
            logger.debug(VersionResource.unscramble(""), resource);
            return;
        }
        try {
            trySaveResource(resource);
        } catch (DataIntegrityViolationException e) {
            resource.setId(resourceMapper.selectResourceId(resource));
            logger.debug(VersionResource.unscramble(""), resource);
            if (resource.getId() == null) {
                VersioningException exception = new VersioningException(VersionResource.unscramble(""), e);
                exception.coordinates().setType(resource.getType());
                exception.coordinates().setName(resource.getName());
                exception.coordinates().setLabel(resource.getLabel());
                logger.debug(VersionResource.unscramble(""), resource);
                throw exception;
            }
        }
    }

    /**
     * 获取版本符合指定模式列表，如果都为null，则返回所有版本
     *
     * @param resourceId 资源ID
     * @param major      指定主版本号
     * @param minor      指定次版本号
     * @param patch      指定修订版本号
     * @param active     是否在有效版本中查询
     * @return 符合指定模式的版本列表
     */
    private List<EngineVersion> selectVersions(long resourceId, Integer major, Integer minor, Integer patch, boolean active) {
        List<EngineVersion> versions;
        // The three nullable numbers form a 3-bit mask (major = 4, minor = 2, patch = 1), and each
        // combination picks one mapper query. For example, major 2 and patch 3 with no minor gives
        // 4|1 = 5 and selectVersionsMatchMajorAndPatch. The queries get a null page here, so every
        // matching row comes back.
        switch ((major != null ? 4 : 0) | (minor != null ? 2 : 0) | (patch != null ? 1 : 0)) {
            case 6:
                versions = versionMapper.selectVersionsMatchMajorAndMinor(null, resourceId, major, minor, active);
                break;
            case 5:
                versions = versionMapper.selectVersionsMatchMajorAndPatch(null, resourceId, major, patch, active);
                break;
            case 4:
                versions = versionMapper.selectVersionsMatchMajor(null, resourceId, major, active);
                break;
            case 3:
                versions = versionMapper.selectVersionsMatchMinorAndPatch(null, resourceId, minor, patch, active);
                break;
            case 2:
                versions = versionMapper.selectVersionsMatchMinor(null, resourceId, minor, active);
                break;
            case 1:
                versions = versionMapper.selectVersionsMatchPatch(null, resourceId, patch, active);
                break;
            case 0:
                versions = versionMapper.selectVersions(null, resourceId, active);
                break;
            // Mask 7 is the only value left; the single exact row, if there is one, is wrapped in
            // a one-element list.
            default:
                // major, minor and patch all specified: select version exactly.
                return Optional.ofNullable(versionMapper.selectExactVersion(resourceId, major, minor, patch, active))
                        .map(Collections::singletonList).orElse(Collections.emptyList());
        }
        logger.debug(VersionResource.unscramble(""),
                resourceId, major, minor, patch, active, versions);
        // A null from the mapper becomes an empty list, so callers can iterate without a null
        // check.
        return versions == null ? Collections.emptyList() : versions;
    }

    /**
     * 根据指定模式获取版本，如果都为null，则返回版本号的最后一个
     *
     * @param resourceId 资源ID
     * @param major      指定主版本号
     * @param minor      指定次版本号
     * @param patch      指定修订版本号
     * @param active     是否在有效版本中查询
     * @return 符合指定模式的最后一个版本
     */
    private EngineVersion findVersion(long resourceId, Integer major, Integer minor, Integer patch, boolean active) {
        // only the first page with a single record is needed.
        Page<EngineVersion> page = new Page<>(1, 1, false);
        List<EngineVersion> versions;
        // Uses the same mask as selectVersions, but each query gets the one-row page built with
        // searchCount false, so no count query runs. The ordering of the mapper's query decides
        // which match comes back.
        switch ((major != null ? 4 : 0) | (minor != null ? 2 : 0) | (patch != null ? 1 : 0)) {
            case 6:
                versions = versionMapper.selectVersionsMatchMajorAndMinor(page, resourceId, major, minor, active);
                break;
            case 5:
                versions = versionMapper.selectVersionsMatchMajorAndPatch(page, resourceId, major, patch, active);
                break;
            case 4:
                versions = versionMapper.selectVersionsMatchMajor(page, resourceId, major, active);
                break;
            case 3:
                versions = versionMapper.selectVersionsMatchMinorAndPatch(page, resourceId, minor, patch, active);
                break;
            case 2:
                versions = versionMapper.selectVersionsMatchMinor(page, resourceId, minor, active);
                break;
            case 1:
                versions = versionMapper.selectVersionsMatchPatch(page, resourceId, patch, active);
                break;
            case 0:
                versions = versionMapper.selectVersions(page, resourceId, active);
                break;
            default:
                // major, minor and patch all specified: select version exactly.
                return versionMapper.selectExactVersion(resourceId, major, minor, patch, active);
        }
        if (versions == null || versions.size() == 0) {
            return null;
        }
        // A page of size one should yield at most one row; more than one is reported as a
        // TooManyResultsException rather than picking one silently.
        if (versions.size() > 1) {
            throw new TooManyResultsException(VersionResource.unscramble(""));
        }
        EngineVersion returnVersion = versions.get(0);
        logger.debug(VersionResource.unscramble(""),
                resourceId, major, minor, patch, active, returnVersion);
        return returnVersion;
    }

    /**
     * A plain insert with no duplicate handling of its own; a unique violation propagates to
     * ensureResourceExists, which reads the id again.
     */
    public void trySaveResource(EngineResource resource) {
        resourceMapper.insert(resource);
        logger.debug(VersionResource.unscramble(""), resource);
    }

    /**
     * Throws NullPointerException if type, name or label is null. Returns null when the resource
     * or a matching active version is missing. Any missing major, minor or patch widens the match,
     * and findVersion picks one row, so coordinates without numbers resolve to the version that
     * the mapper ranks first.
     */
    @Override
    public VersionResource get(Coordinates coordinates, boolean noContent) {
        logger.debug(VersionResource.unscramble(""), coordinates, noContent);
        if (coordinates.getType() == null || coordinates.getName() == null || coordinates.getLabel() == null) {
            throw new NullPointerException();
        }
        EngineResource engineResource = new EngineResource();
        engineResource.setType(coordinates.getType());
        engineResource.setName(coordinates.getName());
        engineResource.setLabel(coordinates.getLabel());
        engineResource.setTenantId(currentTenantId());
        engineResource.setId(resourceMapper.selectResourceId(engineResource));
        if (engineResource.getId() == null) {
            logger.debug(VersionResource.unscramble(""), coordinates);
            return null;
        }
        EngineVersion engineVersion = findVersion(engineResource.getId(), coordinates.getMajor(), coordinates.getMinor(), coordinates.getPatch(), true);
        if (engineVersion == null) {
            logger.debug(VersionResource.unscramble(""), coordinates);
            return null;
        }

        String content = null;
        // With noContent the content table is not read at all. Content also stays null when the
        // version has no content id or the content row is gone.
        if (!noContent && engineVersion.getContentId() != null) {
            EngineContent engineContent = contentMapper.selectById(engineVersion.getContentId());
            content = engineContent != null ? engineContent.getData() : null;
        }

        VersionResource versionResource = new VersionResource();
        versionResource.setType(engineResource.getType());
        versionResource.setName(engineResource.getName());
        versionResource.setLabel(engineResource.getLabel());
        versionResource.setMajor(engineVersion.getMajor());
        versionResource.setMinor(engineVersion.getMinor());
        versionResource.setPatch(engineVersion.getPatch());
        versionResource.setDescription(engineVersion.getDescription());
        versionResource.setContent(content);

        logger.debug(VersionResource.unscramble(""), versionResource);
        return versionResource;
    }

    /**
     * Creates a version of the target resource that points at the origin version's content instead
     * of duplicating the data. Returns null when the origin resolves to no active version or that
     * version has no content. The target resource is created if missing, and the description falls
     * back to the origin's when versionResource gives none.
     */
    @Override
    public Coordinates copy(Coordinates origin, VersionResource versionResource, VersionStrategy versionStrategy) {
        logger.debug(VersionResource.unscramble(""), origin, versionResource, versionStrategy);

        EngineVersion originVersion = this.findVersionByCoordinates(origin);

        if (originVersion == null || originVersion.getContentId() == null) {
            logger.debug(VersionResource.unscramble(""), origin);
            return null;
        }
        // 保存资源
        EngineResource engineResource = new EngineResource();
        engineResource.setType(versionResource.getType());
        engineResource.setName(versionResource.getName());
        engineResource.setLabel(versionResource.getLabel());
        engineResource.setTenantId(currentTenantId());
        ensureResourceExists(engineResource);

        // The shared content gains one more referencing version; the new version below reuses the
        // same content id.
        contentMapper.increaseRefCountById(originVersion.getContentId());
        logger.debug(VersionResource.unscramble(""), originVersion.getContentId());

        EngineVersion engineVersion = new EngineVersion();
        engineVersion.setResourceId(engineResource.getId());
        engineVersion.setContentId(originVersion.getContentId());
        engineVersion.setMajor(versionResource.getMajor());
        engineVersion.setMinor(versionResource.getMinor());
        engineVersion.setPatch(versionResource.getPatch());
        engineVersion.setDescription(versionResource.getDescription() != null ? versionResource.getDescription() : originVersion.getDescription());

        // Follows the same numbering rules as save; with EXACT, versionResource must supply all
        // three numbers.
        final EngineVersion savedEngineVersion = this.saveVersion(engineVersion, versionStrategy == null ? VersionStrategy.EXACT : versionStrategy);

        Coordinates coordinates = new Coordinates();
        coordinates.setType(engineResource.getType());
        coordinates.setName(engineResource.getName());
        coordinates.setLabel(engineResource.getLabel());
        coordinates.setMajor(savedEngineVersion.getMajor());
        coordinates.setMinor(savedEngineVersion.getMinor());
        coordinates.setPatch(savedEngineVersion.getPatch());
        logger.debug(VersionResource.unscramble(""), coordinates);
        return coordinates;
    }

    /**
     * Resolves coordinates to one active version the same way get does, but without logging or
     * building a result; returns null if the resource or the version does not exist.
     */
    private EngineVersion findVersionByCoordinates(Coordinates coordinates) {
        if (coordinates.getType() == null || coordinates.getName() == null || coordinates.getLabel() == null) {
            throw new NullPointerException();
        }
        EngineResource engineResource = new EngineResource();
        engineResource.setType(coordinates.getType());
        engineResource.setName(coordinates.getName());
        engineResource.setLabel(coordinates.getLabel());
        engineResource.setTenantId(currentTenantId());
        engineResource.setId(resourceMapper.selectResourceId(engineResource));
        if (engineResource.getId() == null) {
            return null;
        }
        return findVersion(engineResource.getId(), coordinates.getMajor(), coordinates.getMinor(), coordinates.getPatch(), true);
    }

    /**
     * Soft-deletes one active version: its data status is updated to 1 together with the current
     * user and time, and the row is not removed. With partial coordinates, only the single version
     * that findVersion picks is affected. The returned coordinates describe the deleted version;
     * null means nothing matched.
     */
    @Override
    public Coordinates delete(Coordinates coordinates) {
        logger.debug(VersionResource.unscramble(""), coordinates);
        if (coordinates.getType() == null || coordinates.getName() == null || coordinates.getLabel() == null) {
            throw new NullPointerException();
        }
        EngineResource engineResource = new EngineResource();
        engineResource.setType(coordinates.getType());
        engineResource.setName(coordinates.getName());
        engineResource.setLabel(coordinates.getLabel());
        engineResource.setTenantId(currentTenantId());
        engineResource.setId(resourceMapper.selectResourceId(engineResource));
        if (engineResource.getId() == null) {
            logger.debug(VersionResource.unscramble(""), coordinates);
            return null;
        }
        EngineVersion engineVersion = findVersion(engineResource.getId(), coordinates.getMajor(), coordinates.getMinor(), coordinates.getPatch(), true);
        if (engineVersion == null) {
            logger.debug(VersionResource.unscramble(""), coordinates);
            return null;
        }

        versionMapper.updateDataStatusById(engineVersion.getId(), 1, String.valueOf(currentUserId()), now());

        coordinates = new Coordinates();
        coordinates.setType(engineResource.getType());
        coordinates.setName(engineResource.getName());
        coordinates.setLabel(engineResource.getLabel());
        coordinates.setMajor(engineVersion.getMajor());
        coordinates.setMinor(engineVersion.getMinor());
        coordinates.setPatch(engineVersion.getPatch());

        logger.debug(VersionResource.unscramble(""), coordinates);
        return coordinates;
    }

    /**
     * Unlike delete, this matches every active version fitting the given numbers through
     * selectVersions (no numbers means all of them) and marks each one. A missing resource gives
     * null, while an existing resource with no matching versions gives an empty list.
     */
    @Override
    public List<Coordinates> deleteAll(Coordinates coordinates) {
        logger.debug(VersionResource.unscramble(""), coordinates);
        if (coordinates.getType() == null || coordinates.getName() == null || coordinates.getLabel() == null) {
            throw new NullPointerException();
        }
        EngineResource engineResource = new EngineResource();
        engineResource.setType(coordinates.getType());
        engineResource.setName(coordinates.getName());
        engineResource.setLabel(coordinates.getLabel());
        engineResource.setTenantId(currentTenantId());
        engineResource.setId(resourceMapper.selectResourceId(engineResource));
        if (engineResource.getId() == null) {
            logger.debug(VersionResource.unscramble(""), coordinates);
            return null;
        }
        List<EngineVersion> versions = selectVersions(engineResource.getId(), coordinates.getMajor(), coordinates.getMinor(), coordinates.getPatch(), true);
        if (versions == null || versions.size() == 0) {
            logger.debug(VersionResource.unscramble(""), coordinates);
            return new ArrayList<>();
        }
        // All rows are updated before any coordinates are built; each update is a separate call
        // with its own timestamp from now().
        for (EngineVersion version : versions) {
            versionMapper.updateDataStatusById(version.getId(), 1, String.valueOf(currentUserId()), now());
        }
        List<Coordinates> coordinatesList = new ArrayList<>();
        for (EngineVersion version : versions) {
            Coordinates deletedCoordinates = new Coordinates();
            deletedCoordinates.setType(engineResource.getType());
            deletedCoordinates.setName(engineResource.getName());
            deletedCoordinates.setLabel(engineResource.getLabel());
            deletedCoordinates.setMajor(version.getMajor());
            deletedCoordinates.setMinor(version.getMinor());
            deletedCoordinates.setPatch(version.getPatch());
            coordinatesList.add(deletedCoordinates);
        }
        logger.debug(VersionResource.unscramble(""), coordinatesList);
        return coordinatesList;
    }

    /**
     * Returns every active version matching the coordinates, each as a full VersionResource. Null
     * means the resource does not exist; an empty list means it has no matching versions.
     */
    @Override
    public List<VersionResource> list(Coordinates coordinates, boolean noContent) {
        logger.debug(VersionResource.unscramble(""), coordinates, noContent);
        if (coordinates.getType() == null || coordinates.getName() == null || coordinates.getLabel() == null) {
            throw new NullPointerException();
        }
        EngineResource engineResource = new EngineResource();
        engineResource.setType(coordinates.getType());
        engineResource.setName(coordinates.getName());
        engineResource.setLabel(coordinates.getLabel());
        engineResource.setTenantId(currentTenantId());
        engineResource.setId(resourceMapper.selectResourceId(engineResource));
        if (engineResource.getId() == null) {
            logger.debug(VersionResource.unscramble(""), coordinates);
            return null;
        }
        List<EngineVersion> versions = selectVersions(engineResource.getId(), coordinates.getMajor(), coordinates.getMinor(), coordinates.getPatch(), true);
        if (versions == null || versions.size() == 0) {
            logger.debug(VersionResource.unscramble(""), coordinates);
            return new ArrayList<>();
        }

        // Content is loaded with one selectById per version and parked on the EngineVersion, so
        // the mapping loop below only reads it. With noContent, or with a null content id, the
        // content stays null.
        if (!noContent) {
            for (EngineVersion version : versions) {
                version.setContent(Optional.ofNullable(version.getContentId())
                        .map(contentMapper::selectById)
                        .orElse(null));
            }
        }
        List<VersionResource> versionResources = new ArrayList<>(versions.size());
        for (EngineVersion version : versions) {
            VersionResource versionResource = new VersionResource();
            versionResource.setType(engineResource.getType());
            versionResource.setName(engineResource.getName());
            versionResource.setLabel(engineResource.getLabel());
            versionResource.setMajor(version.getMajor());
            versionResource.setMinor(version.getMinor());
            versionResource.setPatch(version.getPatch());
            versionResource.setDescription(version.getDescription());
            versionResource.setContent(Optional.of(version)
                    .map(EngineVersion::getContent)
                    .map(EngineContent::getData)
                    .orElse(null));
            versionResources.add(versionResource);
        }
        logger.debug(VersionResource.unscramble(""), versionResources);
        return versionResources;
    }

    /**
     * Dispatches on which filters are null. With no name and no label it lists by type, and with
     * exactly one missing it uses the matching two-field query. With all three present it returns
     * at most one entry: the version get resolves with no version numbers, read without content. A
     * null type is rejected either by the delegated methods or by get's check.
     */
    @Override
    public List<Coordinates> listCoordinates(String type, String name, String label) {
        if (name == null && label == null) {
            return listCoordinatesByType(type);
        }
        if (name == null) {
            return listCoordinatesByTypeAndLabel(type, label);
        }
        if (label == null) {
            return listCoordinatesByTypeAndName(type, name);
        }
        Coordinates coordinates = new Coordinates();
        coordinates.setType(type);
        coordinates.setName(name);
        coordinates.setLabel(label);
        VersionResource latestVersion = get(coordinates, true);
        if (latestVersion == null) {
            return Collections.emptyList();
        }
        coordinates.setMajor(latestVersion.getMajor());
        coordinates.setMinor(latestVersion.getMinor());
        coordinates.setPatch(latestVersion.getPatch());
        return Collections.singletonList(coordinates);
    }

    /**
     * Lists all resources of the type for the current tenant, each reduced to one version's
     * coordinates by toCoordinates; a null type throws NullPointerException.
     */
    @Override
    public List<Coordinates> listCoordinatesByType(String type) {
        if (type == null) {
            throw new NullPointerException();
        }
        logger.debug(VersionResource.unscramble(""), type);
        return toCoordinates(resourceMapper.selectResourcesByType(currentTenantId(), type));
    }

    @Override
    public List<Coordinates> listCoordinatesByTypeAndName(String type, String name) {
        if (type == null || name == null) {
            throw new NullPointerException();
        }
        logger.debug(VersionResource.unscramble(""),
                type, name);
        return toCoordinates(resourceMapper.selectResourcesByTypeAndName(currentTenantId(), type, name));
    }

    @Override
    public List<Coordinates> listCoordinatesByTypeAndLabel(String type, String label) {
        if (type == null || label == null) {
            throw new NullPointerException();
        }
        logger.debug(VersionResource.unscramble(""),
                type, label);
        return toCoordinates(resourceMapper.selectResourcesByTypeAndLabel(currentTenantId(), type, label));
    }

    /**
     * 通过资源查找每个资源的最新版本
     *
     * @param resources 资源列表
     * @return 每个资源的最新版本的坐标
     */
    private List<Coordinates> toCoordinates(List<EngineResource> resources) {
        // Runs one findVersion per resource with no numbers and only active versions, so the
        // version chosen is the mapper's first row. Resources with no active version are left out
        // rather than returned without numbers.
        List<Coordinates> ret = new ArrayList<>();
        // select latest version of every resource.
        for (EngineResource resource : resources) {
            EngineVersion engineVersion = findVersion(resource.getId(), null, null, null,
                    true);
            if (engineVersion == null) {
                continue;
            }
            Coordinates coordinates = new Coordinates();
            coordinates.setType(resource.getType());
            coordinates.setName(resource.getName());
            coordinates.setLabel(resource.getLabel());
            coordinates.setMajor(engineVersion.getMajor());
            coordinates.setMinor(engineVersion.getMinor());
            coordinates.setPatch(engineVersion.getPatch());
            ret.add(coordinates);
        }
        return ret;
    }

    /**
     * Timestamp for soft deletes; version creation uses LocalDateTime.now() directly instead.
     */
    private Date now() {
        return new Date();
    }

    /**
     * Recorded as creator and last editor of new versions, and as a string for the editor on soft
     * deletes.
     */
    private Long currentUserId() {
        return EngineTenantUtil.getUserId();
    }

    /**
     * Tenant id set on every resource lookup and insert in this class.
     */
    private String currentTenantId() {
        return EngineTenantUtil.getTenantId();
    }


    /**
     * 保存记录。
     * <p>
     * version的resourceId属性不可为null。
     *
     * @param version  版本信息
     * @param strategy 版本保存策略
     * @return 新插入的版本记录
     */
    public EngineVersion saveVersion(EngineVersion version, VersionStrategy strategy) {
        if (version.getResourceId() == null) {
            throw new NullPointerException();
        }
        // Copies only the resource, content and description into a fresh entity. Its version
        // numbers start null and are set later by saveExact or computeNextVersion, which treats
        // null as meaning there was no earlier attempt.
        EngineVersion newVersion = new EngineVersion();
        newVersion.setResourceId(version.getResourceId());
        newVersion.setContentId(version.getContentId());
        newVersion.setDescription(version.getDescription());
        newVersion.setDataStatus(VersionResource.unscramble(""));
        newVersion.setCreator(currentUserId());
        newVersion.setCreateTime(LocalDateTime.now());
        newVersion.setLastEditor(currentUserId());
        newVersion.setLastTime(LocalDateTime.now());
        // Fixed numbers that narrow the search for the last version in computeNextVersion; all
        // three stay null for MAJOR.
        Integer major = null, minor = null, patch = null;
        boolean needLock;
        switch (strategy) {
            // EXACT only warns here about missing numbers; saveExact then rejects them with a
            // NullPointerException.
            case EXACT:
                needLock = true;
                if (version.getMajor() == null || version.getMinor() == null || version.getPatch() == null) {
                    logger.warn(VersionResource.unscramble(""),
                            strategy, version.getMajor(), version.getMinor(), version.getPatch());
                }
                break;
            // MAJOR ignores every given number: the next major comes from the last version of the
            // whole resource, and any given values only appear in the warning.
            case MAJOR:
                needLock = false;
                if (version.getMajor() != null || version.getMinor() != null || version.getPatch() != null) {
                    logger.warn(
                            VersionResource.unscramble(""),
                            strategy, version.getMajor(), version.getMinor(), version.getPatch(), major, minor, patch);
                }
                break;
            // MINOR keeps the given major as a filter, so the last version is sought within that
            // major, and any given minor or patch is ignored with a warning. For example, major 2
            // with a last version of 2.3.x gives 2.4.0.
            case MINOR:
                needLock = false;
                major = version.getMajor();
                if (version.getMinor() != null || version.getPatch() != null) {
                    logger.warn(
                            VersionResource.unscramble(""),
                            strategy, version.getMajor(), version.getMinor(), version.getPatch(), major, minor, patch);
                }
                break;
            // PATCH keeps the major, and keeps the minor only when a major is also set; a minor
            // given without a major is dropped with a warning, and a given patch is always
            // ignored. For example, major 1 and minor 2 with a last version of 1.2.5 gives 1.2.6.
            case PATCH:
                needLock = false;
                major = version.getMajor();
                if (version.getMajor() != null) {
                    minor = version.getMinor();
                }
                if ((version.getMajor() == null && version.getMinor() != null) || version.getPatch() != null) {
                    logger.warn(
                            VersionResource.unscramble(""),
                            strategy, version.getMajor(), version.getMinor(), version.getPatch(), major, minor, patch);
                }
                break;
            default:
                throw new UnsupportedOperationException(VersionResource.unscramble("") + strategy);
        }
        logger.debug(VersionResource.unscramble(""),
                needLock, major, minor, patch);
        // EXACT goes through saveExact, which makes a single locked attempt; the computed
        // strategies lock and retry inside saveWithRetry.
        if (needLock) {
            return saveExact(newVersion, version);
        }
        return saveWithRetry(newVersion, version, strategy, major, minor, patch);
    }

    private DbType currentDbType() {
        return datasourceService.getCurrentDatasource().getDbType();
    }

    /**
     * Makes up to MAX_SAVE_RETRY attempts, each computing the next number and inserting it. The
     * lock is taken on the first attempt and kept across failed attempts, because savePhase 1
     * skips acquiring it again and stops finally from releasing it. Success releases the lock in
     * finally. When the attempts run out, the lock is released after the loop and a
     * VersioningException is thrown with the last numbers tried and the last violation as its
     * cause.
     */
    private EngineVersion saveWithRetry(EngineVersion newVersion, EngineVersion oldVersion, VersionStrategy strategy,
                                        Integer major, Integer minor, Integer patch) {
        DataIntegrityViolationException cause = null;
        NamedLockManagerService.Handle handle = null;
        int savePhase = 0;
        // 1 => the last insertion failed, the lock is kept for the next try.
        for (int tries = 0; tries < MAX_SAVE_RETRY; ++tries) {
            try {
                if (savePhase == 0) {
                    handle = acquireLock(oldVersion.getResourceId());
                }
                // Reset before the attempt so that a success, or any exception other than
                // DataIntegrityViolationException, lets finally release the lock.
                savePhase = 0;
                // newVersion still holds the numbers from the failed attempt, which
                // computeNextVersion compares against to move past them.
                computeNextVersion(newVersion, oldVersion, strategy, major, minor, patch);
                tryInsertVersion(newVersion);
                return newVersion;
            } catch (DataIntegrityViolationException e) {
                savePhase = 1;
                cause = e;
                if (tries + 1 < MAX_SAVE_RETRY) {
                    logger.debug(VersionResource.unscramble(""), tries,
                            newVersion);
                }
            } finally {
                if (savePhase == 0 && handle != null) {
                    handle.release();
                }
            }
        }
        if (handle != null) {
            handle.release();
        }
        VersioningException exception = new VersioningException(VersionResource.unscramble(""), cause);
        exception.coordinates().setMajor(newVersion.getMajor());
        exception.coordinates().setMinor(newVersion.getMinor());
        exception.coordinates().setPatch(newVersion.getPatch());
        logger.debug(VersionResource.unscramble(""), oldVersion);
        throw exception;
    }


    /**
     * Inserts one version row. For Oracle, Oscar and PostgreSQL the id is first taken from the key
     * generator and then written with insertNew; other databases use the plain insert. A unique
     * violation surfaces as a DataIntegrityViolationException for saveExact or saveWithRetry to
     * handle.
     */
    public void tryInsertVersion(EngineVersion engineVersion) {
        // 根据数据库方言获取唯一ID
        DbType dbType = currentDbType();
        // 这些数据库先从序列取得ID，再手动插入
        if (DbType.ORACLE.equals(dbType) || DbType.OSCAR.equals(dbType)
                || DbType.POSTGRE_SQL.equals(dbType)) {
            engineVersion.setId(contentMapper.getKeyGenerator(VersionResource.unscramble(""), dbType.getDb()));
            versionMapper.insertNew(engineVersion);
        } else {
            versionMapper.insert(engineVersion);
            logger.debug(VersionResource.unscramble(""), engineVersion);
        }
    }

    /**
     * Inserts the caller's exact numbers once, under the resource lock, with no retry; an existing
     * version with these numbers becomes a VersioningException that carries them. Once acquired,
     * the lock is released in finally on every path.
     */
    private EngineVersion saveExact(EngineVersion newEngineVersion, EngineVersion oldEngineVersion) {
        if (oldEngineVersion.getMajor() == null || oldEngineVersion.getMinor() == null || oldEngineVersion.getPatch() == null) {
            throw new NullPointerException();
        }
        NamedLockManagerService.Handle handle = null;
        try {
            handle = acquireLock(oldEngineVersion.getResourceId());
            newEngineVersion.setMajor(oldEngineVersion.getMajor());
            newEngineVersion.setMinor(oldEngineVersion.getMinor());
            newEngineVersion.setPatch(oldEngineVersion.getPatch());
            tryInsertVersion(newEngineVersion);
            return newEngineVersion;
        } catch (DataIntegrityViolationException e) {
            VersioningException exception = new VersioningException(VersionResource.unscramble(""), e);
            exception.coordinates().setMajor(newEngineVersion.getMajor());
            exception.coordinates().setMinor(newEngineVersion.getMinor());
            exception.coordinates().setPatch(newEngineVersion.getPatch());
            logger.debug(VersionResource.unscramble(""), oldEngineVersion);
            throw exception;
        } finally {
            if (handle != null) {
                handle.release();
            }
        }
    }

    /**
     * The lock name is the fixed type plus the resource id as a string, so saves to different
     * resources take different locks.
     */
    private NamedLockManagerService.Handle acquireLock(long resourceId) {
        return lockManager.acquire(LOCK_TYPE_VERSION_INSERTION, String.valueOf(resourceId),
                true);
    }

    /**
     * Finds the last version within the fixed numbers; active false means deleted versions are not
     * excluded from that search. From it derives a candidate: MAJOR gives last major + 1 with
     * minor and patch 0, MINOR gives last minor + 1 with patch 0, and PATCH gives last patch + 1.
     * Without a last version it starts at 1.0.0, major.1.0 or major.minor.1, taking missing
     * numbers as 0.
     */
    private void computeNextVersion(EngineVersion newEngineVersion, EngineVersion oldEngineVersion, VersionStrategy
            strategy, Integer major, Integer minor, Integer patch) {
        EngineVersion lastVersion = findVersion(oldEngineVersion.getResourceId(), major, minor, patch, false);
        int nextMajor;
        int nextMinor;
        int nextPatch;
        int stepMajor = 0, stepMinor = 0, stepPatch = 0;
        switch (strategy) {
            case MAJOR:
                stepMajor = 1;
                if (lastVersion == null) {
                    nextMajor = 1;
                    nextMinor = 0;
                    nextPatch = 0;
                } else {
                    nextMajor = lastVersion.getMajor() + stepMajor;
                    nextMinor = 0;
                    nextPatch = 0;
                }
                break;
            case MINOR:
                stepMinor = 1;
                if (lastVersion == null) {
                    if (oldEngineVersion.getMajor() == null) {
                        nextMajor = 0;
                    } else {
                        nextMajor = oldEngineVersion.getMajor();
                    }
                    nextMinor = 1;
                    nextPatch = 0;
                } else {
                    nextMajor = lastVersion.getMajor();
                    nextMinor = lastVersion.getMinor() + stepMinor;
                    nextPatch = 0;
                }
                break;
            case PATCH:
                stepPatch = 1;
                if (lastVersion == null) {
                    if ((oldEngineVersion.getMajor() == null) || (oldEngineVersion.getMinor() == null)) {
                        if (oldEngineVersion.getMajor() == null) {
                            nextMajor = 0;
                        } else {
                            nextMajor = oldEngineVersion.getMajor();
                        }
                        nextMinor = 0;
                    } else {
                        nextMajor = oldEngineVersion.getMajor();
                        nextMinor = oldEngineVersion.getMinor();
                    }
                    nextPatch = 1;
                } else {
                    nextMajor = lastVersion.getMajor();
                    nextMinor = lastVersion.getMinor();
                    nextPatch = lastVersion.getPatch() + stepPatch;
                }
                break;
            default:
                throw new UnsupportedOperationException(VersionResource.unscramble("") + strategy);
        }
        // compare with the version computed by the previous try, if any
        boolean collide = isBelow(newEngineVersion.getMajor(), nextMajor)
                || isBelow(newEngineVersion.getMinor(), nextMinor)
                || isBelow(newEngineVersion.getPatch(), nextPatch);
        logger.debug(VersionResource.unscramble(""),
                nextMajor, nextMinor, nextPatch, collide);
        // On the first attempt the numbers are null, so collide is true and the candidate is used
        // as is. On a retry, collide is false when the previous attempt is below the candidate in
        // no part, meaning the last version has not moved past it; each part then becomes the
        // larger of the previous attempt and the candidate plus its step. Example with MINOR: a
        // last version of 2.3.0 gives 2.4.0, which fails. If the last version is still 2.3.0, the
        // retry gives max(2,2).max(4,5).max(0,0) = 2.5.0. If the last version became 2.4.0, the
        // candidate 2.5.0 collides and is used.
        if (!collide) {
            nextMajor = maxOrDefault(newEngineVersion.getMajor(), nextMajor + stepMajor);
            nextMinor = maxOrDefault(newEngineVersion.getMinor(), nextMinor + stepMinor);
            nextPatch = maxOrDefault(newEngineVersion.getPatch(), nextPatch + stepPatch);
            logger.debug(VersionResource.unscramble(""),
                    nextMajor, nextMinor, nextPatch);
        }
        newEngineVersion.setMajor(nextMajor);
        newEngineVersion.setMinor(nextMinor);
        newEngineVersion.setPatch(nextPatch);
        logger.debug(VersionResource.unscramble(""), newEngineVersion);
    }

    /**
     * A null previous number means there was none, so the step-advanced candidate is used;
     * otherwise the larger of the two is taken, so a retry never drops below its previous attempt.
     */
    private int maxOrDefault(Integer version, int defaultVersion) {
        if (version == null) {
            return defaultVersion;
        }
        return Integer.max(version, defaultVersion);
    }


    /**
     * Null counts as below, so the first attempt, which has no numbers yet, always takes the
     * freshly computed candidate.
     */
    private boolean isBelow(Integer specified, int current) {
        if (specified == null) {
            return true;
        } else if (specified < current) {
            return true;
        }
        return false;
    }

}
