// Host's part (test scope): the phone has Google Play services installed, as the app expects (the
// camera screen checks GoogleApiAvailability and shows Google's "get Play services" dialog otherwise).
// Robolectric's phone has no such package, so install() adds com.google.android.gms at the version the
// served play-services-base 17 asks for, and the Play Store (com.android.vending) that the library also
// looks for, both signed with the Play services certificate that the library itself carries (the first
// entry of its list of Google certificates), so the library's own checks pass.
package standin;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class PlayServices {
    private PlayServices() {
    }

    public static void install(Application app) {
        try {
            Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
            certificates.setAccessible(true);
            Object first = ((Object[]) certificates.get(null))[0];
            Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
            bytes.setAccessible(true);
            ShadowPackageManager packages = Shadow.extract(app.getPackageManager());
            for (String name : new String[] {GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_PACKAGE, GooglePlayServicesUtilLight.GOOGLE_PLAY_STORE_PACKAGE}) {
                PackageInfo info = new PackageInfo();
                info.packageName = name;
                info.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
                info.signatures = new Signature[] {new Signature((byte[]) bytes.invoke(first))};
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = info.packageName;
                info.applicationInfo.enabled = true;
                packages.installPackage(info);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read the Play services certificate of play-services-basement", e);
        }
    }
}
