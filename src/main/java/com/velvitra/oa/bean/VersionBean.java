/*
 * Result of a version check: the isCurrent flag, plus a VersionInfo holding the version number,
 * the release notes and the update type. Both classes are Serializable, so the result can be put
 * into an Intent or a Bundle.
 */
package com.velvitra.oa.bean;

import java.io.Serializable;

/**
 * 版本检查结果：isCurrent 为 true 时已是最新版本，为 false 时有新版本可更新
 */
public class VersionBean implements Serializable {

    private boolean isCurrent;
    private VersionInfo versionInfo;

    /**
     * The getter is named getIsCurrent rather than isCurrent.
     */
    public boolean getIsCurrent() {
        return isCurrent;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public static class VersionInfo implements Serializable {
        private String versionNum;
        private String versionContent;
        // 1：可以稍后更新
        private int updateType;

        public String getVersionNum() {
            return versionNum;
        }

        public String getVersionContent() {
            return versionContent;
        }

        public int getUpdateType() {
            return updateType;
        }

        /**
         * The only setter in this class, so the update type is the one value a caller can change
         * after the result arrives.
         */
        public void setUpdateType(int updateType) {
            this.updateType = updateType;
        }
    }
}
