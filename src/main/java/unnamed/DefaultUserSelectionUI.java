/*
 * Builds an intent for the selection dialog that carries the usernames, a configured title and the
 * show-when-locked flag, starts it through the proxy, and returns the picked position, or -1 when
 * no result comes back.
 */
package unnamed;

import android.content.Intent;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.SelectFromDialogActivity;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;
import com.dorrotro.android.client.utils.UserSelectionUI;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user to pick an account with SelectFromDialogActivity.
 */
public class DefaultUserSelectionUI implements UserSelectionUI {
    @Override
    public int openUI(ActivityProxy proxy, List<String> usernames, boolean showWhenLocked) {
        Intent intent = proxy.createIntent(SelectFromDialogActivity.class);
        // The list is copied because putStringArrayListExtra needs an ArrayList.
        intent.putStringArrayListExtra("DIALOGLIST", new ArrayList<>(usernames));
        intent.putExtra("DIALOGTITLEID", UiConfig.getText(proxy.getApplicationContext(), UIConfigTags.LEVELS_SELECT_ACCOUNT_VIEW,
                UIConfigTags.TAG_SELECT_ACCOUNT_TITLE, R.string.nnl_select_account_title));
        intent.putExtra(SelectFromDialogActivity.KEY_SHOW_WHEN_LOCKED, showWhenLocked);
        // A null result is returned as -1; otherwise the Integer is unboxed.
        Integer result = (Integer) proxy.startActivityForResult(intent, null);
        return result == null ? -1 : result;
    }
}
