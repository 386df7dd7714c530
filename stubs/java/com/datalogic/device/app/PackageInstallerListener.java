// Stand-in for the Datalogic SDK, which is not served: the callback with the results of an install.
package com.datalogic.device.app;

import java.util.List;

public interface PackageInstallerListener {
    void onResult(List<PackageInstallerResult> list);
}
