package unnamed;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Typefaces from the app's assets, each loaded once; the default typeface when a font is missing. */
public class FontManager {
    static FontManager instance;
    final AssetManager assets;
    final Map<String, Typeface> fonts = new HashMap<String, Typeface>();

    FontManager(AssetManager assets) {
        this.assets = assets;
    }

    public static synchronized FontManager getInstance(AssetManager assets) {
        if (instance == null) {
            instance = new FontManager(assets);
        }
        return instance;
    }

    public synchronized Typeface getFont(String name) {
        Typeface font = fonts.get(name);
        if (font == null) {
            try {
                font = Typeface.createFromAsset(assets, name);
            } catch (RuntimeException e) {
                Log2.error("FontManager: no font " + name);
                font = Typeface.DEFAULT;
            }
            fonts.put(name, font);
        }
        return font;
    }
}
