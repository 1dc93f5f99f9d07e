package com.garnedor.hussar.engine.rvm.service;

import com.garnedor.hussar.engine.rvm.model.Coordinates;
import com.garnedor.hussar.engine.rvm.model.VersionResource;
import com.garnedor.hussar.engine.rvm.model.VersionStrategy;

import java.util.List;

/**
 * <p>
 * 资源版本管理服务类
 * </p>
 *
 */

public interface ResourceVersionManageService {

	List<Coordinates> deleteAll(Coordinates prefix);

    /**
     * List coordinates for the given type.
     * 
     * @return coordinates list
     */
    default List<Coordinates> listCoordinatesByType(String type) {
        return listCoordinates(type, null, null);
    }

    /**
     * List coordinates for the given type, name and label.
     * <p>
     * If you want to list all main coordinates(without label), just pass empty
     * label. If you want to list all coordinates, just set label argument to
     * null.
     * 
     * @param label
     *            label in coordinates
     * 
     * @return coordinates list
     */
    List<Coordinates> listCoordinates(String type,  String name, String label);

    /**
     * List coordinates for the given type and name.
     * <p>
     * If you want to list all main coordinates(without label), just pass empty
     * label. If you want to list all coordinates, just set label argument to
     * null.
     * 
     * @param type
     *            type in coordinates
     * @param name
     *            name in coordinates
     * 
     * @return coordinates list
     */
    default List<Coordinates> listCoordinatesByTypeAndName(String type, String name) {
        return listCoordinates(type, name,  null);
    }

    /**
     * List coordinates for the given type and label.
     * <p>
     * If you want to list all main coordinates(without label), just pass empty
     * label. If you want to list all coordinates, just set label argument to
     * null.
     * 
     * @param type
     *            type in coordinates
     * @param label
     *            label in coordinates
     * 
     * @return coordinates list
     */
    default List<Coordinates> listCoordinatesByTypeAndLabel(String type, String label) {
        return listCoordinates(type, null, label);
    }

    /**
     * List resources for the given coordinates.
     * <p>
     * Return a chain of resources from oldest to latest, that it related to
     * passed coordinates.
     * <p>
     * FullyQualified as an argument supported if it is present.
     * <dl>
     * <dt>if there is a label in coordinates and it present</dt>
     * <dd>return a list contains just one item - resource
     * with the same coordinates as was passed in `coordinates.</dd>
     * <dt>if there is a label in coordinates and it is not present</dt>
     * <dd>return a list begins from the resource from which a given resource
     * (that labeled by coordinates label) was derived and ends with this
     * resource.</dd>
     * <dt>if there is no label in coordinates</dt>
     * <dd>return a list begins from the oldest resource that older than a given
     * one (reference to it stored in coordinates) and ends with this
     * resource.</dd>
     * 
     * @param coordinates
     *            the coordinates of requested resource
     *            <p>
     * 
     * 
     * @return a chain of resources
     * 
     * @throws VersioningException
     *             if requested resource was not found
     */
    default List<VersionResource> list(Coordinates coordinates) {
        return list(coordinates, true);
    }

    /**
     * List information about resources for the given coordinates.
     * <p>
     * It is like {@link #list(Coordinates)}, but in works without returned resources
     * content. Information about these resources partially will be filled.
     * And method does not throws {@link VersioningException} if a resource was
     * not found.
     * 
     * @param coordinates
     * @return a list of resources information
     * 
     * @see #list(Coordinates)
     */
    List<VersionResource> list(Coordinates coordinates, boolean noContent);

    /**
     * Gets specific resource without content.
     * <dl>
     * <dt>if there is a label in coordinates</dt>
     * <dd>return resource with the same coordinates as was passed in
     * `coordinates.</dd>
     * <dt>if there is no label in coordinates</dt>
     * <dd>return the latest resource with the same main coordinates as was
     * passed in `coordinates.</dd>
     * </dl>
     * <p>
     * FullyQualified as an argument supported if it is present.
     * 
     * @param coordinates
     * @return the requested resource
     * @throws VersioningException
     *             if requested resource was not found
     * 
     * @see #get(Coordinates, boolean)
     */
    default VersionResource get(Coordinates coordinates) {
        return get(coordinates, false);
    }

    /**
     * Get metadata for the specific resource.
     * <dl>
     * <dt>if there is a label in coordinates</dt>
     * <dd>return resource with the same coordinates as was passed in
     * `coordinates.</dd>
     * <dt>if there is no label in coordinates</dt>
     * <dd>return the latest resource with the same main coordinates as was
     * passed in `coordinates.</dd>
     * </dl>
     * And method does not throws {@link VersioningException} if a resource was
     * not found.
     * <p>
     * FullyQualified as an argument supported if it is present.
     * 
     * @param coordinates
     * @return the requested resource
     * @throws VersioningException
     *             if requested resource was not found
     * 
     * @see #get(Coordinates)
     */
    VersionResource get(Coordinates coordinates, boolean noContent);

    /**
     * Save or update the resource predicated by versioning strategy
     * 
     * @param resource
     * @param strategy
     *            strategy that client want to apply to resolve conflicts
     * @return new coordinates of updated or created resource
     * @throws VersioningException
     */
    Coordinates save(VersionResource resource, VersionStrategy strategy);

    /**
     * Create the copy of the resource at the destination coordinates.
     * 
     * @param origin
     *            coordinates of the version to copy
     * @param resource
     *            where we want to put the copy
     * @param strategy
     *            strategy to use at the destination if it already exists
     * @return new coordinates of copied or overwritten resource
     * @throws VersioningException
     */
    Coordinates copy(Coordinates origin, VersionResource resource, VersionStrategy strategy);

    /**
     * Delete resource
     * @param coordinates
     *            of resource that must be deleted. FullyQualified is allowed.
     * @return coordinates of deleted resource
     * @throws VersioningException
     */
    Coordinates delete(Coordinates coordinates);
}
