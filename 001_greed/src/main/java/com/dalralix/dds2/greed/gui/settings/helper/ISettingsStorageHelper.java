/*
 * Declares how objects and collections are kept in a java.util.prefs tree, with the layout of each
 * single object left to Reader and Writer callbacks. Each collection kind has three operations. A
 * save writes one child node per element. A saveClean first empties the target node. A load
 * rebuilds the collection from the node's children. Maps are stored and read as sets of Map.Entry,
 * and the Misc group removes nodes or lists child names.
 */
package com.dalralix.dds2.greed.gui.settings.helper;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.prefs.Preferences;

public interface ISettingsStorageHelper {
		
	//---------------------------------------------------------------
	// Generic
	//---------------------------------------------------------------
	<T> void save(Preferences node, T obj, Writer<T> writer);	
	<T> T load(Preferences node, Reader<T> loader);
		
	//---------------------------------------------------------------
	// Arrays
	//---------------------------------------------------------------
	<T> void saveCleanArray(Preferences node, T[] objects, Writer<T> writer);
	<T> void saveArray(Preferences parentNode, T[] objects, Writer<T> writer);
	<T> T[] loadArray(Preferences parentNode, Reader<T> loader);
	
	//---------------------------------------------------------------
	// Lists
	//---------------------------------------------------------------
	<T> void saveCleanList(Preferences node, List<T> objects, Writer<T> writer);
	<T> void saveList(Preferences parentNode, List<T> objects, Writer<T> writer);
	<T> List<T> loadList(Preferences parentNode, Reader<T> loader);
	
	//---------------------------------------------------------------
	// Sets
	//---------------------------------------------------------------
	<T> void saveCleanSet(Preferences node, Set<T> objects, Writer<T> writer);
	<T> void saveSet(Preferences parentNode, Set<T> objects, Writer<T> writer);
	<T> Set<T> loadSet(Preferences parentNode, Reader<T> loader);
	<T> Set<T> loadSet(Preferences parentNode, Reader<T> loader, boolean allowNullValues);
	
	//---------------------------------------------------------------
	// Maps
	//---------------------------------------------------------------
	<K, V> void saveCleanMap(Preferences node, Map<K, V> objects, Writer<Entry<K, V>> writer);
	<K, V> void saveMap(Preferences parentNode, Map<K, V> objects, Writer<Entry<K, V>> writer);
	<K, V> Map<K, V> loadMap(Preferences parentNode, Reader<Entry<K, V>> loader);
	
	//---------------------------------------------------------------
	// Misc
	//---------------------------------------------------------------
	void removeNode(Preferences node);
	/**
	 * In SettingsStorageHelper this deletes every child subtree and the node's own keys but keeps
	 * the node itself; each saveClean method calls it first.
	 */
	void removeChildren(Preferences parentNode);
	/**
	 * SettingsStorageHelper returns null here instead of throwing when the backing store fails.
	 */
	String[] getChildrenNames(Preferences node); 
}
