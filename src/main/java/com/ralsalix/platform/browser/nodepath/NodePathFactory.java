/*
 * Holds two stored paths and a bit mask, and newInstance hands out a copy of one of them chosen by
 * the mask. The fields carry XStream aliases, so the factory is written to and read from XML under
 * these element names.
 */
package com.ralsalix.platform.browser.nodepath;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Генератор путей NodePath. Хранит оригинальный путь (original),
 * пользовательский путь (current) и флаги (modifier), по которым
 * выбирается, какой из путей будет скопирован.
 */
@SuppressWarnings({"JavaDoc"})
@XStreamAlias("NodePathFactory")
public class NodePathFactory {

    // Bit flags meant to be combined with | into modifier; newInstance tests them by masking, not
    // by equality.
    public static final int USE_USER_PATH           = 0x001;
    public static final int USE_FLEX_INDEX          = 0x002;
    public static final int USE_FLEX_TAG            = 0x004;
    public static final int USE_TEXT                = 0x008;
    public static final int USE_TEXT_SUBSTRING      = 0x010;
    public static final int USE_TEXT_REGULAR        = 0x020;
    public static final int USE_TEXT_NEGATIVE_OP    = 0x040;

    @XStreamAlias("current")
    private NodePath current;
    @XStreamAlias("original")
    private NodePath original;

    @XStreamAlias("modifier")
    private int modifier;

    // Returns a NodePath clone rather than the stored object. With the USE_USER_PATH bit set, for
    // example modifier 0x003, the clone is of current; otherwise it is of original.
    public NodePath newInstance() {
        if ((modifier & USE_USER_PATH) != 0) {
            return current.clone();
        } else {
            if ((modifier & USE_FLEX_TAG) != 0) {

            }
            return original.clone();
        }
    }

    public NodePath getCurrent() {
        return current;
    }

    public void setCurrent(NodePath current) {
        this.current = current;
    }

    public NodePath getOriginal() {
        return original;
    }

    public void setOriginal(NodePath original) {
        this.original = original;
    }

    public int getModifier() {
        return modifier;
    }

    public void setModifier(int modifier) {
        this.modifier = modifier;
    }




}
