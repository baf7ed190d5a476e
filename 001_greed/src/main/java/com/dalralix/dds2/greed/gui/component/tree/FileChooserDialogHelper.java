/*
 * Creates source files for strategies, indicators and plugins, from built-in templates or bundled
 * sources, and lets the user pick an indicator or plugin file to wrap for loading. Every new or
 * chosen file lives under folder(name), which makes its folder on demand. choose shows the chooser
 * there, check rejects a pack or jar whose loaded target is of the wrong kind, and the extension
 * decides whether the file goes into the wrapper as a source or a binary. Write failures surface
 * as UncheckedIOException and wrong pack contents as IncorrectClassTypeException.
 */
package com.dalralix.dds2.greed.gui.component.tree;

import com.dalralix.api.impl.CustIndicatorWrapper;
import com.dalralix.api.impl.PluginWrapper;
import com.dalralix.api.indicators.IIndicator;
import com.dalralix.api.plugins.Plugin;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.compiler.JFXPack;
import com.dalralix.dds2.greed.file.FileHolder;
import com.dalralix.dds2.greed.gui.component.strategy.tab.util.IncorrectClassTypeException;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Makes and opens the source and pack files of strategies, indicators and plugins. New files go to
 * the user's folders (under the directory of the system property "platform.files.dir", by default
 * the home directory): Strategies, Indicators and Plugins.
 */
public final class FileChooserDialogHelper {

    /**
     * Finds the first public class declaration; group 1 is its name, which a Java source file's
     * name must match.
     */
    private static final Pattern CLASS_NAME = Pattern.compile("public\\s+class\\s+(\\w+)");

    private FileChooserDialogHelper() {
    }

    public static File folder(String name) {
        // The base falls back to user.home when platform.files.dir is unset; mkdirs makes the
        // folder and any missing parents, and does nothing when it exists.
        File folder = new File(System.getProperty("platform.files.dir", System.getProperty("user.home")), name);
        folder.mkdirs();
        return folder;
    }

