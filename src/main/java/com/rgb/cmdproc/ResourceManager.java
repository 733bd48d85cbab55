package com.rgb.cmdproc;

import java.net.URL;

/**
 * Finds the resources that are packed beside a class.
 */
public class ResourceManager {

   /**
    * The resource at path, relative to the package of app_class, or null when there is none.
    */
   public static URL GetResource(Class app_class, String path) {
      return app_class.getResource(path);
   }
}
