// Stand-in for the UI library's localisation manager: texts from the bundle rc/l10n/messages (the key itself when absent), the chosen language, and the components to re-localise.
package com.dalralix.ui.l10n;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;

public final class LocalizationManager {

    public enum Language {
        ENGLISH(Locale.ENGLISH, "language.english"),
        JAPANESE(Locale.JAPANESE, "language.japanese"),
        CHINESE(Locale.CHINESE, "language.chinese"),
        RUSSIAN(new Locale("ru"), "language.russian"),
        GEORGIAN(new Locale("ka"), "language.georgian"),
        ARABIC(new Locale("ar"), "language.arabic");

        public final Locale locale;
        public final String shortKey;

        Language(Locale locale, String shortKey) {
            this.locale = locale;
            this.shortKey = shortKey;
        }

        public String getIconName() {
            return "flag_" + locale.getLanguage() + ".png";
        }
    }

    private static final String BUNDLE = "rc.l10n.messages";
    private static final Map<Language, ResourceBundle> BUNDLES = new EnumMap<>(Language.class);
    private static final Set<ILocalizable> LOCALIZABLES = Collections.newSetFromMap(new WeakHashMap<ILocalizable, Boolean>());
    private static volatile Language language = Language.ENGLISH;

    private LocalizationManager() {
    }

    public static String getText(String key) {
        return getTextForLang(language, key);
    }

    public static String getTextWithArguments(String key, Object... arguments) {
        return getTextForLangWithArgs(language, key, arguments);
    }

    /** Arguments that are text keys are localised first; other arguments are used as they are. */
    public static String getTextWithArgumentKeys(String key, Object... argumentKeys) {
        return getTextForLangWithArgKeys(language, key, argumentKeys);
    }

    public static String getTextForLang(Language lang, String key) {
        if (key == null) {
            return null;
        }
        ResourceBundle bundle = bundle(lang);
        try {
            return bundle == null ? key : bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public static String getTextForLangWithArgs(Language lang, String key, Object... arguments) {
        String pattern = getTextForLang(lang, key);
        return arguments == null || arguments.length == 0 ? pattern : new MessageFormat(pattern, lang.locale).format(arguments);
    }

    public static String getTextForLangWithArgKeys(Language lang, String key, Object... argumentKeys) {
        Object[] arguments = new Object[argumentKeys == null ? 0 : argumentKeys.length];
        for (int i = 0; i < arguments.length; i++) {
            Object argument = argumentKeys[i];
            arguments[i] = argument instanceof String ? getTextForLang(lang, (String) argument) : argument;
        }
        return getTextForLangWithArgs(lang, key, arguments);
    }

    public static Language getLanguage() {
        return language;
    }

    public static Locale getSelectedLocale() {
        return language.locale;
    }

    /** Switches the language and re-localises every registered component. */
    public static void changeLanguage(Language newLanguage) {
        language = newLanguage;
        ILocalizable[] localizables;
        synchronized (LOCALIZABLES) {
            localizables = LOCALIZABLES.toArray(new ILocalizable[0]);
        }
        for (ILocalizable localizable : localizables) {
            localizable.localize();
        }
    }

    /**
     * Localises the component on the event dispatch thread once the current event is done (after the constructors that
     * register it); kept weakly: a component that is gone is forgotten.
     */
    public static void addLocalizable(ILocalizable localizable) {
        synchronized (LOCALIZABLES) {
            LOCALIZABLES.add(localizable);
        }
        java.awt.EventQueue.invokeLater(localizable::localize);
    }

    private static synchronized ResourceBundle bundle(Language lang) {
        if (!BUNDLES.containsKey(lang)) {
            ResourceBundle bundle;
            try {
                bundle = ResourceBundle.getBundle(BUNDLE, lang.locale);
            } catch (MissingResourceException e) {
                bundle = null;
            }
            BUNDLES.put(lang, bundle);
        }
        return BUNDLES.get(lang);
    }
}
