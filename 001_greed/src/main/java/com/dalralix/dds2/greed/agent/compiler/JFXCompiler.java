/*
 * Compiles one Java source with the runtime's system compiler into a temporary directory and
 * checks that the expected class came out. It then packs every file produced into a jar beside the
 * source, named after it with a .jfx extension, whose manifest names that class. The pack is
 * loaded back through JFXPack to confirm the instance is the kind asked for, and a pack of the
 * wrong kind is deleted. Messages go to the console's streams, or to the process's standard
 * streams when there is no console. The temporary directory is removed on every path once it
 * exists.
 */
package com.dalralix.dds2.greed.agent.compiler;

import com.dalralix.api.IConsole;
import com.dalralix.api.IStrategy;
import com.dalralix.api.indicators.IIndicator;
import com.dalralix.api.plugins.Plugin;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compiles a strategy, indicator or plugin source inside the platform and writes its pack (a
 * .jfx beside the source) that {@link JFXPack} loads. Compiler messages go to the given console.
 */
public class JFXCompiler {

    private static final Logger LOGGER = LoggerFactory.getLogger(JFXCompiler.class);
    /**
     * Matches the first package declaration at the start of any line. With source Foo.java,
     * "package a.b;" gives the target a.b.Foo; with no match, the target is just Foo.
     */
    private static final Pattern PACKAGE = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);

    /**
     * Made lazily; getInstance is synchronized so concurrent first calls share one instance.
     */
    private static JFXCompiler instance;

    private JFXCompiler() {
    }

    public static synchronized JFXCompiler getInstance() {
        if (instance == null) {
            instance = new JFXCompiler();
        }
        return instance;
    }

    /** Compiles a strategy. */
    public boolean compile(File sourceFile, IConsole console, boolean obfuscate) {
        // Strategy type, no extra libraries, and all messages printed.
        return compile(sourceFile, ServiceSourceType.STRATEGY, console, obfuscate, null, false);
    }

    /**
     * Compiles the source against the platform's class path and the given libraries and packs it.
     * The pack is not obfuscated. Returns true when the pack was written and its class is of the
     * given type.
     *
     * @param quiet true to print only failures
     */
    public boolean compile(File sourceFile, ServiceSourceType type, IConsole console, boolean obfuscate,
            Collection<File> libraries, boolean quiet) {
        // The streams are chosen before any check so that every early failure can be reported.
        PrintStream out = console != null ? console.getOut() : System.out;
        PrintStream err = console != null ? console.getErr() : System.err;
        if (sourceFile == null || !sourceFile.isFile()) {
            err.println("Source file not found: " + sourceFile);
            return false;
        }
        if (!sourceFile.getName().endsWith(".java")) {
            err.println("Only Java sources can be compiled: " + sourceFile.getName());
            return false;
        }
        // Returns null on a runtime without javac, such as a plain JRE.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            err.println("No Java compiler in this runtime; a JDK is needed to compile " + sourceFile.getName());
            return false;
        }
        // Declared outside the try so the finally block can delete it; it stays null if reading
        // the source fails first.
        Path classesDir = null;
        try {
            String source = new String(Files.readAllBytes(sourceFile.toPath()), StandardCharsets.UTF_8);
            // Strips the suffix checked above; MyStrategy.java gives MyStrategy, which also names
            // the .jfx file.
            String baseName = sourceFile.getName().substring(0, sourceFile.getName().length() - ".java".length());
            Matcher matcher = PACKAGE.matcher(source);
            String targetName = matcher.find() ? matcher.group(1) + "." + baseName : baseName;

            classesDir = Files.createTempDirectory("jfx");
            StringBuilder classPath = new StringBuilder(System.getProperty("java.class.path"));
            // the trading API by where it was loaded from: the class path may be a launcher's manifest jar
            for (Class<?> api : new Class<?>[] {IStrategy.class, JFXCompiler.class}) {
                // A null code source, as for bootstrap classes, is skipped. toURI may throw
                // URISyntaxException, which the catch below handles.
                CodeSource codeSource = api.getProtectionDomain().getCodeSource();
                if (codeSource != null) {
                    classPath.append(File.pathSeparator).append(new File(codeSource.getLocation().toURI()).getPath());
                }
            }
            if (libraries != null) {
                for (File library : libraries) {
                    // Libraries come last, so when classes are duplicated, javac's left-to-right
                    // search finds the platform's first.
                    classPath.append(File.pathSeparator).append(library.getAbsolutePath());
                }
            }
            List<String> options = new ArrayList<>();
            options.add("-d");
            options.add(classesDir.toString());
            options.add("-classpath");
            options.add(classPath.toString());
            options.add("-encoding");
            options.add("UTF-8");
            // Turns off annotation processing, so processors found on the class path do not run.
            options.add("-proc:none");

            DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
            boolean success;
            try (StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, StandardCharsets.UTF_8)) {
                success = compiler.getTask(null, fileManager, diagnostics, options, null,
                        fileManager.getJavaFileObjects(sourceFile)).call();
            }
            for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
                // Each line reads name:line: kind: message, for example "Foo.java:12: warning:
                // ...". A diagnostic without a position shows line -1.
                String text = sourceFile.getName() + ":" + diagnostic.getLineNumber() + ": "
                        + diagnostic.getKind().toString().toLowerCase(Locale.ROOT) + ": " + diagnostic.getMessage(null);
                // Errors are printed even when quiet; warnings and notes are dropped when quiet.
                if (diagnostic.getKind() == Diagnostic.Kind.ERROR) {
                    err.println(text);
                } else if (!quiet) {
                    out.println(text);
                }
            }
            if (!success) {
                err.println("Compilation of " + sourceFile.getName() + " failed");
                return false;
            }
            // Checks that the derived class exists in the output tree; a.b.Foo must appear as
            // a/b/Foo.class.
            if (!Files.isRegularFile(classesDir.resolve(targetName.replace('.', '/') + ".class"))) {
                err.println(sourceFile.getName() + " does not declare class " + targetName);
                return false;
            }

            // FileOutputStream truncates, so an earlier pack of the same name is overwritten.
            File packFile = new File(sourceFile.getAbsoluteFile().getParentFile(), baseName + ".jfx");
            writePack(classesDir, targetName, packFile);

            // Loading creates an instance, so the target's no-argument constructor runs here; load
            // failures arrive as IOException and are handled by the catch.
            Object target = JFXPack.loadFromPack(packFile).getTarget();
            // Any type other than PLUGIN or INDICATOR is checked against IStrategy.
            Class<?> expected = type == ServiceSourceType.PLUGIN ? Plugin.class
                    : type == ServiceSourceType.INDICATOR ? IIndicator.class : IStrategy.class;
            if (!expected.isInstance(target)) {
                err.println(targetName + " is not a " + type.name().toLowerCase(Locale.ROOT)
                        + ": it does not implement " + expected.getSimpleName());
                // Removed so that a pack of the wrong kind cannot be loaded later.
                Files.deleteIfExists(packFile.toPath());
                return false;
            }
            if (!quiet) {
                out.println(sourceFile.getName() + " compiled to " + packFile.getName());
            }
            return true;
        } catch (IOException | URISyntaxException | RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            err.println("Compilation of " + sourceFile.getName() + " failed: " + e.getMessage());
            return false;
        } finally {
            // Runs on every return, early or late, once the directory exists.
            if (classesDir != null) {
                deleteTree(classesDir);
            }
        }
    }

    private static void writePack(Path classesDir, String targetName, File packFile) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // Target-Class is the attribute JFXPack.loadFromPack reads to choose the class to
        // instantiate.
        manifest.getMainAttributes().put(new Attributes.Name(JFXPack.TARGET_CLASS), targetName);
        try (OutputStream file = new FileOutputStream(packFile);
             JarOutputStream jar = new JarOutputStream(file, manifest);
             Stream<Path> paths = Files.walk(classesDir)) {
            // Entries are sorted for a stable order and named relative to the output root with '/'
            // separators, for example a/b/Foo$1.class, as jar entry names require.
            for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile).sorted()::iterator) {
                jar.putNextEntry(new JarEntry(classesDir.relativize(path).toString().replace(File.separatorChar, '/')));
                jar.write(Files.readAllBytes(path));
                jar.closeEntry();
            }
        }
    }

    private static void deleteTree(Path root) {
        try (Stream<Path> paths = Files.walk(root)) {
            // Reverse order deletes children before their directories, because only an empty
            // directory can be deleted. A failed single delete is ignored; only a failing walk is
            // logged.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            LOGGER.warn("Cannot delete " + root, e);
        }
    }
}
