/*
 * Exposes one permission name as a compile-time string constant.
 */
package valsabex.libya.news;

public final class Manifest {
    public static final class permission {
        /**
         * Value prefixes the package name to avoid clashing permission names.
         */
        public static final java.lang.String C2D_MESSAGE="valsabex.libya.news.permission.C2D_MESSAGE";
    }
}
