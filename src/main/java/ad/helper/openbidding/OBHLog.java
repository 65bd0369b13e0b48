/*
 * Writes log lines through LogUtil, and the first call in the process first logs one extra line
 * with the SDK version from Constant.
 */
package ad.helper.openbidding;

import com.prilatec.sdk.LogUtil;

public class OBHLog {
    /**
     * Static flag, so the version line appears once per loaded class and not once per caller.
     */
    private static boolean isVerDisplay = true;
    public static void write(String subTag, String msg){
        if(isVerDisplay){
            LogUtil.write_Log("AdmobOpenBiddingHeler", "OBH Version : " + Constant.getSDKVersion());
            isVerDisplay = false;
        }
        LogUtil.write_Log(subTag, msg);
    }
}
