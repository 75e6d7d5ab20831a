/*
 * Holds asset configuration maps. On first request it derives a copy of the asset mappings in
 * which every key and value ends in a slash.
 */
package app.assets;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

import javax.validation.constraints.NotNull;

@JsonDeserialize(builder = AssetsConfiguration.Builder.class)
public class AssetsConfiguration {

    public String defaultPath = null;
    public String indexName = null;
    public Map<String, String> assetMappings = Maps.newHashMap();
    public Map<String, String> resolvedAssets;

    @NotNull
    public Map<String, String> resourceMappings = Maps.newHashMap();

    @NotNull
    public Map<String, String> pathMappings = Maps.newHashMap();

    /**
     * Stores unmodifiable views of the given maps. A null map makes Collections.unmodifiableMap
     * throw NullPointerException.
     */
    public AssetsConfiguration(String indexName, String defaultPath, Map<String, String> assetMappings, Map<String, String> pathMappings, Map<String, String> resourceMappings) {
        this.indexName = indexName;
        this.defaultPath = defaultPath;
        this.assetMappings = Collections.unmodifiableMap(assetMappings);
        this.pathMappings = Collections.unmodifiableMap(pathMappings);
        this.resourceMappings = Collections.unmodifiableMap(resourceMappings);

    }

    /**
     * Builds the map once and caches it. Keys that collide after normalization, such as 'img' and
     * 'img/', make ImmutableMap's build throw IllegalArgumentException.
     */
    public Map<String, String> resolveAssets() {
        if (this.resolvedAssets == null) {
            final ImmutableMap.Builder<String, String> resolved = ImmutableMap.builder();
            for (Map.Entry<String, String> assetDef : this.assetMappings.entrySet()) {
                resolved.put(this.withTrailingSlash(assetDef.getKey()),
                        this.withTrailingSlash(assetDef.getValue()));
            }
            this.resolvedAssets = resolved.build();
        }
        return this.resolvedAssets;
    }

    /**
     * Appends a slash only when one is missing and turns null into '/'. For example, 'img' gives
     * 'img/', and 'img/' stays as is.
     */
    public final String withTrailingSlash(String resource) {
        if (resource != null) {
            if (!resource.endsWith("/")) {
                resource = resource + '/';
            }
        } else {
            resource = "/";
        }
        return resource;
    }

    public static final class Builder {}

}
