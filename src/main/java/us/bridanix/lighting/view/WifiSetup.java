package us.bridanix.lighting.view;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import us.bridanix.lighting.model.ApInfo;
import us.bridanix.lighting.model.ApiResponse;
import us.bridanix.lighting.model.Instruction;
import us.bridanix.lighting.device.LocalResourceItem;
import us.bridanix.lighting.dialog.SyncAlert;

/**
 * Device Wi-Fi onboarding contract. The connect, connection-check and access-point-listing calls
 * report progress strings through a Function1 callback and return a boolean or an ApiResponse.
 * provisionDevice sends a local resource to a module. Other members expose the device's
 * instructions, alert, names, model, firmware version and discovered IP, and whether it is on the
 * current network.
 */
public interface WifiSetup {

    boolean connect(String uri, String userId, Function1<? super String, Unit> callback);
    boolean connectEncrypted(String host, String path, String userId, Function1<? super String, Unit> callback);
    public boolean provisionDevice(String moduleId, LocalResourceItem caPgEConfigResource);
    boolean checkConnection(Function1<? super String, Unit> callback);
    ApiResponse<ArrayList<ApInfo>> listAccessPoints(Function1<? super String, Unit> callback);
    boolean isModelSupported();

    ArrayList<Instruction> getInstructions();
    SyncAlert getAlert();

    boolean matchesCurrentNetwork();
    String getDeviceName();

    String getDeviceTag();
    String getModelId();
    String getInfineonFirmwareVersion();
    String discoverDeviceIp();
}
