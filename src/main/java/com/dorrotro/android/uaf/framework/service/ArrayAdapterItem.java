/*
 * Renders each authenticator choice as a list row: an icon decoded from a base64 data URI, plus a
 * title and a description. A row is inflated from the given layout only when no recycled view is
 * supplied, and every row is then refilled from the choice at its position.
 */
package com.dorrotro.android.uaf.framework.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotro.android.client.utils.ViewWrapper;

import java.util.ArrayList;

import com.pelvatix.mips.services.R;

public class ArrayAdapterItem extends ArrayAdapter<SelectAuthenticatorActivity.Choice>
{
        private final Context context;
        /**
         * The same list given to the superclass; getView reads each choice from it by position.
         */
        private final ArrayList choices;
        private final int layoutId;

        public ArrayAdapterItem(Context context, int layoutId, ArrayList<SelectAuthenticatorActivity.Choice> choices)
        {
                super(context, layoutId, choices);
                this.layoutId = layoutId;
                this.context = context;
                this.choices = choices;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
                View rowView = convertView;
                if (rowView == null) {
                        // The context must be an Activity, or this cast throws.
                        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                        rowView = inflater.inflate(layoutId, parent, false);
                        // Runs only for newly inflated rows, not for recycled ones.
                        new ViewWrapper(rowView).onShow();
                }

                SelectAuthenticatorActivity.Choice choice = (SelectAuthenticatorActivity.Choice) choices.get(position);
                ImageView icon = (ImageView) rowView.findViewById(R.id.item_icon);
        // skips the 22-character data URI prefix of the icon
        String encodedIcon = choice.getIcon().substring(22);
        // Flag 0 is Base64.DEFAULT. If the bytes are not a decodable image, decodeByteArray
        // returns null and the icon is shown empty.
        byte[] bytes = Base64.decode(encodedIcon, 0);
        Bitmap img = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        icon.setImageBitmap(img);
        ((TextView) rowView.findViewById(R.id.item_title)).setText(choice.getTitle());
        ((TextView) rowView.findViewById(R.id.item_description)).setText(choice.getDescription());

                return rowView;
        }
}
