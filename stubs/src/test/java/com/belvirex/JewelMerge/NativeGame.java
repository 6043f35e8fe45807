/*
 * Loads a properties file once when the class is first used, and class loading fails if the file
 * can't be read. Getters fall back to an empty string, the key itself or the default language
 * entry. Each callback is formatted as name(args), added to a synchronized list and printed.
 */
package com.belvirex.JewelMerge;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Stand-in for the native game (its C++ library and engine are not in this project): answers the
 * bridges' native getters from the settings file stubs/native-game.properties, and prints and
 * records each native callback.
 */
public class NativeGame {
    public static final String SETTINGS_FILE = "stubs/native-game.properties";
    public static final List<String> callbacks = Collections.synchronizedList(new ArrayList<>());
    private static final Properties settings = new Properties();

    static {
        try (Reader reader = new InputStreamReader(new FileInputStream(SETTINGS_FILE), StandardCharsets.UTF_8)) {
            settings.load(reader);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + SETTINGS_FILE, e);
        }
    }

    static String setting(String name) {
        return settings.getProperty(name, "");
    }

    /** The game's localized text for a key of a text file, or the key itself. */
    static String localizedString(String key, String file) {
        return settings.getProperty("string." + file + "." + key, key);
    }

    /** The game's language code for the device language. */
    static int currentLanguage() {
        String code = settings.getProperty("language." + Locale.getDefault().getLanguage(), setting("language.default"));
        return Integer.parseInt(code.trim());
    }

    static boolean isConsumableProduct(String productId) {
        return Arrays.asList(setting("consumableProducts").split("\\s*,\\s*")).contains(productId);
    }

    static void callback(String name, Object... args) {
        StringBuilder text = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            text.append(i > 0 ? ", " : "");
            text.append(args[i] instanceof String[] ? Arrays.toString((String[]) args[i]) : String.valueOf(args[i]));
        }
        String call = text.append(')').toString();
        callbacks.add(call);
        System.out.println("game <- " + call);
    }
}
