package unnamed;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;

import java.util.Locale;
import java.util.Objects;

/**
 * Queries whether certain carrier features are enabled, through the
 * feature check content provider.
 */
public class FeatureCheckManager {

    public static FeatureCheckManager instance;

    public synchronized static FeatureCheckManager getInstance() {
        if (null == instance) {
            instance = new FeatureCheckManager();
        }
        return instance;
    }

    public static final String AUTHORITY = "com.pelvatix.mips.services.featurecheck";
    public static final String CACHED_FEATURE_PATH = "feature/%1$s";
    private static final String TAG = "FeatureCheckMgr";

    /**
     * Enumerated return value from queryFeature()
     */
    public enum FeatureResult {
        ServerResultUnavailable(0),
        FourGDeviceFromServer(1),
        FiveGDeviceFromServer(2),
        FiveGDeviceFromFeature(3),
        Unknown(-1),
        ProviderNotFound(-2),
        FeatureNotFound(-3),
        ProviderError(-4);

        public final int code;

        FeatureResult(final int value) {
            code = value;
        }

        /**
         * @return the integer code of this result
         */
        public int getCode() {
            return code;
        }

        /**
         * @return list of values as a array
         */
        public static FeatureResult[] allValues() {
            return new FeatureResult[]{
                    ServerResultUnavailable,
                    FourGDeviceFromServer,
                    FiveGDeviceFromServer,
                    FiveGDeviceFromFeature,
                    Unknown,
                    ProviderNotFound,
                    FeatureNotFound,
                    ProviderError
            };
        }

        /**
         * Return the FeatureResult corresponding to param code
         *
         * @param code
         * @return
         */
        public static FeatureResult fromCode(final int code) {

            switch (code) {
                case -4:
                    return ProviderError;
                case -3:
                    return FeatureNotFound;
                case -2:
                    return ProviderNotFound;
                case 0:
                    return ServerResultUnavailable;
                case 1:
                    return FourGDeviceFromServer;
                case 2:
                    return FiveGDeviceFromServer;
                case 3:
                    return FiveGDeviceFromFeature;
                default:
                    Log2.warn(TAG, "FourGFeatureResult - unexpected result code: " + code + ". returning Unknown");
                    return Unknown;
            }
        }
    }

    /**
     * Queries the content provider for the named feature and returns its value,
     * or one of the negative FeatureResult codes when the query fails.
     *
     * @param context
     * @param featureName
     * @return the feature value or a negative FeatureResult code
     */
    public final int queryFeature(final Context context, final String featureName) {

        final Uri query = Uri.parse(String.format(Locale.ENGLISH,
                "content://" + AUTHORITY +
                        "/" + CACHED_FEATURE_PATH,
                featureName));

        Cursor cursor = null;
        long callerTokenId = Long.MIN_VALUE;

        try {
            /*
             * When called from another process, clear the calling identity so
             * the provider query runs with this app's identity.
             */
            if (Process.myPid() != Binder.getCallingPid()) {
                callerTokenId = Binder.clearCallingIdentity();
            }

            if (!isProviderInOwnPackage(context, query)) {
                return FeatureResult.ProviderNotFound.getCode();
            } else {
                Log2.info(TAG, "queryFeature - performing features query '" + featureName + "'");
                /*
                 * Perform the query
                 */
                cursor = context.getContentResolver().query(query, null, null, null, null);
            }

            if (null == cursor) {
                Log2.warn(TAG, "queryFeature - content provider returned null cursor");
                return FeatureResult.FeatureNotFound.getCode();
            }

            if (cursor.getCount() != 1) {
                Log2.warn(TAG,"queryFeature - " + "expected 1 row from Content provider "
                        + "but returned " + cursor.getCount());
                return FeatureResult.ProviderError.getCode();
            }

            if (!cursor.moveToFirst()) {
                Log2.warn(TAG, "queryFeature - failed to moveToFirst");
                return FeatureResult.ProviderError.getCode();
            }

            /*
             * Read the single feature row.
             */
            final String name = cursor.getString(cursor
                    .getColumnIndexOrThrow("name"));

            final int value = cursor.getInt(cursor
                    .getColumnIndexOrThrow("value"));

            Log2.info(TAG, "queryFeature('" + featureName + ") :  '" + name + "' -> " + value);
            return value;

        } catch (final RuntimeException rte) {

            Log2.error(TAG, "queryFeature - exception performing query", rte);
            return FeatureResult.ProviderError.code;

        } finally {

            if (null != cursor) {
                cursor.close();
            }

            if (callerTokenId != Long.MIN_VALUE) {
                Binder.restoreCallingIdentity(callerTokenId);
            }
        }
    }

    /**
     * Queries the "4G_Device" feature and maps the result to a FeatureResult.
     */
    public synchronized FeatureCheckManager.FeatureResult getFeatureResult(final Context context) {
        return FeatureResult.fromCode(queryFeature(context, "4G_Device"));
    }

    /**
     * Checks whether the provider for the URI's authority belongs to this app's package
     *
     * @param context
     * @param contentUri the URI to send to the provider
     * @return true if the resolved provider is in this app's package - false otherwise
     */
    public final boolean isProviderInOwnPackage(final Context context,
                                                final Uri contentUri) {

        final String authority = contentUri.getAuthority();
        final ProviderInfo providerInfo =
                PackageManagerCompat.resolveContentProvider(context.getPackageManager(), authority, 0L);

        if (providerInfo == null) {
            Log2.warn(TAG, "queryNamedFeatureEnableSetting - unable to resolve provider authority: "
                    + contentUri.getAuthority());
            return false;
        } else if (Objects.equals(context.getPackageName(), providerInfo.packageName)) {
            return true;
        } else {
            Log2.warn(
                    TAG,
                    "queryNamedFeatureEnableSetting - "
                            + "content provider resolved to external app (pkg:"
                            + providerInfo.packageName + ")");
            return false;
        }
    }
}
