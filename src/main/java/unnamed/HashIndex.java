package unnamed;

/**
 * Shared instances kept for the whole process.
 */
public final class HashIndex {
    /**
     * The I2C status light that GloryStarController drives.
     */
    public static final I2cDeviceConfigurator lightSdk = new I2cDeviceConfigurator();
}
