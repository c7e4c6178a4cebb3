package unnamed;

import android.os.LocaleList;

import java.util.Locale;

/**
 * Helper for accessing data in a list of {@link Locale}s backed by a platform {@link LocaleList}.
 */
public final class LocaleListCompat {
    /**
     * This is the only state. Equality, hashing and string form all forward to it.
     */
    public final LocaleListDelegate delegate;

    public LocaleListCompat(LocaleListDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * of() with no arguments builds an empty platform list. forLanguageTags returns this same
     * instance for null or empty input.
     */
    public static final LocaleListCompat EMPTY = of();

    /**
     * @return the shared empty locale list
     */
    public static LocaleListCompat getEmpty() {
        return EMPTY;
    }

    /**
     *
     * Returns an instance of LocaleListCompat with the given Locales.
     *
     * Elements are copied from the locales array into the new LocaleListCompat.
     *
     * @param list A list of {@link Locale}s to be included in the LocaleList
     * @return The new {@link LocaleListCompat} with locales copied from the list
     */
    public static LocaleListCompat of(Locale... list) {
        return wrap(LocaleListPlatform.createLocaleList(list));
    }

    /**
     * Returns an instance of LocaleListCompat with Locales of the given language tags.
     * <p/>
     * Elements are copied from the tags into the new LocaleListCompat.
     * A {@code null} or empty string gives the empty list.
     *
     * @param languageTags A comma-separated string of languageTags.
     * @return The new {@link LocaleListCompat} with locales copied from the tags
     */
    public static LocaleListCompat forLanguageTags(
            String languageTags) {
        if (languageTags == null || languageTags.isEmpty()) {
            return LocaleListCompat.getEmpty();
        }
        // A limit of -1 keeps trailing empty strings, so "en,fr," yields three tags, the last one
        // empty.
        String[] tagList = languageTags.split(",", -1);
        Locale[] localeList = new Locale[tagList.length];
        for (int i = 0; i < localeList.length; i++) {
            localeList[i] = LocaleUtils.forLanguageTag(tagList[i]);
        }
        return LocaleListCompat.of(localeList);
    }

    /**
     * Wraps a platform {@link LocaleList} as a {@link LocaleListCompat}.
     *
     * @param locales the locale list to wrap
     * @return the locale list wrapper
     */
    public static LocaleListCompat wrap(LocaleList locales) {
        return new LocaleListCompat(new PlatformLocaleListDelegate(locales));
    }

    /** @see LocaleList#get(int) */
    public Locale get(int index) {
        return delegate.get(index);
    }

    /** @see LocaleList#isEmpty() */
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        // Two instances are equal when their delegates are equal, not when they are the same
        // object.
        return (other instanceof LocaleListCompat)
                && delegate.equals(((LocaleListCompat) other).delegate);
    }

    /** @see LocaleList#size() */
    public int size() {
        return delegate.size();
    }

    /** @see LocaleList#toLanguageTags() */
    public String toLanguageTags() {
        return delegate.toLanguageTags();
    }

    /**
     * Returns the underlying locale list object of the delegate.
     *
     * @return the underlying locale list object
     */
    public Object toPlatformObject() {
        return delegate.getLocaleList();
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

    public abstract static class LocaleListPlatform {
        public static LocaleList getDefault() {
            return LocaleList.getDefault();
        }

        public static LocaleList getAdjustedDefault() {
            return LocaleList.getAdjustedDefault();
        }

        public static LocaleList createLocaleList(Locale... list) {
            // LocaleList throws on a null entry and on repeated locales, so duplicate tags make
            // forLanguageTags fail.
            return new LocaleList(list);
        }
    }

    public abstract static class LocaleUtils {
        public static Locale forLanguageTag(String tag) {
            return Locale.forLanguageTag(tag);
        }

        /**
         * en-XA and ar-XB; isSameLocale never matches them against other locales of the same
         * language.
         */
        public static final Locale[] pseudoLocales =
                new Locale[]{new Locale("en", "XA"), new Locale("ar", "XB")};

        public static boolean isPseudoLocale(Locale locale) {
            for (Locale pseudoLocale : pseudoLocales) {
                if (pseudoLocale.equals(locale)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * This is asymmetric: only a missing region in the first locale acts as a wildcard.
         * Identical locales, pseudo-locales included, match through the first equals check.
         */
        public static boolean isSameLocale(Locale locale, Locale otherLocale) {
            if (locale.equals(otherLocale)) {
                return true;
            }

            if (!locale.getLanguage().equals(otherLocale.getLanguage())) {
                // Language codes are different.
                return false;
            }

            // Language codes are the same.
            // Pseudo locales (en-XA, ar-XB) are treated as distinct from regular locales.
            if (isPseudoLocale(locale) || isPseudoLocale(otherLocale)) {
                return false;
            }

            final String script1 = LocaleScriptHelper.getScript(locale);
            if (script1.isEmpty()) {
                // Without a script, a missing region of the first locale matches any region,
                // otherwise the regions must be equal.
                final String country = locale.getCountry();
                return country.isEmpty() || country.equals(otherLocale.getCountry());
            }

            return script1.equals(LocaleScriptHelper.getScript(otherLocale));
        }
    }
}
