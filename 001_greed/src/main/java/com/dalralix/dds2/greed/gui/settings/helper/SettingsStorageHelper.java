/*
 * Stores arrays, lists, sets and maps in a java.util.prefs tree by giving element i its own child
 * node named Entry_i and letting a Writer fill that node; loading walks the children back through
 * a Reader. Lists, sets and maps are turned into arrays and all pass through saveArray and
 * loadArray. The saveClean variants first wipe the parent's children and keys. Backing-store
 * failures are logged rather than thrown: loadArray and getChildrenNames then return null, and
 * loadSet returns an empty set.
 */
package com.dalralix.dds2.greed.gui.settings.helper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Methods for saving/loading preferences
 * 
 */
public class SettingsStorageHelper implements ISettingsStorageHelper {

  /**
   * Shared by all instances; failures in tree operations are reported here instead of being
   * thrown.
   */
  private static Logger LOGGER = LoggerFactory.getLogger(SettingsStorageHelper.class);

  /**
   * Prefix of each element node name; saveArray writes Entry_0, Entry_1 and so on, and entryIndex
   * parses the number back.
   */
  private static final String ENTRY = "Entry";

 
  /* (non-Javadoc)
   * @see com.dalralix.dds2.greed.gui.settings.helper.ISettingsStorageHelper#loadList(java.util.prefs.Preferences, com.dalralix.dds2.greed.gui.settings.helper.Reader)
   */
  public <T> List<T> loadList(final Preferences parentNode, final Reader<T> loader) {
    // The list is a fixed-size view over the loaded array, so add and remove on it throw
    // UnsupportedOperationException.
    final T[] array = loadArray(parentNode,  loader);
    final List<T> result = Arrays.asList(array);
    return result;
  }
  
  /* (non-Javadoc)
   * @see com.dalralix.dds2.greed.gui.settings.helper.ISettingsStorageHelper#saveCleanList(java.util.prefs.Preferences, java.util.List, com.dalralix.dds2.greed.gui.settings.helper.Writer)
   */
  public <T> void saveCleanList(Preferences node, final List<T> list, final Writer<T> writer) {
  	// Clearing first matters because saveList only overwrites Entry_0 to Entry_n-1. After saving 5
  	// elements and then 3, Entry_3 and Entry_4 would survive, and a later load would return 5
  	// elements.
  	removeChildren(node);
  	saveList(node, list, writer);
  }
  
  public <T> void saveList(Preferences node, final List<T> list, final Writer<T> writer) {
  	@SuppressWarnings("unchecked")
    final T[] array = (T[]) list.toArray(new Object[list.size()]); 
  	saveArray(node, array, writer);  	
  }
  
  /** The n of a child named "Entry_n"; other names sort last. */
  private static int entryIndex(String childName) {
    String prefix = ENTRY + "_";
    try {
      // Examples: Entry_7 gives 7, and Entry_-1 gives -1 and sorts first. For Entry_x, or a number
      // too large for an int, parseInt throws and the method gives Integer.MAX_VALUE.
      return childName.startsWith(prefix) ? Integer.parseInt(childName.substring(prefix.length())) : Integer.MAX_VALUE;
    } catch (NumberFormatException e) {
      return Integer.MAX_VALUE;
    }
  }

  private Preferences getListEntryNode(Preferences parentNode, int index) {
  	// Preferences.node creates the child if it is absent, so a write never needs the child to
  	// exist beforehand.
  	Preferences result = parentNode.node(ENTRY + "_" + index);
  	return result;
  }

  /* (non-Javadoc)
   * @see com.dalralix.dds2.greed.gui.settings.helper.ISettingsStorageHelper#save(java.util.prefs.Preferences, T, com.dalralix.dds2.greed.gui.settings.helper.Writer)
   */
  @Override
	public <T> void save(Preferences node, T obj, Writer<T> writer) {
		// Pure delegation; saveArray routes every element through here, as loadArray does through
		// load.
		writer.write(node, obj);
	}
  
