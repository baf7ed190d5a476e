/*
 * Saves presets into an XML properties file and loads them back over a list of default parameters,
 * building each preset through a caller-supplied factory. save writes a "presets" count plus an
 * id, a name and one entry per parameter under keys prefixed by the preset's index. load reads the
 * count and, for each index, walks the defaults rather than the stored keys, so stored values
 * without a matching default are ignored. Defaults missing from the file keep their own value.
 * toText and fromText are the matching pair that turn values into text and back.
 */
package com.dalralix.dds2.greed.agent.strategy.preset;

import com.dalralix.api.Period;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.gui.settings.ChartSettings;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

/**
 * Reads and writes the presets file (an XML properties file beside the binary). Each value is
 * kept as text and read back in the type of the matching default parameter; parameters the
 * running code no longer has are dropped, new ones take their default value.
 */
public final class PresetsStorage {

    /** Makes a preset of the caller's type. */
    public interface PresetFactory<P> {
        /**
         * The id and name come straight from the file and are null when their keys are missing.
         */
        P create(String id, String name, List<ParameterLocal> parameters);
    }

    private PresetsStorage() {
    }

    public static void save(File file, List<? extends JFRunnablePreset> presets) throws IOException {
        Properties properties = new Properties();
        // Keys are prefixed by list position; two presets give "0.id", "0.name", "0.param.<id>",
        // "1.id" and so on, and load uses this count to know how many prefixes to read.
        properties.setProperty("presets", String.valueOf(presets.size()));
        for (int i = 0; i < presets.size(); i++) {
            JFRunnablePreset preset = presets.get(i);
            properties.setProperty(i + ".id", preset.getId());
            properties.setProperty(i + ".name", preset.getName());
            for (ParameterLocal parameter : preset.getParameters()) {
                String text = toText(parameter.getValue());
                // toText returns null for a null value and for types it does not know; such
                // parameters are not written, so load gives them their default.
                if (text != null) {
                    properties.setProperty(i + ".param." + parameter.getId(), text);
                }
            }
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // The whole file is rewritten; the null comment leaves the XML without a comment
            // element.
            properties.storeToXML(out, null, "UTF-8");
        }
    }

    /** The stored presets over the given defaults; an empty list when there is no file. */
    public static <P> List<P> load(File file, List<ParameterLocal> defaults, PresetFactory<P> factory) throws IOException {
        List<P> presets = new ArrayList<>();
        // A null path, a missing file or a directory all give an empty list rather than an
        // exception.
        if (file == null || !file.isFile()) {
            return presets;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.loadFromXML(in);
        }
        // A file without the count key gives no presets; a count that is not a number throws
        // NumberFormatException out of load.
        int count = Integer.parseInt(properties.getProperty("presets", "0"));
        for (int i = 0; i < count; i++) {
            List<ParameterLocal> parameters = new ArrayList<>();
            for (ParameterLocal parameter : defaults) {
                String text = properties.getProperty(i + ".param." + parameter.getId());
                Object value = parameter.getValue();
                if (text != null) {
                    // Catches parse failures such as NumberFormatException, or
                    // IllegalArgumentException from Enum.valueOf for a constant that no longer
                    // exists.
                    try {
                        value = fromText(parameter.getType(), text, value);
                    } catch (RuntimeException e) {
                        // a value that no longer fits the type keeps the default
                    }
                }
                parameters.add(ParameterLocal.copyOf(parameter, value));
            }
            presets.add(factory.create(properties.getProperty(i + ".id"), properties.getProperty(i + ".name"), parameters));
        }
        return presets;
    }

    private static String toText(Object value) {
        // Enums are stored by constant name, calendars as epoch milliseconds, colors as one ARGB
        // int and periods through the chart settings helper. For example, opaque red gives
        // getRGB() -65536, and fromText reads it back with alpha because it passes true.
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof Calendar) {
            return String.valueOf(((Calendar) value).getTimeInMillis());
        } else if (value instanceof File) {
            return ((File) value).getPath();
        } else if (value instanceof Color) {
            return String.valueOf(((Color) value).getRGB());
        } else if (value instanceof Period) {
            return ChartSettings.Option.convertPeriodToString((Period) value);
        } else if (value instanceof Number || value instanceof Boolean || value instanceof String
                || value instanceof Character) {
            return value.toString();
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object fromText(Class<?> type, String text, Object current) {
        // Type checks take the declared type of the default, and each primitive is matched
        // together with its boxed class, since a parameter may be declared either way.
        if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, text);
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(text);
        } else if (type == short.class || type == Short.class) {
            return Short.valueOf(text);
        } else if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text);
        } else if (type == char.class || type == Character.class) {
            // Only the first character is kept; empty text throws StringIndexOutOfBoundsException,
            // which load catches, so the default stays.
            return text.charAt(0);
        } else if (type == String.class) {
            return text;
        } else if (type == File.class) {
            return new File(text);
        } else if (type == Color.class) {
            return new Color(Integer.parseInt(text), true);
        } else if (type == BigDecimal.class) {
            return new BigDecimal(text);
        } else if (type == Period.class) {
            return ChartSettings.Option.convertStringToPeriod(text);
        } else if (Calendar.class.isAssignableFrom(type)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(text));
            return calendar;
        } else if (current != null && current.getClass().isEnum()) {
            return Enum.valueOf((Class<Enum>) current.getClass(), text);
        }
        // Any other type keeps the default value unchanged.
        return current;
    }
}
