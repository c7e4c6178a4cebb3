package unnamed;

import android.text.InputType;
import android.widget.EditText;

public abstract class EditTextUtils {

    /**
     * Indica si un EditText cuenta con InputType
     * @return true si y solo si el edittext cuenta con algun InputType
     */
    public static boolean hasInputType(EditText editText)
    {
        return editText.getInputType()!=InputType.TYPE_NULL;
    }

}
