/*
 * Mirrors the layout of Android's Manifest.permission: plain string constants naming custom
 * permissions, mostly prefixed with this app's package and tied to push messaging.
 */
package com.quavator.huaningnews;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quavator.huaningnews.permission.C2D_MESSAGE";

        public static final String MESSAGE = "com.quavator.huaningnews.push.permission.MESSAGE";

        public static final String MIPUSH_RECEIVE = "com.quavator.huaningnews.permission.MIPUSH_RECEIVE";

        public static final String PROCESS_PUSH_MSG = "com.quavator.huaningnews.permission.PROCESS_PUSH_MSG";

        public static final String PUSH_PROVIDER = "com.quavator.huaningnews.permission.PUSH_PROVIDER";

        public static final String PUSH_WRITE_PROVIDER = "com.quavator.huaningnews.permission.PUSH_WRITE_PROVIDER";

        /**
         * Unlike the others, this name lacks the com.quavator.huaningnews prefix, so it must match
         * its manifest entry exactly as written.
         */
        public static final String huaningnews = "getui.permission.GetuiService.com.zkwg.huaningnews";
    }
}
