// Stand-in for the APK expansion helpers (not served by Maven Central): where expansion files
// live under external storage.
package expansion;

public class ObbPaths {
    public static final String expansionDir = "/Android/obb/";
}
