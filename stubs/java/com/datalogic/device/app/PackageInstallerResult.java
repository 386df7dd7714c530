// Stand-in for the Datalogic SDK, which is not served: the result of one install.
package com.datalogic.device.app;

public class PackageInstallerResult {
    public final int result;

    PackageInstallerResult(int result) {
        this.result = result;
    }
}