	/* (non-Javadoc)
	 * @see com.dalralix.dds2.greed.gui.settings.helper.ISettingsStorageHelper#load(java.util.prefs.Preferences, com.dalralix.dds2.greed.gui.settings.helper.Reader)
	 */
	@Override
	public <T> T load(Preferences node, Reader<T> loader) {
		T result = loader.read(node);
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.dalralix.dds2.greed.gui.settings.helper.ISettingsStorageHelper#loadArray(java.util.prefs.Preferences, com.dalralix.dds2.greed.gui.settings.helper.Reader)
	 */
	@Override
  public <T> T[] loadArray(final Preferences parentNode, final Reader<T> loader) {
  	try {
      // Elements come in the order of the numeric suffix of "Entry_n" (childrenNames() sorts by
      // text, which puts Entry_10 before Entry_2). Every child is read, whatever its name.
      final String[] childrenNames = parentNode.childrenNames();
      // Arrays.sort on objects is stable, so names with an equal index, such as several non-Entry
      // names at MAX_VALUE, keep the text order of childrenNames.
      Arrays.sort(childrenNames, Comparator.comparingInt(SettingsStorageHelper::entryIndex));
      final Object[] array = new Object[childrenNames.length];
      for (int i = 0; i < childrenNames.length; i++) {
        final String childName = childrenNames[i];
        Preferences node = parentNode .node(childName);
        // A Reader may return null; that slot then holds null, and the array length still equals
        // the child count.
        final T obj = load( node, loader);
        array[i] = obj;
      }
      T[] result = (T[]) array;
      return result;
    }
    catch (BackingStoreException e) {
      LOGGER.error( e.getLocalizedMessage(), e );
    }
    return null;
  }
	
	/* (non-Javadoc)
	 * @see com.dalralix.dds2.greed.gui.settings.helper.ISettingsStorageHelper#saveCleanArray(java.util.prefs.Preferences, T[], com.dalralix.dds2.greed.gui.settings.helper.Writer)
	 */
	public <T> void saveCleanArray(Preferences node, T[] objects, Writer<T> writer) {
  	removeChildren(node);
  	saveArray(node, objects, writer);
  }
	  
	/* (non-Javadoc)
	 * @see com.dalralix.dds2.greed.gui.settings.helper.ISettingsStorageHelper#saveArray(java.util.prefs.Preferences, T[], com.dalralix.dds2.greed.gui.settings.helper.Writer)
	 */
	public <T> void saveArray(final Preferences parentNode, T[] objects, final Writer<T> writer) {
  	// Element i goes to Entry_i. Children already present are left in place and are overwritten
  	// only where the indices match.
  	for (int i = 0; i < objects.length; i++) {
  		T entry = objects[i];
  		
  		final Preferences node = getListEntryNode(parentNode, i);
  		save(node, entry, writer);
  	}
  }

	/* (non-Javadoc)
	 * @see com.dalralix.dds2.greed.gui.settings.helper.ISettingsStorageHelper#removeChildren(java.util.prefs.Preferences)
	 */
	@Override
	public void removeChildren(final Preferences parentNode) {
		try {
      // Each child is removed together with everything below it; the parent node itself stays.
      for (final String name : parentNode.childrenNames()) {
        final Preferences childNode = parentNode.node(name);
        doRemoveNode(childNode);
      }
      // clear also drops the parent's own key-value pairs, so after a saveClean call the node
      // holds only what the writer puts back.
      parentNode.clear();
    }
    catch (final BackingStoreException e) {
      LOGGER.error(e.getLocalizedMessage(), e);
    }		
	}
	
	/* (non-Javadoc)
	 * @see com.dalralix.dds2.greed.gui.settings.helper.ISettingsStorageHelper#removeNode(java.util.prefs.Preferences)
	 */
	@Override
	public void removeNode(final Preferences node) {
    try {
      doRemoveNode(node);
    }
    catch (BackingStoreException e) {
      LOGGER.error(e.getLocalizedMessage(), e);
    }
  }

  /** 
   * Throws necessary exceptions
   * @param node
   * @throws BackingStoreException 
   */
  private void doRemoveNode(final Preferences node) throws BackingStoreException {
    // Preferences.removeNode also removes all descendants, and it throws IllegalStateException if
    // the node was already removed.
    node.removeNode();
  }

  /* (non-Javadoc)
	 * @see com.dalralix.dds2.greed.gui.settings.helper.ISettingsStorageHelper#loadSet(java.util.prefs.Preferences, com.dalralix.dds2.greed.gui.settings.helper.Reader)
	 */
	public <T> Set<T> loadSet(final Preferences parentNode, final Reader<T> loader) {
		// Nulls returned by the reader are kept here; a HashSet holds at most one null, and equal
		// elements collapse into one.
		Set<T> result = loadSet(parentNode, loader, true);
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.dalralix.dds2.greed.gui.settings.helper.ISettingsStorageHelper#loadSet(java.util.prefs.Preferences, com.dalralix.dds2.greed.gui.settings.helper.Reader, boolean)
	 */
	public <T> Set<T> loadSet(final Preferences parentNode, final Reader<T> loader, boolean allowNullTypes) {
		T[] array = loadArray(parentNode,  loader);
		
		Set<T> result = new HashSet<T>();
		
		// A failed read makes loadArray return null, which becomes an empty set here.
		if (array != null) {
			for (T t : array) {
				if (t == null && !allowNullTypes) {
					LOGGER.warn("Null object is skipped");
					continue;
				}
				result.add(t);
			}
		}
		return result;
	}
	
	public <T> void saveCleanSet(Preferences node, final Set<T> set, final Writer<T> writer) {
  	removeChildren(node);
  	saveSet(node, set, writer);
  }
	
	public <T> void saveSet(Preferences node, final Set<T> set, final Writer<T> writer) {
  	@SuppressWarnings("unchecked")
    final T[] array = (T[]) set.toArray(new Object[set.size()]); 
  	saveArray(node, array, writer);  	
  }
  	
  public <K, V> Map<K, V> loadMap(Preferences parentNode, final Reader<Entry<K, V>> loader) {
		Set<Entry<K, V>> entrySet = loadSet(parentNode, loader);
		
		final Map<K, V> map = new HashMap<K, V>();
		// HashSet iteration order is not the stored Entry_n order, so when two entries share a
		// key, storage order does not decide which value survives.
		for (Entry<K, V> entry : entrySet) {
			map.put(entry.getKey(), entry.getValue());
		}
		return map;
	}
	
	public <K, V> void saveCleanMap(Preferences node, Map<K, V> objects, Writer<java.util.Map.Entry<K, V>> writer) {
  	removeChildren(node);
  	saveMap(node, objects, writer);
	}
	
	public <K, V> void saveMap(Preferences parentNode, Map<K, V> objects, Writer<Entry<K, V>> writer) {
  	// Each Map.Entry becomes one element node, and the writer decides how key and value are laid
  	// out inside it.
  	saveSet(parentNode, objects.entrySet(), writer);
	}
  
  /* (non-Javadoc)
   * @see com.dalralix.dds2.greed.gui.settings.helper.ISettingsStorageHelper#getChildrenNames(java.util.prefs.Preferences)
   */
  public String[] getChildrenNames(final Preferences parentNode) {
    try {
      final String[] result = parentNode.childrenNames();
      return result;
    }
    catch (BackingStoreException e) {
      LOGGER.debug("Error getting children names.", e);
    }
    // Reached only on a BackingStoreException, which is logged at debug level rather than error as
    // elsewhere.
    return null;
  }
}
