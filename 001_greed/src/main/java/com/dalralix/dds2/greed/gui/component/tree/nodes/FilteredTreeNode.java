package com.dalralix.dds2.greed.gui.component.tree.nodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Holds every child in childNodes and, while a filter is set, the childNodes positions of the
 * matching children in filtered. The tree-facing methods below see only those children.
 */
public class FilteredTreeNode<T extends WorkspaceTreeNode> extends WorkspaceTreeNode {

    protected List<T> childNodes = new ArrayList<T>();
    /**
     * Ascending positions into childNodes, or null when no filter is set, in which case every
     * child is visible. addTreeNode and removeTreeNode rely on the ascending order.
     */
    protected List<Integer> filtered;
    protected String pattern = "";

    public FilteredTreeNode(WorkspaceTreeNode parent, String name) {
        super(true, name);
        setParent(parent);
    }

    /**
     * Override this method from TreeNode to work with filtered children.
     */
    @Override
    public int getChildCount() {
        return filtered != null ? filtered.size() : childNodes.size();
    }

    /**
     * Override this method from TreeNode to work with filtered children.
     */
    @Override
    public TreeNode getChildAt(int index) {
        if (filtered != null) {
            // Maps a visible position to a real one: with filtered [1, 4], getChildAt(1) returns
            // childNodes.get(4).
            index = filtered.get(index);
        }
        return childNodes.get(index);
    }

    /**
     * Override this method from WorkspaceTreeNode to work with filtered children.
     */
    @Override
    public int getIndex(TreeNode child) {
        // An unknown child gives -1 here, and filtered.indexOf(-1) is -1 too. A child hidden by
        // the filter also yields -1.
        int index = childNodes.indexOf(child);
        if (filtered != null) {
            index = filtered.indexOf(index);
        }
        return index;
    }

    /**
     * Override this method from TreeNode to work with filtered children.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Enumeration<T> children() {
        if (filtered != null) {
            return new Enumeration<T>() {

                private Iterator<Integer> i = filtered.iterator();

                @Override
                public boolean hasMoreElements() {
                    return i.hasNext();
                }

                @Override
                public T nextElement() {
                    return childNodes.get(i.next());
                }
            };
        }
        return Collections.enumeration(childNodes);
    }

    /**
     * Override this method from TreeNode to work with filtered children.
     */
    @Override
    public boolean isLeaf() {
        return filtered != null ? filtered.isEmpty() : childNodes.isEmpty();
    }

    /**
     * With a filter, index is a visible position. List.set returns the previous value, which
     * becomes the real position the child is inserted at, after the entries that follow have been
     * shifted up by one.
     */
    @Override
    public void insert(MutableTreeNode child, int index) {
        if (filtered != null) { //re-index filtered indexes before inserting new item index
            for (int i = index + 1; i < filtered.size(); i++) {
                filtered.set(i, filtered.get(i) + 1); //shift all next items
            }
            //calc where filtered index should be inserted, based on whether child matches the pattern or not
            if (matches((T) child)) {
                if (index < filtered.size()) {
                    filtered.add(index, filtered.get(index)); //duplicate the index
                    index = filtered.set(index + 1, filtered.get(index + 1) + 1); //update old filtered upper item index
                } else {
                    index = childNodes.size();
                    filtered.add(index);
                }
            } else {
                if (index < filtered.size()) {
                    index = filtered.set(index, filtered.get(index) + 1); //update old filtered item index
                } else {
                    index = childNodes.size(); //call new child insert method, but do not insert index into filtered
                }
            }
        }
        childNodes.add(index, (T) child);
    }

    @Override
    public void remove(int index) {
        if (filtered != null) { //re-index filtered indexes before removing
            for (int i = index + 1; i < filtered.size(); i++) {
                filtered.set(i, filtered.get(i) - 1); //shift all next items
            }
            // remove(int) returns the stored value, so index becomes the real childNodes position
            // of the removed child.
            index = filtered.remove(index); //remove the index and get child index
        }
        childNodes.remove(index);
    }

    /** Adds new node while keeping correct order of loaded children and indicator filtered set. */
    public int addTreeNode(T child) {
        // Returns the visible position of the new child, or -1 when the filter hides it. Without a
        // filter it returns the real position.
        int index = findNewIndex(child);
        childNodes.add(index, child);
        if (filtered != null) {
            int i;
            //update all old filtered indexes, that are affected by new child
            for (i = filtered.size() - 1; i >= 0 && filtered.get(i) >= index; i--) {
                filtered.set(i, filtered.get(i) + 1);
            }
            if (matches(child)) { //test if child matches the pattern and update the filtered set
                filtered.add(i + 1, index); //new filtered index is at the previous old index position
                index = i + 1;
            } else {
                index = -1;
            }
        }
        return index;
    }

    /** Find new child index. Override this in child classes to provide specific order of items. */
    protected int findNewIndex(T child) {
        return childNodes.size();
    }

    /** Remove node while keeping children and filtered set consistent. */
    public int removeTreeNode(T child) {
        // Returns -1 if the child is absent. With a filter it returns the removed visible
        // position, or -1 when the child was hidden even though it was removed from childNodes.
        int index = childNodes.indexOf(child);
        if (index >= 0) {
            childNodes.remove(index);
            if (filtered != null) {
                int i = filtered.size() - 1;
                for (; i >= 0; i--) {
                    //update all old filtered indexes, that are affected by the removed child
                    if (filtered.get(i) > index) {
                        filtered.set(i, filtered.get(i) - 1);
                    } else if (filtered.get(i) == index) {
                        break;
                    } else {
                        //indexes are sorted - no more possible matches (descending loop)
                        i = -1;
                        break;
                    }
                }
                index = i;
                //remove filtered index if child was found
                if (index >= 0) {
                    filtered.remove(index);
                }
            }
        }
        return index;
    }

    /** Remove list of nodes while keeping children and filtered set consistent. */
    public void removeAll(Collection<T> children) {
        // Removing one by one keeps filtered aligned; bulk removal is only valid without a filter.
        if (filtered != null) {
            for (T child : children) {
                removeTreeNode(child);
            }
        } else {
            childNodes.removeAll(children);
        }
    }

    /** Updates filter for current instance, paths to child group are updated by
     * {@link IndicatorsGroupNode#update(String)}.
     * 
     * @see IndicatorsGroupNode#update(String) */
    public void update(String pattern) {
        this.pattern = pattern;
        // An empty pattern drops the filter entirely. Otherwise filtered is rebuilt from scratch
        // in ascending order.
        if (pattern.isEmpty()) {
            filtered = null;
        } else {
            filtered = new ArrayList<Integer>();
            for (int i = 0; i < childNodes.size(); i++) {
                if (matches(childNodes.get(i))) {
                    filtered.add(i);
                }
            }
        }
    }

    /**
     * Prefers the tooltip over the name and matches a case-insensitive substring. A child with
     * neither never matches.
     */
    protected boolean matches(T child) {
        String text = child.getToolTipText();
        if (text == null) {
            text = child.getName();
        }
        return text != null && text.toLowerCase().contains(pattern.toLowerCase());
    }
}
