/*
 * Gson target of the v1/config answer. The two config objects start non-null, so their getters
 * return empty objects when the body lacks them.
 */
package com.selravan.game.sdk.mobileapi;

import com.selravan.game.sdk.mobileapi.config.MaintenanceConfig;
import com.selravan.game.sdk.mobileapi.config.VersionConfig;

public class MobileApiConfigGetResponse extends MobileApiResponse {

    private boolean maintenance;
    private MaintenanceConfig maintenanceConfig = new MaintenanceConfig();
    private VersionConfig versionConfig = new VersionConfig();

    public boolean isMaintenance() {
        return maintenance;
    }

    public MaintenanceConfig getMaintenanceConfig() {
        return maintenanceConfig;
    }

    public VersionConfig getVersionConfig() {
        return versionConfig;
    }
}
