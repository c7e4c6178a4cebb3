package com.pelvatix.mips.services.forcedenable.model;

/**
 * A row of the feature table of mvsforceenable.db: a feature of a group and whether it is disabled
 * (1) or enabled (0), with the time of its last change.
 */
public final class Feature {
    public final int featureId;
    public final String featureName;
    public final int groupId;
    public final String groupName;
    public final int disable;
    public final long lastUpdated;

    public Feature(int featureId, String featureName, int groupId, String groupName, int disable, long lastUpdated) {
        this.featureId = featureId;
        this.featureName = featureName;
        this.groupId = groupId;
        this.groupName = groupName;
        this.disable = disable;
        this.lastUpdated = lastUpdated;
    }
}
