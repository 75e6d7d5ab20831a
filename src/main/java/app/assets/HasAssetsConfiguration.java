/*
 * Exposes an AssetsConfiguration to code that needs asset settings.
 */
package app.assets;

public interface HasAssetsConfiguration {
    AssetsConfiguration getAssetsConfiguration();
}
