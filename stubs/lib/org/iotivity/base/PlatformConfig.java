// Stand-in for IoTivity (not served): the platform settings handed to OcPlatform.Configure.
package org.iotivity.base;

import android.content.Context;

public class PlatformConfig {
    public PlatformConfig(Context context, ServiceType serviceType, ModeType modeType, String ipAddress, int port,
                          QualityOfService qualityOfService, String svrDbPath) {
    }
}
