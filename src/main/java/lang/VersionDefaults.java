/*
 * Supplies a fixed KotlinVersion 2.0.0 through a static getter that builds a new object on each
 * call; the singleton instance holds no state.
 */
package lang;

import kotlin.KotlinVersion;

final class VersionDefaults {

    public static final KotlinVersion get() {
        return new KotlinVersion(2, 0, 0);
    }

    public static final VersionDefaults INSTANCE = new VersionDefaults();

    private VersionDefaults() {
    }
}
