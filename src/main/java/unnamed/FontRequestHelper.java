package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

public abstract class FontRequestHelper {

    /**
     * Immutable description of one font file. Only the URI is checked; the other values are stored
     * as given.
     */
    public static class FontInfo {
        public final Uri uri;
        public final int ttcIndex;
        public final int weight;
        public final boolean italic;
        public final int resultCode;

        /**
         * @param uri must be non-null.
         * @param ttcIndex
         * @param weight
         * @param italic
         * @param resultCode
         */
        public FontInfo(Uri uri, int ttcIndex,
                int weight, boolean italic,
                int resultCode) {
            // A null URI fails here, at construction.
            this.uri = (Uri) ObjectChecks.checkNotNull(uri);
            this.ttcIndex = ttcIndex;
            this.weight = weight;
            this.italic = italic;
            this.resultCode = resultCode;
        }

        /**
         * Creates a new instance of the {@link FontInfo}.
         *
         * @param uri must be non-null.
         * @param ttcIndex The index to be used to load a font from ttf or ttc font collections file.
         * @param weight The font weight.
         * @param italic Whether the font is italic.
         * @param resultCode The result code for this font file.
         */
        public static FontInfo create(Uri uri, int ttcIndex,
                int weight, boolean italic,
                int resultCode) {
            return new FontInfo(uri, ttcIndex, weight, italic, resultCode);
        }

        /** Returns the font URI. */
        public Uri getUri() {
            return uri;
        }

        /** Returns the TTC index of this font file. */
        public int getTtcIndex() {
            return ttcIndex;
        }

        /** Returns the weight value for this font file. */
        public int getWeight() {
            return weight;
        }

        /** Returns the italic information for this font file. */
        public boolean isItalic() {
            return italic;
        }

        /**
         * Returns the result code for this font file.
         */
        public int getResultCode() {
            return resultCode;
        }
    }

    /**
     * Immutable pairing of a status code with its fonts. The array is stored and returned as
     * passed, not copied.
     */
    public static class FontsResult {
        public final int statusCode;
        public final FontInfo[] fonts;

        public FontsResult(int statusCode, FontInfo[] fonts) {
            this.statusCode = statusCode;
            this.fonts = fonts;
        }

        /**
         * Creates a new instance of the {@link FontsResult}.
         *
         * @param statusCode The status code of the result
         * @param fonts The FontInfo array.
         */
        public static FontsResult create(int statusCode, FontInfo[] fonts) {
            return new FontsResult(statusCode, fonts);
        }

        /** Returns the array of {@link FontInfo}. */
        public FontInfo[] getFonts() {
            return fonts;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }


    /**
     * Receives either a typeface or an error reason from getFont.
     */
    public abstract static class FontCallback {
        public abstract void onTypefaceRetrieved(Typeface typeface);

        public abstract void onError(int reason);
    }

    public static Typeface requestFont(
            final Context context,
            final CancellationSignal cancellationSignal,
            final FontInfo[] fonts) {
        // Builds a typeface from already-resolved font files. cancellationSignal is passed through
        // to the loader.
        return TypefaceLoader.buildTypeface(context, cancellationSignal, fonts, 0);
    }

    public static FontsResult queryFontFamily(
            final Context context,
            final CancellationSignal cancellationSignal,
            final FontQuery request) throws PackageManager.NameNotFoundException {
        // A NameNotFoundException from the provider query reaches the caller unchanged.
        return FontProviderQuery.getFontFamilyResult(context, request, cancellationSignal);
    }

    public static Typeface getFont(
            final Context context,
            final FontQuery request,
            int style,
            boolean isBlockingFetch,
            int timeout,
            final Handler handler,
            final FontCallback callback
    ) {
        // Both fetch paths receive this wrapper, built from the callback and handler, never the
        // raw callback.
        final HandlerFontCallback currentThreadCallback =
                new HandlerFontCallback(callback, handler);
        // A blocking fetch waits up to timeout. The async path takes no timeout and passes null in
        // its fourth argument.
        if (isBlockingFetch) {
            return FontFetcher.fetchBlocking(context, request, currentThreadCallback,
                    style, timeout);
        } else {
            return FontFetcher.fetchAsync(context, request, style, null,
                    currentThreadCallback);
        }
    }
}
