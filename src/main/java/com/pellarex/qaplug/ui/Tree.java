package com.pellarex.qaplug.ui;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * The plugin's base tree component: a JTree over the given model.
 */
public class Tree extends JTree {

    public Tree(TreeModel model) {
        super(model);
    }
}
