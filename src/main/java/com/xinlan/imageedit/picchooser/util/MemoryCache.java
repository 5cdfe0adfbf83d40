/*
 * Process-wide bitmap cache keyed by id; bitmaps are held softly, so get returns null for unknown
 * ids and for entries the garbage collector has cleared.
 */
package com.xinlan.imageedit.picchooser.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

class MemoryCache {
  private final static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>(); 
  
  Bitmap get(String id) {
    
    if ( !cache.containsKey(id) )
      return null; 

    SoftReference<Bitmap> ref = cache.get(id);
    return ref.get();
  }
 
  void put(String id, Bitmap bitmap) {
    
    cache.put(id, new SoftReference<Bitmap>(bitmap) );
  }
}
