package lang;

final class VersionDefaults {

    /**
     * Builds a fresh Version 2.0.0 on every call; nothing is cached.
     */
    public static final Version get() {
        return new Version(2, 0, 0);
    }

    public static final VersionDefaults INSTANCE = new VersionDefaults();

    private VersionDefaults() {
    }
}
