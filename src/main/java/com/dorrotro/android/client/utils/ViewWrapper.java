/*
 * Applies styles, texts and images from a JSON configuration to a view tree. applyStyles reads the
 * view's String tag, picks a level inside the config, and searches up from it for styles, strings
 * and images entries named by the tag. It applies each by view type, then recurses into the
 * children with the chosen level, so nested views start from it. An image value is loaded from a
 * URL on a new thread, a file under the config directory, a bundled asset, or a drawable resource.
 * onShow starts the process from UiConfig's shared configuration.
 */
package com.dorrotro.android.client.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import androidx.core.graphics.drawable.DrawableCompat;

public class ViewWrapper {
    /**
     * Root of the styling pass; applyStyles wraps each child in a new ViewWrapper to recurse.
     */
    public final View view;

    public ViewWrapper(View view) {
        this.view = view;
    }

    public static final String POLICY_MAP = "policyMap";
    public static final String AUTHENTICATOR_MAP = "authenticatorMap";
    public static final String REASONCODE_MAP = "reasonCodeMap";

    /**
     * Performs network I/O on the calling thread and posts the view change to the view's UI
     * thread; a failure is logged rather than rethrown. The view must be an ImageView.
     */
    public static void downloadImageInto(String imageUrl, View view) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                // decodeStream returns null for data it cannot decode, and the ImageView is then
                // given no bitmap.
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                // The cast runs inside the try, so a view that is not an ImageView ends in the
                // logged catch.
                ImageView imageView = (ImageView) view;
                view.post(() -> imageView.setImageBitmap(myBitmap));
            }
        } catch (Exception e) {
            Logger.e("ViewWrapper", "Error downloading image: " + e.getMessage());
        } finally {
            // Disconnect runs after try-with-resources has already closed the input stream.
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * A valid URL is fetched on a new thread. Any other value is tried as a file under the config
     * directory, then as the asset img/<last segment>, then as a drawable resource name. The image
     * goes to the view parameter, not to this.view.
     */
    public final void applyImage(View view, String imageFileName) {
        InputStream inputStream = null;
        try {
            if(URLUtil.isValidUrl(imageFileName))
                downloadImage(view, imageFileName);
            else {
                try {
                    File file = new File(view.getContext().getFilesDir(), UiConfig.CONFIG_DIRECTORY + "/" + imageFileName);
                    // The canonical check sends names such as ../x, which resolve outside the
                    // config directory, to the asset branch.
                    if (isInConfigDirectory(view.getContext(), file) && file.exists()) {
                        inputStream = new FileInputStream(file);
                    } else {
                        inputStream = view.getContext().getAssets().open("img/" + imageFileName.substring(imageFileName.lastIndexOf("/") + 1));
                    }
                } catch (IOException e) {
                    Logger.w("ViewWrapper", "image file " + imageFileName + "not found neither in assets nor in data folder will try to use resources");
                }
                // A stream that cannot be decoded leaves the view unchanged.
                if (inputStream != null) {
                    // Convert InputStream to Bitmap
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                    // Check if the bitmap was successfully decoded
                    if (bitmap != null) {
                        // Set the bitmap to the ImageView
                        if (view instanceof ImageView)
                            ((ImageView) view).setImageBitmap(bitmap);
                        // Convert the Bitmap to BitmapDrawable
                        if (view instanceof Button) {
                            // One drawable instance is shared by every slot that receives it.
                            BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
                            Drawable[] compoundDrawables = ((Button) view).getCompoundDrawablesRelative();
                            // Slots come in the order start, top, end, bottom, and only slots that
                            // already hold a drawable are replaced; a button with only a start
                            // icon gets the image at start only.
                            for (int i = 0; i < compoundDrawables.length; i++) {
                                if (compoundDrawables[i] != null) {
                                    // Replace the existing drawable with the decoded image
                                    compoundDrawables[i] = drawable;
                                }
                            }
                            ((Button) view).setCompoundDrawablesRelativeWithIntrinsicBounds(
                                    compoundDrawables[0],
                                    compoundDrawables[1],
                                    compoundDrawables[2],
                                    compoundDrawables[3]
                            );
                        }
                    }
                } else {
                    // The resource fallback assumes an ImageView; other views throw
                    // ClassCastException, which the RuntimeException handler logs.
                    int resourceId = view.getContext().getResources().getIdentifier(imageFileName, "drawable", view.getContext().getPackageName());
                    if (resourceId != 0)
                        ((ImageView) view).setImageResource(resourceId);
                }
            }
        }
        catch (RuntimeException e) { Logger.e("ViewWrapper", "Something went wrong while applying an image to the view", e); }
        finally {
            // Close the InputStream
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Same canonical-prefix test as in UiConfig.
     */
    private static boolean isInConfigDirectory(Context context, File file) {
        try {
            String base = new File(context.getFilesDir(), UiConfig.CONFIG_DIRECTORY).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isDarkModeEnabled() {
        Context context = this.view.getContext();
        // Masks the night bits out of uiMode; UI_MODE_NIGHT_UNDEFINED counts as not dark.
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Reads corner_radius in dp, plus background_color and an optional dark_background_color as
     * strings Color.parseColor accepts. The view's background is replaced even when neither key is
     * present.
     */
    public final void applyBackground(ViewGroup view, JsonObject styleConfig) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);

        if (styleConfig.has("corner_radius")) {
            // Example: 3 dp at density 2.75 gives 8.25, cut to 8 px by the int cast.
            float cornerRadius = styleConfig.get("corner_radius").getAsInt() * Resources.getSystem().getDisplayMetrics().density;
            drawable.setCornerRadius((int) cornerRadius);
        }
        if (styleConfig.has("background_color")) {
            // The dark color is used only when dark mode is on and the dark key exists; otherwise
            // the light color applies.
            JsonElement bg_color = isDarkModeEnabled() && styleConfig.has("dark_background_color") ? styleConfig.get("dark_background_color") : styleConfig.get("background_color");
            drawable.setColor(Color.parseColor(bg_color.getAsString()));
        }
        view.setBackground(drawable);
    }

    public final void applyProgressBarStyle(ProgressBar view, JsonObject styleConfig) {
        if (styleConfig.has("progress_bar_color")) {
            JsonElement bar_color = isDarkModeEnabled() && styleConfig.has("dark_progress_bar_color") ? styleConfig.get("dark_progress_bar_color") : styleConfig.get("progress_bar_color");
            // Only the indeterminate tint is set, so a determinate bar keeps its colors.
            view.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(bar_color.getAsString())));
        }
    }

    /**
     * Builds a rectangle background from the same radius and color keys as applyBackground, with a
     * separate disabled color, an optional border, text color, alignment and Switch tints, then
     * always replaces the view's background.
     */
    public final void applyTextStyle(TextView view, JsonObject styleConfig) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);

        if (styleConfig.has("corner_radius")) {
            float cornerRadius = styleConfig.get("corner_radius").getAsInt() * Resources.getSystem().getDisplayMetrics().density;
            drawable.setCornerRadius((int) cornerRadius);
        }
        if (styleConfig.has("background_color")) {
            JsonElement bg_color = isDarkModeEnabled() && styleConfig.has("dark_background_color") ? styleConfig.get("dark_background_color") : styleConfig.get("background_color");
            String enableColor = bg_color.getAsString();
            // Without disable_color, the disabled state reuses the enabled color.
            String disableColor = styleConfig.has("disable_color") ? styleConfig.get("disable_color").getAsString() : enableColor;
            // Color state sets are matched in order: an enabled view matches the first, and any
            // other matches the second.
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_enabled }, // enabled
                    new int[] { -android.R.attr.state_enabled }  // disabled
            };
            int[] colors = new int[] {
                    Color.parseColor(enableColor), // Enabled color
                    Color.parseColor(disableColor)   // Disabled color
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);
            drawable.setColor(colorStateList);
        }
        if (styleConfig.has("text_color")) {
            JsonElement text_color = isDarkModeEnabled() && styleConfig.has("dark_text_color") ? styleConfig.get("dark_text_color") : styleConfig.get("text_color");
            view.setTextColor(Color.parseColor(text_color.getAsString()));
        }
        if (styleConfig.has("border_size")) {
            int borderSize = styleConfig.get("border_size").getAsInt();
            int borderColor = styleConfig.has("border_color")? Color.parseColor(styleConfig.get("border_color").getAsString()) : Color.GRAY;
            // The compound assignment truncates back to int: 1 dp at density 2.75 becomes 2 px.
            borderSize *= Resources.getSystem().getDisplayMetrics().density;
            drawable.setStroke((int) borderSize, borderColor);
        }
        if (styleConfig.has("text_alignment")) {
            int gravity = 0;
            // An unknown value leaves gravity at 0, and the view's gravity is left unchanged.
            switch(styleConfig.get("text_alignment").getAsString()) {
                case "left":
                    gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    break;
                case "center":
                    gravity = Gravity.CENTER;
                    break;
                case "right":
                    gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    break;
            }
            if(gravity != 0)
                view.setGravity(gravity);
        }
        if(view instanceof Switch) {
            // Checked state first, then unchecked. Thumb and track are tinted only when both of
            // their colors are given.
            int[][] states = { { android.R.attr.state_checked }, { -android.R.attr.state_checked }};
            JsonElement thumbEnable;
            JsonElement thumbDisable;
            JsonElement trackEnable;
            JsonElement trackDisable;
            if (styleConfig.has("thumb_enable_color") && styleConfig.has("thumb_disable_color")) {
                thumbEnable = styleConfig.get("thumb_enable_color");
                thumbDisable = styleConfig.get("thumb_disable_color");
                DrawableCompat.setTintList(DrawableCompat.wrap(((Switch)view).getThumbDrawable()),
                        new ColorStateList(states,
                                new int[]{
                                        Color.parseColor(thumbEnable.getAsString()),
                                        Color.parseColor(thumbDisable.getAsString())
                                }));
            }
            if (styleConfig.has("track_enable_color") && styleConfig.has("track_disable_color")) {
                trackEnable = styleConfig.get("track_enable_color");
                trackDisable =  styleConfig.get("track_disable_color");
                DrawableCompat.setTintList(DrawableCompat.wrap(((Switch) view).getTrackDrawable()),
                        new ColorStateList(states,
                                new int[]{
                                        Color.parseColor(trackEnable.getAsString()),
                                        Color.parseColor(trackDisable.getAsString())
                                }));
            }
        }
        // Set even for a Switch and when no background key exists, replacing any earlier
        // background.
        view.setBackground(drawable);
    }

    /**
     * Works depth-first: each child searches from the level chosen for its parent, so a level
     * named on a container applies to its whole subtree. The tag must be a String or the cast
     * throws.
     */
    public final void applyStyles(JsonWrapper config) {
        String propertyPath = (String)this.view.getTag();
        Tag tag = new Tag(propertyPath);
        // Navigate to the inner object representing styles
        JsonWrapper levelJson = config.getLevel(tag.getValue(JsonWrapper.Key.level));
        // An unknown or absent level falls back to the config passed in.
        if(levelJson == null)
            levelJson = config;
        JsonElement styleElement = levelJson.searchUp(JsonWrapper.Key.styles.name(), tag.getValue(JsonWrapper.Key.styles));
        if(styleElement != null) {
            View view = this.view;
            JsonObject styleConfig = styleElement.getAsJsonObject();

            try {
                // Apply styles based on the view type
                if (view instanceof TextView) {
                    applyTextStyle((TextView) view, styleConfig);
                } else if (view instanceof ViewGroup) {
                    applyBackground((ViewGroup) view, styleConfig);
                } else if (view instanceof ProgressBar) {
                    applyProgressBarStyle((ProgressBar) view, styleConfig);
                }

            } catch(JsonSyntaxException | IllegalArgumentException e) {
                Logger.e("ViewWrapper", "Something went wrong while applying JSON styles to the views", e);
            }
        }
        JsonElement text = levelJson.searchUp(JsonWrapper.Key.strings.name(), tag.getValue(JsonWrapper.Key.strings));
        if(text != null) {
            View view = this.view;
            String textString = text.getAsString();

            // EditText is tested first because it is also a TextView; for it the string becomes
            // the hint, not the text.
            if (view instanceof EditText) {
                EditText etText = (EditText) view;
                etText.setHint(textString);
            } else if (view instanceof TextView) {
                TextView tvText = (TextView) view;
                tvText.setText(textString);
            }
        }

        JsonElement image = levelJson.searchUp(JsonWrapper.Key.images.name(), tag.getValue(JsonWrapper.Key.images));
        if(image != null) {
            // The dark variant is the tag's image name prefixed with dark_, for example dark_logo,
            // and it is used only in dark mode.
            JsonElement darkImage = levelJson.searchUp(JsonWrapper.Key.images.name(), "dark_" + tag.getValue(JsonWrapper.Key.images));
            if(isDarkModeEnabled() && darkImage != null)
                applyImage(this.view, darkImage.getAsString());
            else
                applyImage(this.view, image.getAsString());
        }

        // view here is the field; the local copies above are scoped to their own blocks.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                new ViewWrapper(child).applyStyles(levelJson);
            }
        }
    }

    /**
     * Changes views directly, so it has to run on the view's UI thread.
     */
    public void onShow() {
        if(UiConfig.getJsonWrapper(this.view.getContext()) != null) {
            applyStyles(UiConfig.getJsonWrapper(this.view.getContext()));
        }
    }

    public void downloadImage(View view, String url) {
        // Each call starts a new thread; the bitmap is then posted to the view's UI thread.
        Thread thread = new Thread(() -> {downloadImageInto(url, view);});
        thread.start();
    }
}
