// Stand-in for the apps every phone has besides the browser (SignInBrowser): a dialer that takes
// ACTION_DIAL tel: numbers and a mail app that takes ACTION_SEND_MULTIPLE messages. The app
// asks the package manager for a handler before it sends these intents (resolveActivity), so without
// them its support entries would only log "No Intent available". install() is the host's part: the
// start and the tests call it (Hosts.start()) before the app runs; the intents then show in Ui.sent.
package standin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import static org.robolectric.Shadows.shadowOf;

public final class PhoneApps {
    public static final String DIALER = "standin.dialer";
    public static final String MAIL = "standin.mail";

    private PhoneApps() {
    }

    public static void install(Context context) {
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        add(context, DIALER, dial);
        IntentFilter mail = new IntentFilter();
        mail.addAction(Intent.ACTION_SEND_MULTIPLE);
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            mail.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        add(context, MAIL, mail);
    }

    private static void add(Context context, String packageName, IntentFilter filter) {
        ComponentName activity = new ComponentName(packageName, packageName + ".MainActivity");
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = packageName;
        activityInfo.name = activity.getClassName();
        activityInfo.exported = true;
        activityInfo.enabled = true;
        activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activityInfo);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }
}
