/*
 * Holds the lowercase names used as log event types, ad kinds and load states; the ad classes pass
 * getName() values to ConnectionUtil.send_Log and compare load states as these strings.
 */
package com.prilatec.sdk.defined;

public class ADS {
    public enum LOGTYPE {
        TYPE_REQ("req"), TYPE_LOAD("load"), TYPE_SHOW("show"), TYPE_CLICK("click"),
        TYPE_FAIL("fail"), TYPE_NOSHOW("noshow"), TYPE_COMPLETE("complete"), TYPE_SKIP("skip");

        private final String name;

        LOGTYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum ADTYPE {
        TYPE_BANNER("banner"), TYPE_INTERSTITIAL("interstitial"), TYPE_REWARD("reward"),
        TYPE_REWARDINTERSTITIAL("rewardinterstitial");

        private final String name;

        ADTYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * BaseInterstitial and BaseReward move IDLE to LOADING on load(), to LOADED on the first
     * successful load, and back to IDLE after a show or a failed load.
     */
    public enum LOADSTATUS {
        IDLE("idle"), LOADING("loading"), LOADED("loaded");

        private final String name;

        LOADSTATUS(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
