/*
 * Chooses the style family name for a topic row in the tree outline from where the topic sits in
 * the map. The root is "centralTopic", an attached direct child of the root is "mainTopic", and a
 * detached topic is "floatingTopic". Everything else, including parts that are not TopicTreePart
 * and topics with no model or no parent, is "subTopic". The missing model and missing parent cases
 * are also logged.
 */
package com.zenlalin.ui.internal.tree;

import org.fenbevo.core.Core;
import org.fenbevo.core.ITopic;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.ui.internal.outline.TopicTreePart;
import org.fenbevo.ui.style.MindMapStyleSelectorBase;

public class TreeTopicStyleSelector extends MindMapStyleSelectorBase
{

    public static final TreeTopicStyleSelector INSTANCE = new TreeTopicStyleSelector();

    @Override
    public String getFamilyName(IPart source)
    {
        if (source instanceof TopicTreePart)
        {
            ITopic topic = ((TopicTreePart) source).getTopic();
            if (topic == null)
            {
                logWithStack("Model == null: " + source); //$NON-NLS-1$
                return "subTopic"; //$NON-NLS-1$
            }
            if (topic.isRoot())
            {
                return "centralTopic"; //$NON-NLS-1$
            }
            if (topic.getParent() == null)
            {
                logWithStack("Parent of non root is null: " + topic); //$NON-NLS-1$
                return "subTopic"; //$NON-NLS-1$
            }
            if (topic.getParent().isRoot() && topic.isAttached())
            {
                return "mainTopic"; //$NON-NLS-1$
            }
            if (!topic.isAttached())
            {
                return "floatingTopic"; //$NON-NLS-1$
            }
        }
        return "subTopic"; //$NON-NLS-1$
    }

    /**
     * The message is thrown and caught immediately so that the logged exception carries the
     * current call stack.
     */
    protected void logWithStack(String message)
    {
        try
        {
            throw new RuntimeException(message);
        }
        catch (RuntimeException err)
        {
            Core.getLogger().log(err);
        }
    }

}
