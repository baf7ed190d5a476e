/*
 * Migrates settings from the unversioned layout to version 0.1. It first moves legacy sections
 * found at fixed paths under the user root, then the remaining top-level nodes of the main root,
 * into their SettingsNode locations. Each move copies keys and children into the target and then
 * deletes the source. Afterwards it clears the keys of the charts node, drops the stored client
 * form, and rebuilds the old frames list as docking and widget entries for the ClientForm frame
 * and frame 1.
 */
package com.dalralix.dds2.greed.gui.settings.patcher;

import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.settings.MainPreferenceNodes;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.gui.settings.PreferencesStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkspaceSettingsPatcherExecutor_00to01 implements IPatcherExecutor {

	private static final Logger LOGGER = LoggerFactory.getLogger(WorkspaceSettingsPatcherExecutor_00to01.class);
	
	/**
	 * The moves must run before patchCharts and patchFrames. patchFrames reads the frames under
	 * common and the child names of the charts, custom indicators and strategies nodes, and these
	 * exist at their new places only after the moves. A BackingStoreException from patchFrames is
	 * logged and not rethrown.
	 */
	@Override
	public double patch(PreferencesStorage preferencesStorage) {
		
		levelDownSelectedInstruments();
		levelDownWorkspaceSettings();
		levelDownSystemProperties();
		levelDownJForex();
		levelDown();

		patchCharts();
		patchClient();
		try {
			patchFrames();
		} catch (BackingStoreException e) {
			LOGGER.error(e.getLocalizedMessage(), e);
		}
		
		// This value is returned even if patchFrames failed, so the caller goes on to the 0.1 step
		// regardless.
		return 0.1;
	}

	/**
	 * Moves each listed child of the legacy jforex node to its SettingsNode target. node() creates
	 * a source that is missing, and cut then removes it again after copying nothing.
	 */
	private void levelDownJForex() {
		Preferences source;
		Preferences target;
		Preferences jforexNode = Preferences.userRoot().node("jforex");

		// ALERTS
		source = jforexNode.node("alerts");
		target = PreferenceUtils.getNode(SettingsNode.JFOREX_ALERTS);
		cut(source, target);

		// BOTTOM_FRAMES
		source = jforexNode.node("bottomFrames");
		target = PreferenceUtils.getNode(SettingsNode.BOTTOM_FRAMES);
		cut(source, target);

		// BOTTOM_FRAMES_PREF
		source = jforexNode.node("bottomFramesPref");
		target = PreferenceUtils.getNode(SettingsNode.BOTTOM_FRAMES_PREF);
		cut(source, target);

		// CUSTOM_ENABLED_INDICATORS
		source = jforexNode.node("custEnabledIndicators");
		target = PreferenceUtils.getNode(SettingsNode.CUSTOM_ENABLED_INDICATORS);
		cut(source, target);

		// CUSTOM_INDICATORS
		source = jforexNode.node("custIndicators");
		target = PreferenceUtils.getNode(SettingsNode.CUSTOM_INDICATORS);
		cut(source, target);

		// DJ_LIVE_CALENDAR
		source = jforexNode.node("djLiveCalendar");
		target = PreferenceUtils.getNode(SettingsNode.DJ_LIVE_CALENDAR);
		cut(source, target);

		// DJ_NEWS_WIRES
		source = jforexNode.node("djNewsWires");
		target = PreferenceUtils.getNode(SettingsNode.DJ_NEWS_WIRES);
		cut(source, target);

		// EXPANDED_STATE
		source = jforexNode.node("expandedState");
		target = PreferenceUtils.getNode(SettingsNode.EXPANDED_STATE);
		cut(source, target);

		// HISTORICAL_DATA_MANAGER
		source = jforexNode.node("historicalDataManager");
		target = PreferenceUtils.getNode(SettingsNode.HISTORICAL_DATA_MANAGER);
		cut(source, target);

		// LAST_USED_INDICATORS
		source = jforexNode.node("lastUsedIndicators");
		target = PreferenceUtils.getNode(SettingsNode.LAST_USED_INDICATORS);
		cut(source, target);

		// STRATEGIES
		source = jforexNode.node("strategies");
		target = PreferenceUtils.getNode(SettingsNode.STRATEGIES);
		cut(source, target);

		// STRATEGY_TEST
		source = jforexNode.node("strategyTest");
		target = PreferenceUtils.getNode(SettingsNode.STRATEGY_TEST);
		cut(source, target);
	}

	
	private void levelDownSystemProperties() {
		Preferences source;
		Preferences target;
		source = Preferences.userRoot().node("common").node("systemProperties");
		target = PreferenceUtils.getNode(SettingsNode.SYSTEM_PROPERTIES);
		cut(source, target);
		
	}

	/**
	 * WorkspaceOptions is moved first. Then the whole legacy parent is cleared and removed, which
	 * discards anything else that was stored under it.
	 */
	private void levelDownWorkspaceSettings() {
		Preferences source;
		Preferences target;
		source = Preferences.userRoot().node("common").node("WorkspaceSetings").node("WorkspaceOptions");
		target = PreferenceUtils.getNode(SettingsNode.WORKSPACE_SETTINGS);
		cut(source, target);
		
		source = Preferences.userRoot().node("common").node("WorkspaceSetings");
		PreferenceUtils.clearNode(source);
		try {
			source.removeNode();
		} catch (BackingStoreException e) {
			LOGGER.error(e.getLocalizedMessage(), e);
		}
	}

	private void levelDownSelectedInstruments() {
		Preferences source;
		Preferences target;
		source = Preferences.userRoot().node("client").node("selected_instruments");
		target = PreferenceUtils.getNode(SettingsNode.SELECTED_INSTRUMENTS);
		cut(source, target);		
	}

	/**
	 * Moves each top-level child of the main user root into whichever of the six listed roots
	 * carries its name, and deletes children that match none of them. The cross-platform section
	 * is skipped, so it is neither moved nor deleted.
	 */
	private void levelDown() {
		Preferences rootFrom = MainPreferenceNodes.getUserRoot();
		List<SettingsNode> rootChildren = new ArrayList<SettingsNode>();
		rootChildren.add(SettingsNode.CHARTS);
		rootChildren.add(SettingsNode.CLIENT);
		rootChildren.add(SettingsNode.COMMON);
		rootChildren.add(SettingsNode.FRAME_SETTINGS);
		rootChildren.add(SettingsNode.JFOREX);
		rootChildren.add(SettingsNode.THEMES);
		try {
			// The catch wraps the whole loop, so a BackingStoreException on one child skips all
			// the children after it.
			String[] childrenNames = rootFrom.childrenNames();
			for(String s : childrenNames) {
				if(!s.equals(SettingsNode.CROSS_PLATFORM_SECTION.getTagTitle())) {
					// if not cross-platform section
					Preferences childFrom = rootFrom.node(s);
					Preferences childTo = getPotentialRootChild(s, rootChildren);
					if(childTo != null) {
						cut(childFrom, childTo);
					} else {
						LOGGER.debug("unknown node will be removed: " + s);
						PreferenceUtils.clearNode(childFrom);
						childFrom.removeNode();
					}
				}
			}
		} catch (BackingStoreException e) {
			LOGGER.error(e.getLocalizedMessage(), e);
		}

		
	}

	/**
	 * Names are compared ignoring case, so a stored name that differs from a tag title only in
	 * letter case still maps to that root. null marks the node as unknown, and the caller then
	 * deletes it.
	 */
	private Preferences getPotentialRootChild(String s, List<SettingsNode> rootChildren) {
		for(SettingsNode settingsNode : rootChildren) {
			if(settingsNode.getTagTitle().equalsIgnoreCase(s)) {
				return PreferenceUtils.getNode(settingsNode);
			}
		}
		return null;
	}

	/**
	 * Merges the source subtree into the target and then deletes the source. Keys overwrite
	 * same-named keys already in the target. Child nodes are recreated under the target by name
	 * and handled recursively, so the source is emptied bottom-up before this node is cleared and
	 * removed.
	 */
	private void cut(Preferences nodeFrom, Preferences nodeTo) {
		// cut keys
		try {
			// Values are read with get, so each entry is copied as its stored string, whatever
			// typed put wrote it.
			for (String s : nodeFrom.keys()) {
				nodeTo.put(s, nodeFrom.get(s, null));
			}
		} catch (BackingStoreException e) {
			LOGGER.error(e.getLocalizedMessage(), e);
		}
		// recursion by children
		try {
			String[] childrenNames = nodeFrom.childrenNames();
			for(String s : childrenNames) {
				Preferences childFrom = nodeFrom.node(s);
				Preferences childTo = nodeTo.node(s);
				cut(childFrom, childTo);
			}
		} catch (BackingStoreException e) {
			LOGGER.error(e.getLocalizedMessage(), e);
		}
		PreferenceUtils.clearNode(nodeFrom);
		try {
			nodeFrom.removeNode();
		} catch (BackingStoreException e) {
			LOGGER.error(e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * clear() drops only the keys of the charts node. Its child nodes stay, and patchFrames relies
	 * on them to recognise chart frames.
	 */
	private void patchCharts() {
		Preferences chartsNode = PreferenceUtils.getNode(SettingsNode.CHARTS);
		try {
			chartsNode.clear();
		} catch (BackingStoreException e) {
			LOGGER.error(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * The stored ClientForm subtree under the client root is thrown away, not migrated.
	 */
	private void patchClient() {
		Preferences clientNode = PreferenceUtils.getNode(SettingsNode.CLIENT);
		Preferences clientFormNode = clientNode.node("ClientForm");
		PreferenceUtils.clearNode(clientFormNode);
		try {
			clientFormNode.removeNode();
		} catch (BackingStoreException e) {
			LOGGER.error(e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Turns each child of the old common/frames node into a dockable in the new layout. Frames not
	 * marked undocked go to the ClientForm frame, and undocked ones go to frame 1. Each frame name
	 * yields a name-based UUID, and the same UUID also names the frame's widget node, so the
	 * docking list and the widget data point at the same frame. The old frames node is deleted
	 * only after both lists are written.
	 */
	private void patchFrames() throws BackingStoreException {
		
		Preferences framesNode = PreferenceUtils.getNode(SettingsNode.COMMON).node("frames");
		
		Preferences framesNodeTo = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS);
		// These child names, already moved by the level-down steps, decide which kind of widget a
		// frame gets.
		List<String> chartsNodes = Arrays.asList(PreferenceUtils.getNode(SettingsNode.CHARTS).childrenNames());
		List<String> indicatorsNodes = Arrays.asList(PreferenceUtils.getNode(SettingsNode.CUSTOM_INDICATORS).childrenNames());
		List<String> strategiesNodes = Arrays.asList(PreferenceUtils.getNode(SettingsNode.STRATEGIES).childrenNames());
		
		int clientFormDockablesCount = 0;
		int undockedFrameDockablesCount = 0;
		
		StringBuilder clientFormDockables = new StringBuilder();
		StringBuilder undockedFrameDockables = new StringBuilder();
		
		String[] childrenNames = framesNode.childrenNames();
		for(String s : childrenNames) {
			
			Preferences frameNode = framesNode.node(s);
			// A frame with no undocked key counts as docked.
			boolean undocked = frameNode.getBoolean("undocked", false);
			boolean isChart = chartsNodes.contains(s);
			boolean isIndicator = indicatorsNodes.contains(s);
			boolean isStrategy =  strategiesNodes.contains(s);
			
			if(!undocked) {
				// add to client form
				if(clientFormDockablesCount > 0) {
					// The count puts ';' only between ids, so frames a, b and c give
					// id(a);id(b);id(c).
					clientFormDockables.append(";");
				}
				// nameUUIDFromBytes is deterministic, so the same frame name always yields the
				// same id.
				clientFormDockables.append(UUID.nameUUIDFromBytes(s.getBytes()));
				clientFormDockablesCount++;
				
				Preferences widgetSectionNode = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS).node("ClientForm").node(SettingsNode.WIDGET_SECTION.getTagTitle());
				// A frame that is not a chart, indicator or strategy still gets a dockable id, but
				// no widget entries are written for it.
				fillWidget(widgetSectionNode, s, isChart, isIndicator, isStrategy);

			} else {
				// add to undocked frame
				if(undockedFrameDockablesCount > 0) {
					undockedFrameDockables.append(";");
				}
				undockedFrameDockables.append(UUID.nameUUIDFromBytes(s.getBytes()));
				undockedFrameDockablesCount++;

				Preferences widgetSectionNode = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS).node("1");
				widgetSectionNode = widgetSectionNode.node(SettingsNode.WIDGET_SECTION.getTagTitle());
				
				fillWidget(widgetSectionNode, s, isChart, isIndicator, isStrategy);
			}

		}

		// This part is written only when at least one frame landed in ClientForm, so no empty
		// docking tree is created.
		if(clientFormDockablesCount > 0) {
			Preferences dockingSectionNode = framesNodeTo.node("ClientForm").node(SettingsNode.DOCKING_SECTION.getTagTitle());
			dockingSectionNode = dockingSectionNode.node("TopContainer").node("tree").node("root");
			dockingSectionNode.put("dockableIds", clientFormDockables.toString());
			dockingSectionNode.put("position", "Center");
			dockingSectionNode.put("dividerLocation", "0.0");
			// selectedIndex points at the last dockable added: with three docked frames it is "2".
			dockingSectionNode.put("selectedIndex", String.valueOf(clientFormDockablesCount-1));
		}
		
		if(undockedFrameDockablesCount > 0) {
			// Frame 1 holds only undocked frames, so it also gets a TOP container type, which the
			// ClientForm branch does not set.
			framesNodeTo.node("1").put(SettingsNode.FRAME_CONTAINER_TYPE_KEY.getTagTitle(), ContainerType.TOP.toString());
			Preferences dockingSectionNode = framesNodeTo.node("1").node(SettingsNode.DOCKING_SECTION.getTagTitle());
			dockingSectionNode = dockingSectionNode.node("TopContainer").node("tree").node("root");
			dockingSectionNode.put("dockableIds", undockedFrameDockables.toString());
			dockingSectionNode.put("position", "Center");
			dockingSectionNode.put("dividerLocation", "0.0");
			dockingSectionNode.put("selectedIndex", String.valueOf(undockedFrameDockablesCount-1));
		}
		
		// delete old frames node
		PreferenceUtils.clearNode(framesNode);
		// Deleted last, after every frame child has been read.
		framesNode.removeNode();
	}

	/**
	 * Only one kind is written: a chart wins over an indicator, and an indicator wins over a
	 * strategy, when a name appears in several lists.
	 */
	private void fillWidget(Preferences widgetNode, String s, boolean isChart, boolean isIndicator, boolean isStrategy) {
		if(isChart) {
			fillChartWidget(widgetNode, s);
		} else if(isIndicator) {
			fillIndicatorWidget(widgetNode, s);
		} else if(isStrategy) {
			fillStrategyWidget(widgetNode, s);
		}
		
	}

	/**
	 * Writes the widget as numbered Entry_N child nodes, each holding one Key/Value pair: class,
	 * type, uuid, path, remote, id and restorable in that order, Entry_0 to Entry_6.
	 */
	private void fillStrategyWidget(Preferences widgetNode, String s) {
		UUID uuid = UUID.nameUUIDFromBytes(s.getBytes());
		widgetNode = widgetNode.node(uuid.toString());
		
		// i is raised after each entry, so the N in Entry_N follows the order of writing.
		int i = 0;
		Preferences node = widgetNode.node("Entry_" + i);
		node.put("Key", uuid.toString()+ ".class");
		node.put("Value", "ServiceSourceEditorPanel.ID");
		i++;
		
		node = widgetNode.node("Entry_" + i);
		node.put("Key", "type");
		node.put("Value", ServiceSourceType.STRATEGY.name());
		i++;

		node = widgetNode.node("Entry_" + i);
		node.put("Key", "uuid");
		node.put("Value", uuid.toString());
		i++;
		
		node = widgetNode.node("Entry_" + i);
		node.put("Key", "path");
		// path and remote are read from this frame's node in the migrated strategies section.
		node.put("Value", 
				PreferenceUtils.getNode(SettingsNode.STRATEGIES)
				.node(s).get("strategySourceFileName", null));
		i++;

		node = widgetNode.node("Entry_" + i);
		node.put("Key", "remote");
		// putBoolean stores the flag as the string true or false under Value.
		node.putBoolean(
				"Value", 
				PreferenceUtils.getNode(SettingsNode.STRATEGIES)
				.node(s).getBoolean("jstoreStrategy", false));
		i++;

		node = widgetNode.node("Entry_" + i);
		node.put("Key", "id");
		node.put("Value", s);
		i++;
		
		node = widgetNode.node("Entry_" + i);
		node.put("Key", "restorable");
		node.put("Value", "true");
		
	}

	/**
	 * Same Entry layout as fillStrategyWidget, but typed INDICATOR and reading
	 * custIndSourceFileName and jstoreIndicator from the custom indicators section.
	 */
	private void fillIndicatorWidget(Preferences widgetNode, String s) {
		UUID uuid = UUID.nameUUIDFromBytes(s.getBytes());
		widgetNode = widgetNode.node(uuid.toString());

		int i = 0;
		Preferences node = widgetNode.node("Entry_" + i);
		node.put("Key", uuid.toString()+ ".class");
		node.put("Value", "ServiceSourceEditorPanel.ID");
		i++;
		
		node = widgetNode.node("Entry_" + i);
		node.put("Key", "type");
		node.put("Value", ServiceSourceType.INDICATOR.name());
		i++;

		node = widgetNode.node("Entry_" + i);
		node.put("Key", "uuid");
		node.put("Value", uuid.toString());
		i++;
		
		node = widgetNode.node("Entry_" + i);
		node.put("Key", "path");
		node.put("Value", 
				PreferenceUtils.getNode(SettingsNode.CUSTOM_INDICATORS)
				.node(s).get("custIndSourceFileName", null));
		i++;

		node = widgetNode.node("Entry_" + i);
		node.put("Key", "remote");
		node.putBoolean(
				"Value", 
				PreferenceUtils.getNode(SettingsNode.CUSTOM_INDICATORS)
				.node(s).getBoolean("jstoreIndicator", false));
		i++;

		node = widgetNode.node("Entry_" + i);
		node.put("Key", "id");
		node.put("Value", s);
		i++;

		node = widgetNode.node("Entry_" + i);
		node.put("Key", "restorable");
		node.put("Value", "true");
	}

	/**
	 * A chart needs only four entries, Entry_0 to Entry_3: class, uuid, id and restorable, with no
	 * type, path or remote entry.
	 */
	private void fillChartWidget(Preferences widgetNode, String s) {
		UUID uuid = UUID.nameUUIDFromBytes(s.getBytes());
		widgetNode = widgetNode.node(uuid.toString());

		int i = 0;
		Preferences node = widgetNode.node("Entry_" + i);
		node.put("Key", uuid.toString()+ ".class");
		node.put("Value", "ChartPanel.ID");
		i++;

		node = widgetNode.node("Entry_" + i);
		node.put("Key", "uuid");
		node.put("Value", uuid.toString());
		i++;
		
		node = widgetNode.node("Entry_" + i);
		node.put("Key", "id");
		node.put("Value", s);
		i++;

		node = widgetNode.node("Entry_" + i);
		node.put("Key", "restorable");
		node.put("Value", "true");
	}
	

}
