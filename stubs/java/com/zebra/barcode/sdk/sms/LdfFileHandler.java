// Stand-in for the Zebra Scanner Control SDK, which is not served: the SAX handler that reads an SMS package's LDF file.
// It reads a plain form of that file: <Plugin path="..."> elements holding <Model> names, <DeviceGroup> names,
// and a <FirmwareUpdate required="true|false"/> element.
package com.zebra.barcode.sdk.sms;

import com.zebra.barcode.sdk.sms.entities.LdfPlugin;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

public class LdfFileHandler extends DefaultHandler {
    private final ArrayList<LdfPlugin> ldfPlugins = new ArrayList<>();
    private final ArrayList<String> deviceGroups = new ArrayList<>();
    private boolean firmwareUpdateRequired;
    private LdfPlugin currentPlugin;
    private StringBuilder text;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        switch (qName) {
            case "Plugin":
                currentPlugin = new LdfPlugin(attributes.getValue("path"));
                ldfPlugins.add(currentPlugin);
                break;
            case "FirmwareUpdate":
                firmwareUpdateRequired = "true".equalsIgnoreCase(attributes.getValue("required"));
                break;
            case "Model":
            case "DeviceGroup":
                text = new StringBuilder();
                break;
            default:
                break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        switch (qName) {
            case "Plugin":
                currentPlugin = null;
                break;
            case "Model":
                if (currentPlugin != null) {
                    currentPlugin.getModelList().add(text.toString().trim());
                }
                text = null;
                break;
            case "DeviceGroup":
                deviceGroups.add(text.toString().trim());
                text = null;
                break;
            default:
                break;
        }
    }

    public ArrayList<LdfPlugin> getLdfPluginArrayList() {
        return ldfPlugins;
    }

    public ArrayList<String> getDeviceGroupsArrayList() {
        return deviceGroups;
    }

    public boolean getIsFirmwareUpdateRequired() {
        return firmwareUpdateRequired;
    }
}
