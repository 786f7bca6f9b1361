package com.sencha.doxi.processor;

import com.sencha.doxi.Tag;

/**
 * Used by processors to support auto detection of #Tag information.
 */
public interface AutoDetector {
  /**
   * Called when a new auto detection handling session is beginning.
   */
  void beginAutoDetection();


  /**
   * Called when a tag should be examined for auto detection.
   * 
   * @param tag
   *          the tag.
   */
  void processAutoDetection(Tag tag);


  /**
   * Called when the results of the auto detection should be validated.
   */
  void validateAutoDetection();
}
