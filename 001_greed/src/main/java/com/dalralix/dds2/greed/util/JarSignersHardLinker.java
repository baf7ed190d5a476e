/*
 * Under Java Web Start, a background thread finds every jar reachable as a manifest resource of
 * the context class loader, opens each as a JarFile and passes it to makeHardSignersRef. For jars
 * of the deploy cache's jar class, that method invokes the no-argument getters returning arrays,
 * maps or collections and then copies the current referents of the soft-reference fields into
 * HARD_REFERENCES. go() is the entry point that starts this, and the other static helpers run in
 * the order URLs, then JarFile, then references. The static list is the shared state that keeps
 * those objects strongly reachable.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.GreedContext;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.slf4j.LoggerFactory;

/*
 * When running under Java Web Start, walks all jars on the class path in a background thread and keeps hard
 * references to the objects held by soft references inside the deploy cache jar files (such as the signers).
 */
public class JarSignersHardLinker {

	private static final org.slf4j.Logger LOGGER = LoggerFactory.getLogger(JarSignersHardLinker.class);

	static {
		// When fine logging is off, the java.util.logging logger named after this class is set to
		// INFO so that its finer messages are dropped.
		if (!GreedContext.isFineLogging()) {
			Logger.getLogger(JarSignersHardLinker.class.getName()).setLevel(Level.INFO);
		}
	}

	/**
	 * Entries are only added and never removed, so the objects stay reachable as long as this
	 * class is loaded. An entry can be null when a soft reference was already cleared, because
	 * get() then returns null.
	 */
	public static final List<Object> HARD_REFERENCES = new ArrayList<Object>();

	/**
	 * Does nothing for null or for a jar of any other class. The getters are called only for their
	 * side effects, their results are discarded, and they run before the reference fields are
	 * read.
	 */
	protected static void makeHardSignersRef(JarFile jar) throws IOException {
		LOGGER.debug("Making hard refs for: " + jar);
		if (jar == null) return;

		Class<?> jarClass = jar.getClass();
		if (jarClass.getName().equals("com.sun.deploy.cache.CachedJarFile")) {
			Method methods[] = jarClass.getDeclaredMethods();
			for (Method method : methods) {
				Class<?> returnType = method.getReturnType();
				// Only zero-parameter methods qualify, because callNoArgMethod invokes with no
				// arguments.
				if (returnType.isArray() || Map.class.isAssignableFrom(returnType) || Collection.class.isAssignableFrom(returnType)) {
					if (method.getParameterTypes().length == 0) callNoArgMethod(method.getName(), jar);
				}
			}
			Field fields[] = jarClass.getDeclaredFields();
			for (Field field : fields) {
				Class<?> type = field.getType();
				// Any Reference-typed field is tried, but makeHardLink keeps only SoftReference
				// instances and just logs the others.
				if (Reference.class.isAssignableFrom(type)) makeHardLink(field.getName(), jar);
			}
		}
	}

	/**
	 * Looks the field up again by name on the instance's own class, so only fields declared there
	 * are reached. Any reflection failure is logged and swallowed, so one failing field does not
	 * stop the rest.
	 */
	private static void makeHardLink(String fieldName, Object instance) {
		LOGGER.debug("Attempting hard ref to " + instance.getClass().getName() + "." + fieldName);
		try {
			Field signersRef = instance.getClass().getDeclaredField(fieldName);
			signersRef.setAccessible(true);
			Object o = signersRef.get(instance);
			if (o instanceof SoftReference) {
				SoftReference<?> r = (SoftReference<?>) o;
				Object o2 = r.get();
				HARD_REFERENCES.add(o2);
			} else {
				LOGGER.debug("Not a soft reference!");
			}
		} catch (Exception e) {
			LOGGER.error("Error to access class's field: " + fieldName);
		}
	}

	/**
	 * Failures are logged and swallowed for the same reason, so one failing getter does not stop
	 * the others.
	 */
	private static void callNoArgMethod(String methodName, Object instance) {
		LOGGER.debug("Calling no-arg method hard ref to " + instance.getClass().getName() + "." + methodName + "()");
		try {
			Method m = instance.getClass().getDeclaredMethod(methodName);
			m.setAccessible(true);
			m.invoke(instance);
		} catch (Exception ex) {
			LOGGER.error("Error to invoke method: " + methodName);
		}
	}

	public static boolean isHardLinkerEnabled() {
		boolean isHardLinkerDisabled = false;
		// The local flag is false, so the result is decided only by isRunningOnWebstart.
		return !isHardLinkerDisabled && isRunningOnWebstart();
	}

	public static boolean isRunningOnWebstart() {
		// Walks from the context class loader up through its parents. It returns true at the first
		// loader whose class is the JNLP class loader, and false once the chain ends at null.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		while (cl != null) {
			if (cl.getClass().getName().equals("com.sun.jnlp.JNLPClassLoader")) {
				return true;
			}
			cl = cl.getParent();
		}
		return false;
	}

	public static Set<JarFile> getAllJarsFilesInClassPath() {
		Set<JarFile> jars = new LinkedHashSet<JarFile>();
		for (URL url : getAllJarUrls()) {
			try {
				// A jar that cannot be opened is logged and skipped. The linked set keeps the
				// order in which the class loader reported the URLs.
				jars.add(getJarFile(url));
			} catch (IOException ex) {
				LOGGER.error("Unable to retrieve jar at URL: " + url);
			}
		}
		return jars;
	}

	/**
	 * Finds jars only through their META-INF/MANIFEST.MF entries, so a jar without a manifest is
	 * not found and non-jar URLs such as directories are skipped. An IOException becomes a
	 * RuntimeException, which go() catches.
	 */
	static Set<URL> getAllJarUrls() {
		try {
			Set<URL> urls = new LinkedHashSet<URL>();
			Enumeration<URL> mfUrls = Thread.currentThread().getContextClassLoader().getResources("META-INF/MANIFEST.MF");
			while (mfUrls.hasMoreElements()) {
				URL jarUrl = mfUrls.nextElement();
				if (!jarUrl.getProtocol().equals("jar")) continue;
				urls.add(jarUrl);
			}
			return urls;
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The URL points at the manifest entry, but getJarFile returns the whole jar containing it.
	 * The AssertionError is an Error, not an IOException, so it passes getAllJarsFilesInClassPath
	 * and is caught in go().
	 */
	public static JarFile getJarFile(URL jarUrl) throws IOException {
		URLConnection urlConnnection = jarUrl.openConnection();
		if (urlConnnection instanceof JarURLConnection) {
			JarURLConnection jcon = (JarURLConnection) urlConnnection;
			return jcon.getJarFile();
		} else {
			throw new AssertionError("Expected JarURLConnection");
		}
	}

	public static void go() {
		// When disabled this returns without doing anything. Otherwise the scan runs on a new
		// thread, so the caller does not wait while every jar is opened.
		if (isHardLinkerEnabled()) {
			LOGGER.debug("Starting Resource Preloader Hardlinker.");
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Set<JarFile> jars = getAllJarsFilesInClassPath();
						for (JarFile jar : jars) {
							makeHardSignersRef(jar);
						}
					} catch (Throwable e) {
						LOGGER.warn("Making hard refs to signers failed: {}", e.getMessage());
					}
					LOGGER.debug("Making hard refs to signers completed. Final Hard Refs: size: " + HARD_REFERENCES.size());
				}
			});
			t.start();
		}
	}
}
