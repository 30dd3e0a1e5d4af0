package us.bridanix.lighting;

import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.microsoft.identity.client.internal.controllers.MSALApiDispatcher;

import us.bridanix.lighting.cloud.AppConfigHelper;
import us.bridanix.lighting.crypto.EncryptionDependencyFactory;
import us.bridanix.lighting.crypto.EncryptionHelper;
import us.bridanix.lighting.crypto.KeyPairManager;
import us.bridanix.lighting.dialog.SyncAlert;
import us.bridanix.lighting.presenter.ItemsList;
import us.bridanix.lighting.util.DeviceManager;
import us.bridanix.lighting.util.EliotTokenHelper;
import us.bridanix.lighting.util.OnboardingController;
import us.bridanix.lighting.util.PlantHolder;
import us.bridanix.lighting.util.PreferenceUtils;

/**
 * Plays the end of the app's process inside a test: drops what the app's process keeps in memory only
 * (the cached preferences object, the AES key and key pairs read from the key store, the loaded app
 * config, the pending rating prompt, the queued alerts, the signed-in user's tokens, the loaded device
 * list, the device-state websocket, the local broadcast registrations). The preferences, MSAL's
 * account cache and the key store stay, as on a phone. Robolectric keeps static fields from test to
 * test, so Ui.launch() calls it: every launch from the launcher is a cold start. (From the settings
 * helper's settings/AppProcess, shared here.)
 */
public final class AppProcess {
    private AppProcess() {
    }

    public static void restart() {
        // (threads of the old process that wait for an answer stay blocked, as in a killed process: the
        // test JVM's Dispatchers.Default has room for them, see pom.xml)
        ItemsList devices = DeviceManager.INSTANCE.getRepository();
        // the local broadcasts of the old process (its activities and fragments, never destroyed, still
        // listen) are not the new one's
        clear(LocalBroadcastManager.class, "mInstance");
        clear(PreferenceUtils.class, "cachedPreferences");
        clear(EncryptionHelper.class, "secretKey", "rsaKeyPair", "ambientKeyPair");
        clear(EncryptionDependencyFactory.class, "cipher");
        clear(KeyPairManager.class, "keyStore", "keyPair");
        clear(AppConfigHelper.class, "config", "loaded");
        set(OnboardingController.class, "promptShown", false);
        set(SyncAlert.class, "showing", false);
        clear(SyncAlert.class, "currentActivity");
        ((Collection<?>) get(SyncAlert.class, "queue")).clear();
        clear(EliotTokenHelper.class, "idToken", "authToken");
        // MSAL runs one interactive sign-in at a time on its own thread: an old process's sign-in whose
        // page was left open (e.g. a test that ends there) holds that thread forever, and the new
        // process's sign-in would wait behind it. The new process gets its own thread; the old stays blocked.
        ExecutorService signIn = (ExecutorService) get(MSALApiDispatcher.class, "sInteractiveExecutor");
        setFinal(MSALApiDispatcher.class, "sInteractiveExecutor", Executors.newSingleThreadExecutor());
        signIn.shutdown();
        PlantHolder.INSTANCE.stopPlant();
        clear(PlantHolder.class, "plant");
        ((java.util.Map<?, ?>) get(devices, "moduleMap")).clear();
        ((Collection<?>) get(devices, "pendingIds")).clear();
        for (String name : new String[]{"lastUpdated", "discoverySync"}) {
            set(devices, name, null);
        }
        for (String name : new String[]{"updatingClouds", "discovering", "localRunning"}) {
            set(devices, name, false);
        }
    }

    /** A static final field (a library's), as a new process would have it. */
    private static void setFinal(Class<?> owner, String name, Object value) {
        try {
            Field field = field(owner, name);
            Class<?> type = Class.forName("sun.misc.Unsafe");
            Object unsafe = field(type, "theUnsafe").get(null);
            Object base = type.getMethod("staticFieldBase", Field.class).invoke(unsafe, field);
            long offset = (Long) type.getMethod("staticFieldOffset", Field.class).invoke(unsafe, field);
            type.getMethod("putObject", Object.class, long.class, Object.class).invoke(unsafe, base, offset, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(owner.getSimpleName() + "." + name, e);
        }
    }

    private static void clear(Class<?> owner, String... names) {
        for (String name : names) {
            set(owner, name, null);
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object get(Class<?> owner, String name) {
        try {
            return field(owner, name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(owner.getSimpleName() + "." + name, e);
        }
    }

    private static void set(Class<?> owner, String name, Object value) {
        try {
            field(owner, name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(owner.getSimpleName() + "." + name, e);
        }
    }

    /** An instance's field. */
    private static Object get(Object owner, String name) {
        try {
            return field(owner.getClass(), name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(owner.getClass().getSimpleName() + "." + name, e);
        }
    }

    private static void set(Object owner, String name, Object value) {
        try {
            field(owner.getClass(), name).set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(owner.getClass().getSimpleName() + "." + name, e);
        }
    }
}