    /**
     * A source file in a new temporary folder, named after the public class of the content so
     * that it compiles.
     */
    public static File createTempFile(String extension, byte[] content) {
        Matcher matcher = CLASS_NAME.matcher(new String(content, StandardCharsets.UTF_8));
        // For content starting "public class MyTest extends X" the file becomes MyTest.java;
        // content with no public class is written as Source.java.
        String name = matcher.find() ? matcher.group(1) : "Source";
        try {
            // A fresh directory per call keeps two sources with the same class name from
            // overwriting each other.
            File file = new File(Files.createTempDirectory("source").toFile(), name + "." + extension);
            Files.write(file.toPath(), content);
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A new source file from the template of its kind ("ind" an indicator, "plugin" a plugin,
     * anything else a strategy), under the first free name of that kind.
     */
    public static File findOrCreateFileFor(String kind) {
        // Kind "ind" gives prefix Indicator and folder Indicators, "plugin" gives Plugin and
        // Plugins, and any other kind, null included, gives Strategy and Strategies.
        String prefix = "ind".equals(kind) ? "Indicator" : "plugin".equals(kind) ? "Plugin" : "Strategy";
        File folder = folder(prefix.equals("Indicator") ? "Indicators" : prefix.equals("Strategy") ? "Strategies" : prefix + "s");
        int number = 1;
        File file;
        // Probes Strategy1.java, Strategy2.java and so on; if the first two exist the new file is
        // Strategy3.java, and the class name below takes the same number so file and class agree.
        while ((file = new File(folder, prefix + number + ".java")).exists()) {
            number++;
        }
        String className = prefix + number;
        String source;
        if (prefix.equals("Indicator")) {
            // The indicator's info is named after the class, upper-cased for its first value, e.g.
            // INDICATOR2 for Indicator2.
            source = "import com.dalralix.api.indicators.*;\n\npublic class " + className + " implements IIndicator {\n"
                    + "    private final IndicatorInfo info = new IndicatorInfo(\"" + className.toUpperCase() + "\", \""
                    + className + "\", \"My indicators\");\n\n"
                    + "    public IndicatorInfo getIndicatorInfo() {\n        return info;\n    }\n}\n";
        } else if (prefix.equals("Plugin")) {
            source = "import com.dalralix.api.JFException;\nimport com.dalralix.api.plugins.*;\n\npublic class " + className
                    + " extends Plugin {\n\n    public void onStart(IPluginContext context) throws JFException {\n"
                    + "        context.getConsole().getOut().println(\"" + className + " started\");\n    }\n}\n";
        } else {
            source = "import com.dalralix.api.*;\n\npublic class " + className + " implements IStrategy {\n"
                    + "    private IContext context;\n\n"
                    + "    @Configurable(\"Instrument\")\n    public Instrument instrument = Instrument.EURUSD;\n\n"
                    + "    public void onStart(IContext context) throws JFException {\n        this.context = context;\n"
                    + "        context.getConsole().getOut().println(\"" + className + " started on \" + instrument);\n    }\n\n"
                    + "    public void onTick(Instrument instrument, ITick tick) throws JFException {\n    }\n\n"
                    + "    public void onBar(Instrument instrument, Period period, IBar askBar, IBar bidBar) throws JFException {\n    }\n\n"
                    + "    public void onMessage(IMessage message) throws JFException {\n    }\n\n"
                    + "    public void onAccount(IAccount account) throws JFException {\n    }\n\n"
                    + "    public void onStop() throws JFException {\n"
                    + "        context.getConsole().getOut().println(\"" + className + " stopped\");\n    }\n}\n";
        }
        try {
            Files.write(file.toPath(), source.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /**
     * A copy of a built-in indicator's source renamed to the class name, in the indicators folder;
     * without a source of the template, a new indicator of that name.
     */
    public static File createCustIndByTemplate(String className, String templateClassName) {
        // For a.b.Foo the simple name is Foo and the resource read below is /a/b/Foo.java on the
        // classpath.
        String simpleName = templateClassName.substring(templateClassName.lastIndexOf('.') + 1);
        // An existing file of that name in the indicators folder is overwritten by the write
        // below.
        File file = new File(folder("Indicators"), className + ".java");
        try (java.io.InputStream in = FileChooserDialogHelper.class.getResourceAsStream(
                "/" + templateClassName.replace('.', '/') + ".java")) {
            String source;
            if (in != null) {
                // Drops the package line so the copy sits in the default package, then renames the
                // declaration; the rename matches only "class Foo " followed by a space.
                source = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        .replaceFirst("(?m)^package [\\w.]+;", "")
                        .replace("class " + simpleName + " ", "class " + className + " ");
            } else {
                source = "import com.dalralix.api.indicators.*;\n\npublic class " + className + " implements IIndicator {\n"
                        + "    private final IndicatorInfo info = new IndicatorInfo(\"" + className.toUpperCase() + "\", \""
                        + className + "\", \"My indicators\");\n\n"
                        + "    public IndicatorInfo getIndicatorInfo() {\n        return info;\n    }\n}\n";
            }
            Files.write(file.toPath(), source.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    public static CustIndicatorWrapper openCustIndFileChooser() throws IncorrectClassTypeException {
        File file = choose("Indicators", "ind");
        // A cancelled dialog yields null without checking anything.
        return file == null ? null : openCustIndFileChooser(new FileHolder(file));
    }

    /** The indicator of the file; a pack must hold an indicator. */
    public static CustIndicatorWrapper openCustIndFileChooser(FileHolder fileHolder) throws IncorrectClassTypeException {
        File file = fileHolder.getFile();
        // Sources are not checked here; only packs and jars are opened first.
        check(file, IIndicator.class);
        CustIndicatorWrapper wrapper = new CustIndicatorWrapper();
        // The indicator chooser offers only java and jfx files, so the extension decides between
        // pack and source.
        if (file.getName().endsWith(".jfx")) {
            wrapper.setBinaryFile(file);
        } else {
            wrapper.setSourceFile(file);
        }
        return wrapper;
    }

    /** A plugin chosen by the user: a source, a pack or a jar; null when none was chosen. */
    public static PluginWrapper openPluginFileChooser() throws IncorrectClassTypeException {
        File file = choose("Plugins", "plugin");
        if (file == null) {
            return null;
        }
        check(file, Plugin.class);
        PluginWrapper wrapper = new PluginWrapper();
        // For plugins the test is turned round: only .java is a source, while .jfx and .jar go in
        // as binaries.
        if (file.getName().endsWith(".java")) {
            wrapper.setSourceFile(file);
        } else {
            wrapper.setBinaryFile(file);
        }
        return wrapper;
    }

    private static File choose(String folder, String kind) {
        JFileChooser chooser = new JFileChooser(folder(folder));
        // Plugins may also be jars; indicators are offered as sources and packs only.
        chooser.setFileFilter("plugin".equals(kind) ? new FileNameExtensionFilter("Plugins", "java", "jfx", "jar")
                : new FileNameExtensionFilter("Indicators", "java", "jfx"));
        Component parent = (Component) GreedContext.get(GreedContext.CLIENT_GUI);
        return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /** A pack (or jar) must hold a class of the type, e.g. no strategy where an indicator is asked. */
    private static void check(File file, Class<?> type) throws IncorrectClassTypeException {
        // A source is text, not a pack, so only packs and jars are loaded and tested.
        if (file.getName().endsWith(".jfx") || file.getName().endsWith(".jar")) {
            Object target;
            try {
                target = JFXPack.loadFromPack(file).getTarget();
            } catch (IOException e) {
                // A pack that fails to load is reported as the wrong class type, carrying the
                // loader's message.
                throw new IncorrectClassTypeException(e.getMessage());
            }
            // isInstance is also false for a null target, so a pack without one is rejected too.
            if (!type.isInstance(target)) {
                throw new IncorrectClassTypeException(file.getName() + " holds no " + type.getSimpleName());
            }
        }
    }
}
