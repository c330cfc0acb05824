package cn.zalradex;

/**
 * Holds only constants. The package prefix keeps the permission name unique to this app.
 */
public final class Manifest {
    public static final class permission {
        // permission definition for mipush receive
        public static final String MIPUSH_RECEIVE = "cn.zalradex.permission.MIPUSH_RECEIVE";
    }
}
