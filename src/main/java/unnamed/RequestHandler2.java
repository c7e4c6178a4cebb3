package unnamed;

import androidx.fragment.app.Fragment;

/**
 * A screen that serves one request (such as the pending-authentications list).
 */
public abstract class RequestHandler2 extends Fragment {
}
