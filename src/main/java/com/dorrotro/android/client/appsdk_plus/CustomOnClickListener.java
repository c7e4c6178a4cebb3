/*
 * Forwards each click to an OnCustomClickListener together with a stored position and parent view,
 * letting one callback serve many list items.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.view.View;
import android.view.ViewGroup;

class CustomOnClickListener  implements View.OnClickListener{

    public final int position;
    public final ViewGroup parent;
    public final OnCustomClickListener listener;
    public CustomOnClickListener(OnCustomClickListener listener, int position, ViewGroup parent) {
        this.position = position;
        this.listener = listener;
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        listener.OnCustomClick(v, position, parent);
    }
}
