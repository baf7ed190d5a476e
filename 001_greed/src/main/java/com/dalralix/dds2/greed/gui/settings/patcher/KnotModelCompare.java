/*
 * Prunes the stored preferences under the cross-platform section so they fit the schema held by
 * the SettingsNode values. compareWorkspace starts a depth-first walk that looks up each stored
 * child node and key against the schema entries below the current one. Child nodes without a match
 * are deleted with their whole subtree, keys without a match are removed, and matched child nodes
 * are walked in turn. A node whose schema entry is rewritable is left alone together with
 * everything below it.
 */
package com.dalralix.dds2.greed.gui.settings.patcher;

import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.gui.settings.PreferencesStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KnotModelCompare {

    private PreferencesStorage preferencesStorage;

    public KnotModelCompare(PreferencesStorage settingsTree) {
        preferencesStorage = settingsTree;
    }

    public void compareWorkspace() {
        Preferences parent = PreferenceUtils.getNode(SettingsNode.CROSS_PLATFORM_SECTION);
        compareNode(parent, SettingsNode.CROSS_PLATFORM_SECTION);
    }

    /**
     * node and knotModel stay paired: node is the stored node and knotModel is the schema entry it
     * matched.
     */
    private void compareNode(Preferences node, SettingsNode knotModel) {
        // A rewritable entry ends the walk here, so nothing stored below it is ever pruned.
        if (knotModel.isRewritable()) {
            return;
        }
        //compare child nodes
        String[] children = null;
        try {
            children = node.childrenNames();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
        // childrenNames returns an array snapshot, so removing children inside this loop does not
        // disturb the iteration.
        for (String childName : children) {
            Preferences childNode = node.node(childName);
            SettingsNode childKnotModel = getKnotModel(childNode.name(), knotModel);
            if (childKnotModel == null) {
                removeNode(childNode);
            } else {
                compareNode(childNode, childKnotModel);
            }
        }
        //compare keys
        String[] keys = null;
        try {
            keys = node.keys();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
        // Keys are resolved against the same child entries as nodes, so a key survives only if
        // some child entry, or the recursive entry itself, has its exact title or a pattern the
        // key fully matches.
        for (String key : keys) {
            SettingsNode childKnotModel = getKnotModel(key, knotModel);
            if (childKnotModel == null) {
                node.remove(key);
            }
        }
    }

    /**
     * Deletes bottom-up: each child subtree is removed first, then this node's keys are cleared
     * and the node itself is removed.
     */
    private void removeNode(Preferences node) {
        String[] children = null;
        try {
            children = node.childrenNames();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
        for (String childName : children) {
            Preferences childNode = node.node(childName);
            removeNode(childNode);
        }
        try {
            node.clear();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
        try {
            node.removeNode();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a stored name to a schema entry. A recursive parent is tried first, by title and then
     * by pattern. Otherwise the entries whose parent is parentKnotModel are tried in
     * SettingsNode.values() order, and the first exact or pattern match wins. A null result makes
     * the caller delete the node or key.
     */
    private SettingsNode getKnotModel(String string, SettingsNode parentKnotModel) {
        if (parentKnotModel.isRecursive()) {
            // a recursive node may contain itself
            if (parentKnotModel.getTagTitle().equals(string)) {
                return parentKnotModel;
            } else {
                if (parentKnotModel.isRegExp()) {
                    if (isApplicable(parentKnotModel.getTagTitle(), string)) {
                        return parentKnotModel;
                    }
                }
            }
        }
        List<SettingsNode> knotModelChildren = new ArrayList<SettingsNode>();
        for (SettingsNode knot : SettingsNode.values()) {
            if (parentKnotModel.equals(knot.getParent())) {
                knotModelChildren.add(knot);
            }
        }
        // compare
        for (SettingsNode knot : knotModelChildren) {
            if (knot.getTagTitle().equals(string)) {
                return knot;
            } else if (knot.isRegExp()) {
                if (isApplicable(knot.getTagTitle(), string)) {
                    return knot;
                }
            }
        }
        return null;
    }

    /**
     * matches() needs the whole value to fit, so the pattern a.* accepts abc but not xabc. The
     * pattern is compiled anew on every call.
     */
    private boolean isApplicable(String regExp, String value) {
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

}
