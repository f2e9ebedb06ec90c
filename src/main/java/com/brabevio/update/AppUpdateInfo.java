/*
 * Holds an app's update details as plain string properties on a BaseModel, with a getter and a
 * setter for each.
 */
package com.brabevio.update;

import com.brabevio.abc.data.model.BaseModel;

public class AppUpdateInfo extends BaseModel {
    private String appId;
    private String versionName;
    /**
     * The version code and the force flag are strings, so callers must parse them or compare them
     * as text.
     */
    private String versionCode;
    private String isForce;
    private String fileUrl;
    private String description;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getIsForce() {
        return isForce;
    }

    public void setIsForce(String isForce) {
        this.isForce = isForce;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
