package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.pelvatix.mips.services.account.database.AccountValidationDataBase;
import com.pelvatix.mips.services.featurecheck.model.MVSFeatureCheckDataBase;

/**
 * What the app knows about this line and device as yes/no settings: a value that the account
 * server stored (account_validation.db, "true" or "1") or a feature check found (value 1).
 */
public final class DeviceSettings {
    public static final DeviceSettings INSTANCE = new DeviceSettings();

    public boolean getBoolean(Context context, String key) {
        try (Cursor cursor = AccountValidationDataBase.companion.getDatabase(context).accountDao().getByName(key)) {
            if (cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                return "true".equalsIgnoreCase(value) || "1".equals(value);
            }
        }
        return MVSFeatureCheckDataBase.Companion.getInstance(context).getFeatureDao().getFeatureValue(key) == 1;
    }
}
