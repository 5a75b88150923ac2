/*
 * Keeps the listener list and event dispatch for a Swing tree model, while subclasses supply the
 * tree itself through the abstract TreeModel queries. After changing their data, subclasses call
 * one of the four protected notification helpers. Each helper tags the event with an EventType and
 * hands it to a single loop that delivers it to every registered listener. The listener list is
 * the only state and is shared by registration and dispatch.
 */
package com.telteno.common.awt.tree;

import com.telteno.common.util.ErrorLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract class AbstractTreeModel implements TreeModel
{
    /**
     * Selects which TreeModelListener callback the shared dispatch loop invokes, so the four
     * helpers need no loop of their own.
     */
    private static enum EventType
    {
        NODE_CHANGED, NODE_INSERTED, NODE_REMOVED, STRUCTURE_CHANGED
    }

    /**
     * Iteration runs over a snapshot, so a listener that registers or unregisters during dispatch
     * does not disturb the loop, and a newly added one gets only later events. Adding the same
     * listener twice makes it receive each event twice, and one remove call drops only one of
     * those entries.
     */
    private final List<TreeModelListener> treeModelListeners
            = new CopyOnWriteArrayList<TreeModelListener>();

    protected AbstractTreeModel() {}

    public final void addTreeModelListener(TreeModelListener l)
    {
        treeModelListeners.add(l);
    }

    public final void removeTreeModelListener(TreeModelListener l)
    {
        treeModelListeners.remove(l);
    }

    protected void treeNodesChanged(TreeModelEvent event)
    {
        fireTreeModelListener(event, EventType.NODE_CHANGED);
    }

    protected void treeNodesInserted(TreeModelEvent event)
    {
        fireTreeModelListener(event, EventType.NODE_INSERTED);
    }

    protected void treeNodesRemoved(TreeModelEvent event)
    {
        fireTreeModelListener(event, EventType.NODE_REMOVED);
    }

    protected void treeStructureChanged(TreeModelEvent event)
    {
        fireTreeModelListener(event, EventType.STRUCTURE_CHANGED);
    }

    /**
     * Every listener receives the same event object. A RuntimeException from one listener is
     * logged and the loop moves on to the rest, but an Error stops the dispatch.
     */
    protected void fireTreeModelListener(TreeModelEvent event,
                                         EventType type)
    {
        for (TreeModelListener treeModelListener: treeModelListeners)
        {
            try
            {
                switch(type)
                {
                    case NODE_CHANGED:
                        treeModelListener.treeNodesChanged(event);
                        break;
                    case NODE_INSERTED:
                        treeModelListener.treeNodesInserted(event);
                        break;
                    case NODE_REMOVED:
                        treeModelListener.treeNodesRemoved(event);
                        break;
                    case STRUCTURE_CHANGED:
                        treeModelListener.treeStructureChanged(event);
                        break;
                }
            }
            catch (RuntimeException ex)
            {
                ErrorLog.log(ex);
            }
        }
    }

    public abstract Object getRoot();
    public abstract int getIndexOfChild(Object parent, Object child);
    public abstract Object getChild(Object parent, int index);
    public abstract int getChildCount(Object parent);
    public abstract boolean isLeaf(Object node);
    public abstract void valueForPathChanged(TreePath path, Object newValue);
}
