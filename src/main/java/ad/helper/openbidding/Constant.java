/*
 * Holds the helper's fixed SDK version, returned by getSDKVersion.
 */
package ad.helper.openbidding;

public class Constant {
    private static final String SDK_VERSION = "1.0";

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
