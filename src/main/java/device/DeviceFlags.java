package device;

/**
 * Per-build terminal switches read by LoginActivity: a field equal to 404 turns its path on.
 * This build (flavor "common") turns none on.
 */
public final class DeviceFlags {
    public static final int lakala = 0;
    public static final int sunmi = 0;
    public static final int imei = 0;
    public static final int serialNo = 0;
    public static final int serialOrImei = 0;
    public static final int noTerminalSn = 0;

    private DeviceFlags() {
    }
}
