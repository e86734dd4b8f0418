package com.pellarex.qaplug.scanner;

import com.intellij.util.IconUtil;
import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

/**
 * Tree node representing a group of analysis nodes
 */
public class AnalysisGroupNode extends AnalysisTreeNode 
{

  /**
   * A zero-width icon with the standard empty icon's height keeps group rows the same height as
   * other rows without adding indent.
   */
  private static final Icon emptyIcon = new EmptyIcon(0, IconUtil.getEmptyIcon(false).getIconHeight());

  public AnalysisGroupNode(String groupTitle) 
  {
    super(groupTitle);
  }

  /**
   * Gets title
   * @return the group title
   */
  public String getGroupTitle() 
  {
    return (String) getUserObject();
  }

  /**
   * Override of getIcon
   * @param expanded
   * @return an empty icon
   */
  @Override
  public Icon getIcon(boolean expanded) 
  {
    return emptyIcon;
  }

  /**
   * Override of appears bold
   * @return always true
   */
  @Override
  public boolean appearsBold() 
  {
    return true;
  }

}
