/*
 * Holds an update check result: the version string, the feature description and whether the update
 * is forced. The accessors only read and write these fields.
 */
package com.pelvevia.tdd.data;

public class VersionData {
    /**
     * Defaults to false until setForce(true) is called.
     */
    private boolean force;// boolean 是否强制更新
    /**
     * Kept as text. Ordering versions needs parsing, because string order puts "1.10" before
     * "1.9".
     */
    private String version;// string 版本号
    private String feature;// string 更新描述

    public String getFeature() {
        return feature;
    }

    public String getVersion() {
        return version;
    }

    public boolean isForce() {
        return force;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
