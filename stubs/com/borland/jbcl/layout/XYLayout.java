/*
 * Stand-in for JBuilder's XYLayout, which no package registry serves: a small replacement written
 * from this project's calls. Each component sits at its XYConstraints, measured from the
 * container's insets; the preferred size holds them all, unless setHeight fixed the height.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

public class XYLayout implements LayoutManager2 {
   private static final XYConstraints AT_ORIGIN = new XYConstraints(0, 0, -1, -1);
   private final Map<Component, XYConstraints> Constraints = new HashMap<Component, XYConstraints>();
   private int Height = -1;

   public void setHeight(int height) {
      Height = height;
   }

   public void addLayoutComponent(Component comp, Object constraints) {
      Constraints.put(comp, (constraints instanceof XYConstraints) ? (XYConstraints) constraints : AT_ORIGIN);
   }

   public void addLayoutComponent(String name, Component comp) {
      addLayoutComponent(comp, null);
   }

   public void removeLayoutComponent(Component comp) {
      Constraints.remove(comp);
   }

   /** The bounds of comp inside the insets. */
   private Rectangle Bounds(Component comp) {
      XYConstraints c = Constraints.getOrDefault(comp, AT_ORIGIN);
      Dimension pref = comp.getPreferredSize();
      return new Rectangle(c.x, c.y, (c.width < 0) ? pref.width : c.width, (c.height < 0) ? pref.height : c.height);
   }

   public void layoutContainer(Container parent) {
      Insets in = parent.getInsets();
      for (Component comp : parent.getComponents()) {
         Rectangle r = Bounds(comp);
         comp.setBounds(in.left + r.x, in.top + r.y, r.width, r.height);
      }
   }

   public Dimension preferredLayoutSize(Container parent) {
      Rectangle all = new Rectangle();
      for (Component comp : parent.getComponents()) {
         all.add(Bounds(comp));
      }
      Insets in = parent.getInsets();
      int height = (Height >= 0) ? Height : all.y + all.height + in.top + in.bottom;
      return new Dimension(all.x + all.width + in.left + in.right, height);
   }

   public Dimension minimumLayoutSize(Container parent) {
      return preferredLayoutSize(parent);
   }

   public Dimension maximumLayoutSize(Container parent) {
      return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
   }

   public float getLayoutAlignmentX(Container parent) {
      return 0.5f;
   }

   public float getLayoutAlignmentY(Container parent) {
      return 0.5f;
   }

   public void invalidateLayout(Container parent) {
   }
}
