/*
 * Stand-in for JBuilder's XYConstraints, which no package registry serves: a small replacement
 * written from this project's calls. A width or height of -1 means the component's preferred one.
 */
package com.borland.jbcl.layout;

public class XYConstraints {
   final int x, y, width, height;

   public XYConstraints(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }
}
