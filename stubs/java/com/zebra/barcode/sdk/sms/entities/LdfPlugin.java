// Stand-in for the Zebra Scanner Control SDK, which is not served: one firmware plugin named in an SMS package's LDF file.
package com.zebra.barcode.sdk.sms.entities;

import java.util.ArrayList;

public class LdfPlugin {
    private final String pluginPath;
    private final ArrayList<String> modelList = new ArrayList<>();

    public LdfPlugin(String pluginPath) {
        this.pluginPath = pluginPath;
    }

    public String getPluginPath() {
        return pluginPath;
    }

    public ArrayList<String> getModelList() {
        return modelList;
    }
}
