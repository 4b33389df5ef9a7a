/*
 * Mutable holder of a data-collection setup: server node, platform name and unique key, each null
 * until set.
 */
package com.misarel.gsp.android.dc.model;

/**
 * Where and as whom the data-collection module reports.
 */
public class DcParams {

    /**
     * A constant's name() is the key GspConfigManager.getNodeUrl matches in a config section, so
     * renaming one changes the lookup.
     */
    public enum DcServerNode {
        TW
    }

    private DcServerNode dcServerNode;
    private String platform;
    private String uniqueKey;

    public DcServerNode getDcServerNode() {
        return dcServerNode;
    }

    public void setDcServerNode(DcServerNode dcServerNode) {
        this.dcServerNode = dcServerNode;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }
}
