/*
 * Narrows FpAuthDescriptor to devices whose Build.MODEL starts with "Nexus". On any other model
 * the constructor throws AsmException. On a Nexus it replaces the NNL_KS_UAF entry's AAID and the
 * description string.
 */
package com.dorrotro.android.client.asm.descriptor.fps;

import android.content.Context;
import android.os.Build;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.utils.Outcome;

import unnamed.StringIds2;

public class FpAuthNexusDescriptor extends FpAuthDescriptor
{
    public FpAuthNexusDescriptor(Context context) {
        super(context);
        if (!Build.MODEL.startsWith("Nexus")) {
            throw new AsmException(Outcome.FAILURE, "Not a Nexus device");
        }

        // This relies on super having already put NNL_KS_UAF. The entry is changed in place, so
        // its label is kept.
        AAIDInfo aaidInfo = mAAIDInfoList.get("NNL_KS_UAF");
        aaidInfo.aaid = "4e4e#4012";
    }

    @Override
    public int getDescription() {
        return StringIds2.nnl_asm_native_fps_nexus_description;
    }
}
