// Stand-in for the MQL converter library (outside code): the members that the platform calls.
package com.dalralix.converter.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The input parameters ("extern" and "input" declarations) of an MQL program, read from its source. */
public abstract class ConnectorProperties {
    private static final Pattern DECLARATION = Pattern.compile(
            "^\\s*(?:extern|input)\\s+(?:const\\s+)?(\\w+)\\s+([^;]+);", Pattern.MULTILINE);
    private static final Pattern DECLARATOR = Pattern.compile("\\s*(\\w+)\\s*(?:=\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,]+))?\\s*,?");
    private static final Pattern FILE_NAME = Pattern.compile(".*\\.(csv|txt|set|ini|dat)", Pattern.CASE_INSENSITIVE);

    private final List<IConnectorParam> params = new ArrayList<>();

    protected ConnectorProperties(CharSequence sourceCode) {
        String source = stripComments(sourceCode.toString());
        Matcher declaration = DECLARATION.matcher(source);
        while (declaration.find()) {
            String type = declaration.group(1).toLowerCase(Locale.ROOT);
            Matcher declarator = DECLARATOR.matcher(declaration.group(2));
            while (declarator.lookingAt() && declarator.end() > declarator.regionStart()) {
                String text = declarator.group(2) == null ? null : declarator.group(2).trim();
                params.add(new Param(declarator.group(1), valueOf(type, text)));
                declarator.region(declarator.end(), declarator.regionEnd());
            }
        }
    }

    /** The parameters in the order they are declared. */
    public List<IConnectorParam> getStrategyParams() {
        return Collections.unmodifiableList(params);
    }

    /** Gives the parameter of that name another value (a saved one); unknown names are ignored. */
    public void setParamValue(String name, Object value) {
        for (IConnectorParam param : params) {
            if (param.getName().equals(name)) {
                ((Param) param).value = value;
            }
        }
    }

    private static String stripComments(String source) {
        return source.replaceAll("(?s)/\\*.*?\\*/", " ").replaceAll("//[^\\n]*", "");
    }

    /** The default of the MQL type; a declaration without one gets the type's zero value. */
    private static Object valueOf(String type, String text) {
        switch (type) {
            case "int": case "uint": case "short": case "ushort": case "char": case "uchar": case "color":
                return text == null ? 0 : Integer.decode(text.replaceAll("[^-+0-9xXa-fA-F]", ""));
            case "long": case "ulong": case "datetime":
                return text == null ? 0L : Long.decode(text.replaceAll("[^-+0-9xXa-fA-F]", ""));
            case "double": case "float":
                return text == null ? 0.0 : Double.valueOf(text);
            case "bool":
                return text != null && ("true".equalsIgnoreCase(text) || "1".equals(text));
            case "string":
                return text == null ? "" : text.replaceAll("^\"|\"$", "").replace("\\\"", "\"").replace("\\\\", "\\");
            default:
                throw new IllegalArgumentException("Unsupported parameter type: " + type);
        }
    }

    private static final class Param implements IConnectorParam {
        private final String name;
        private Object value;

        Param(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Object getValue() {
            return value;
        }

        /** A text parameter whose default names a data file is picked with a file dialog. */
        @Override
        public FileChooserType getFileChooserType() {
            return value instanceof String && FILE_NAME.matcher((String) value).matches() ? FileChooserType.FILE
                    : FileChooserType.NONE;
        }

        @Override
        public String toString() {
            return name + "=" + value;
        }
    }
}
