/*
 * Models the return value of a documented method as a leaf node with an optional type string,
 * registered only as a child of the method tag. Like the other model nodes it offers a shared
 * factory. That factory's extend builds an anonymous subclass reporting a caller-given factory and
 * tag name, then applies the config.
 */
package com.sencha.doxi.model;

import com.sencha.core.util.annotations.Serializable;

import java.util.Map;

public class Return extends Node {

  // -------------------------------------------------------------------------

  public static final String TAG = "return";

  // -------------------------------------------------------------------------

  public Return(String storage) {
    super(storage);
  }

  public Return() {
  }

  // -------------------------------------------------------------------------

  @Override
  public void accept(Visitor visitor) {
    visitor.visit(this);
  }

  @Override
  public boolean isDocInheritable() {
    // Returns true unconditionally, so a return node is treated as inheritable wherever
    // isDocInheritable is consulted.
    return true;
  }

  @Override
  public Factory getFactory() {
    return Return.factory;
  }

  @Override
  public String getTagName() {
    return TAG;
  }

  @Serializable(empty = false)
  public String getType() {
    return _type;
  }

  public void setType(String type) {
    _type = type;
  }

  // -------------------------------------------------------------------------
  // Variables

  private String _type;

  // -------------------------------------------------------------------------
  // statics

  public static final Factory<Return> factory = new Factory<Return>() {
    public Return create() {
      return new Return();
    }


    @Override
    public Node extend(final Factory<Return> extendedFactory,
        final String tagName, Map<String, Object> config) {
      return new Return() {
        @Override
        public Factory getFactory() {
          return extendedFactory;
        }


        @Override
        public String getTagName() {
          return tagName;
        }
      }.configure(config);
    }

  };


  static void register(Document document, Map<String, NodeDescriptor> registry) {
    NodeDescriptor<Return> descriptor;

    descriptor = new NodeDescriptor<Return>(TAG, factory);

    registry.put(TAG, descriptor);

    // Throws NullPointerException unless the method descriptor was registered before this call.
    registry.get("method").addValidChild(TAG);
  }

}
