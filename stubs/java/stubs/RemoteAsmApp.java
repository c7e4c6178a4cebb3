package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;

import com.dorrotro.android.uaf.asm.service.IUafAsmService;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for another app on the phone that offers a FIDO UAF ASM as a bound service
 * (IUafAsmService, type application/fido.uaf_asm+json): installed into Robolectric's package
 * manager; the system's bind hands out its binder. Answers GetInfo with one authenticator and any
 * other request with statusCode 1 (error), keeping what it received.
 */
public class RemoteAsmApp {
    public static final ComponentName SERVICE = new ComponentName("com.example.remoteasm", "com.example.remoteasm.AsmService");
    public final List<String> received = new ArrayList<>();

    public final IUafAsmService.Stub binder = new IUafAsmService.Stub() {
        @Override
        public String sendRequest(String request) {
            synchronized (received) {
                received.add(request);
            }
            if (request.contains("\"GetInfo\"")) {
                return "{\"statusCode\":0,\"responseData\":{\"Authenticators\":[{\"aaid\":\"ABCD#0001\","
                        + "\"authenticatorIndex\":0,\"userVerification\":2,\"title\":\"Remote\"}]}}";
            }
            return "{\"statusCode\":1}";
        }
    };

    public void install(Application app) throws Exception {
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(SERVICE);
        IntentFilter filter = new IntentFilter("org.braderix.intent.FIDO_OPERATION");
        filter.addAction("org.braderix.aidl.FIDO_OPERATION");
        filter.addDataType("application/fido.uaf_asm+json");
        shadowOf(app.getPackageManager()).addIntentFilterForService(SERVICE, filter);
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, binder);
    }
}
