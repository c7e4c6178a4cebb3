/*
 * Answers a version-info request with a mix of fixed build details and current configuration:
 * handleRequest builds the response with buildVersionInfo and sends it, while createErrorResponse
 * gives the base class a response carrying only a code and message. getFeatureKey and
 * getEntryPoint report this service's feature key and entry point to the base class.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.pelvatix.loginenginesvc.IResponseCallback;
import com.pelvatix.loginenginesvc.data.LoginEngineServiceRequest;
import com.pelvatix.loginenginesvc.data.VersionInfoResponse;

public class VersionInfoService extends BaseEngineService {
  public VersionInfoService(Context ctx,
      LoginEngineServiceRequest engineRequest,
      IResponseCallback callback2, String[] logTags,
      Looper serviceLooper) {
    super(ctx, engineRequest, callback2, logTags, serviceLooper);
  }


  @Override
  public VersionInfoResponse createErrorResponse(int errorCode, String errorMsg) {
    VersionInfoResponse vir = new VersionInfoResponse();
    vir.message = errorMsg;
    vir.resultCode = errorCode;
    return vir;
  }

  @Override
  public FeatureFlags.FeatureKey getFeatureKey() {
    return FeatureFlags.FeatureKey.EapCore;
  }
  @Override
    public Config.EntryPoint getEntryPoint() {
    return Config.EntryPoint.SERVICE_VERSIONINFO;
  }

  @Override
  public void handleRequest() {
      VersionInfoResponse vir = buildVersionInfo();
      sendResponse(vir);
  }

  public final VersionInfoResponse buildVersionInfo(){
    Log2.debug("", "[" + logTag+"] building versionInfo ");

    VersionInfoResponse Vresponse = new VersionInfoResponse();

    // Result code 0 and a null message set this normal response apart from those
    // createErrorResponse builds.
    Vresponse.resultCode = 0;
    Vresponse.message = null;

    // Version and build fields are literals and never change at runtime; the fields below are read
    // from the context on each request.
    Vresponse.versionName = "4.14.0";
    Vresponse.versionCode = 290L;
    Vresponse.buildType = "release";
    Vresponse.buildFlavor = "mvs";
    Vresponse.buildTime = 1741124127715L;
    Vresponse.spcEnvTarget = Config.getSpcEnvironment(context);
    Vresponse.mecEnvTarget = Config.getMecEnvironment(context);
    Vresponse.mecEdsIpPref = Config.getEdsIpPreference(context).toString();
    // Passing an empty String array makes toArray return a new String array sized to the tag
    // collection.
    Vresponse.extraFeatures = (String[]) Config.getTags().toArray(new String[0]);
    Vresponse.ignoreDoze = DeviceTypes.getInstance().isIgnoringBatteryOptimizations(context);
    // Privileges are checked for the caller field inherited from the base class.
    Vresponse.carrierPriv = CarrierPrivileges.hasCarrierPrivileges(context, caller);

    return Vresponse;
  }
}
