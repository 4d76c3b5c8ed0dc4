package com.ralsalix.platform.browser.nodepath;

/**
 * Marks of path in source string
 */
public interface IPathMarks
{
   /**
    * Start offset of the path within its source string.
    */
   public int getStartPos();
   
   public int getEndPos();
}
