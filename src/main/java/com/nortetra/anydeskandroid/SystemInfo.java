/*
 * Carries a snapshot of a machine's hardware, operating system and network details and turns parts
 * of it into labelled rows for display. Labels come from JniAdExt translations. InfoItem pairs a
 * label with a value and prints a placeholder for empty values, and the static helpers each build
 * a single row. DisplayInfo and NetworkAdapterInfo each expand into a list of rows through
 * InfoProvider.
 */
package com.nortetra.anydeskandroid;

import com.nortetra.jni.JniAdExt;

import java.util.ArrayList;
import java.util.Arrays;

public class SystemInfo {

    /**
     * screenCount is stored on its own; nothing here ties it to the size of displays.
     */
    public final int screenCount;
    public final ArrayList<DisplayInfo> displays;
    public final ArrayList<NetworkAdapterInfo> networkAdapters;

    public final String[] drives;
    public final String[] processors;
    public final String[] memoryModules;
    public final String[] graphicsCards;

    public final String osName;
    public final String osVersion;
    public final String computerName;
    public final String userName;
    public final String domain;
    public final String biosVersion;
    public final String cpuModel;
    public final String manufacturer;

    public final String timeZone;
    public final long totalMemory;

    public SystemInfo(int screenCount,
                      ArrayList<DisplayInfo> displays,
                      ArrayList<NetworkAdapterInfo> networkAdapters,
                      String[] drives,
                      String[] processors,
                      String[] memoryModules,
                      String[] graphicsCards,
                      String osName,
                      String osVersion,
                      String computerName,
                      String userName,
                      String domain,
                      String biosVersion,
                      String cpuModel,
                      String manufacturer,
                      String timeZone,
                      long totalMemory) {
        this.screenCount = screenCount;
        // Lists and arrays are stored as passed, not copied, so later changes by the caller show
        // through these final fields.
        this.displays = displays;
        this.networkAdapters = networkAdapters;
        this.drives = drives;
        this.processors = processors;
        this.memoryModules = memoryModules;
        this.graphicsCards = graphicsCards;
        this.osName = osName;
        this.osVersion = osVersion;
        this.computerName = computerName;
        this.userName = userName;
        this.domain = domain;
        this.biosVersion = biosVersion;
        this.cpuModel = cpuModel;
        this.manufacturer = manufacturer;
        this.timeZone = timeZone;
        this.totalMemory = totalMemory;
    }

    /**
     * Each of the four helpers pairs a fixed translated label with a value from the caller, e.g.
     * cpuItem("X") prints as "<cpu label>: X".
     */
    public static InfoItem graphicsCardItem(String name) {
        return new InfoItem(JniAdExt.getTranslation("ad.sys_info.graphics_card"), name);
    }

    public static InfoItem hddItem(String size) {
        return new InfoItem(JniAdExt.getTranslation("ad.sys_info.hdd"), size);
    }

    public static InfoItem ramItem(String memory) {
        return new InfoItem(JniAdExt.getTranslation("ad.sys_info.ram"), memory);
    }

    public static InfoItem cpuItem(String model) {
        return new InfoItem(JniAdExt.getTranslation("ad.sys_info.cpu"), model);
    }

    public static class InfoItem {
        public final String label;
        public final String value;

        public InfoItem(String label, String value) {
            this.label = label;
            this.value = value;
        }

        @Override
        public String toString() {
            // An empty value prints the translated not-available text instead, e.g. ramItem("")
            // gives "<ram label>: <not available>". The value must not be null, since isEmpty is
            // called on it.
            return label + ": " + (value.isEmpty() ? JniAdExt.getTranslation("ad.sys_info.not_available") : value);
        }
    }

    /**
     * Lets display and network entries be listed the same way, as rows.
     */
    public interface InfoProvider {
        ArrayList<InfoItem> getItems();
    }

    public static class NetworkAdapterInfo implements InfoProvider {
        public final String name;
        public final String mac;
        public final String ip;
        public final String netmask;
        public final String gateway;
        public final String dhcp;
        public final String dns;

        public NetworkAdapterInfo(String name,
                                  String mac,
                                  String ip,
                                  String netmask,
                                  String gateway,
                                  String dhcp,
                                  String dns) {
            this.name = name;
            this.mac = mac;
            this.ip = ip;
            this.netmask = netmask;
            this.gateway = gateway;
            this.dhcp = dhcp;
            this.dns = dns;
        }

        @Override
        public ArrayList<InfoItem> getItems() {
            // Seven rows in fixed order: name, MAC, IP, netmask, gateway, DHCP and DNS. The
            // Arrays.asList result is copied into a new ArrayList, so the returned list can be
            // resized and belongs to the caller.
            return new ArrayList<>(Arrays.asList(
                    new InfoItem(JniAdExt.getTranslation("ad.sys_info.net.name"), name),
                    new InfoItem(JniAdExt.getTranslation("ad.sys_info.net.mac"), mac),
                    new InfoItem(JniAdExt.getTranslation("ad.sys_info.net.ip"), ip),
                    new InfoItem(JniAdExt.getTranslation("ad.sys_info.net.netmask"), netmask),
                    new InfoItem(JniAdExt.getTranslation("ad.sys_info.net.gateway"), gateway),
                    new InfoItem(JniAdExt.getTranslation("ad.sys_info.net.dhcp"), dhcp),
                    new InfoItem(JniAdExt.getTranslation("ad.sys_info.net.dns"), dns)));
        }
    }

    public static class DisplayInfo implements InfoProvider {
        public final String name;
        public final int width;
        public final int height;

        public DisplayInfo(String name, int width, int height) {
            this.name = name;
            this.width = width;
            this.height = height;
        }

        @Override
        public ArrayList<InfoItem> getItems() {
            // Three rows; the name row reuses the network name label, and width and height become
            // decimal text, e.g. 1920 and 1080 give "1920" and "1080".
            return new ArrayList<>(Arrays.asList(
                    new InfoItem(JniAdExt.getTranslation("ad.sys_info.net.name"), name),
                    new InfoItem(JniAdExt.getTranslation("ad.cfg.priv.screen_frame.width"), Integer.toString(width)),
                    new InfoItem(JniAdExt.getTranslation("ad.cfg.priv.screen_frame.height"), Integer.toString(height))
            ));
        }
    }
}
