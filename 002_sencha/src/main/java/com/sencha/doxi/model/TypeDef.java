/*
 * Models a named type definition as a container whose children are properties, registered under
 * namespaces and under the type member container. Its shared factory and extend method mirror
 * those of Property, building anonymous subclasses that report a caller-given factory and tag.
 */
package com.sencha.doxi.model;

import java.util.Map;

public class TypeDef extends Container<Property> {
  // -------------------------------------------------------------------------

  public static final String TAG = "typedef";

  // -------------------------------------------------------------------------

  public TypeDef(String storage) {
    super(storage);
  }

  public TypeDef() {
  }

  // -------------------------------------------------------------------------

  @Override
  public void accept(Visitor visitor) {
    // With no visit overload taking TypeDef, overload resolution picks visit(Container), so
    // visitors see type definitions as generic containers.
    visitor.visit(this);
  }

  @Override
  public Factory getFactory() {
    return TypeDef.factory;
  }

  @Override
  public String getTagName() {
    return TAG;
  }

  // -------------------------------------------------------------------------
  // Helpers

  protected String getNameSeparator() {
    return "#";
  }

  // -------------------------------------------------------------------------
  // Statics

  public static final Factory<TypeDef> factory = new Factory<TypeDef>() {
    public TypeDef create() {
      return new TypeDef();
    }


    @Override
    public Node extend(final Factory<TypeDef> extendedFactory,
        final String tagName, Map<String, Object> config) {
      return new TypeDef() {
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
    NodeDescriptor<TypeDef> descriptor;

    descriptor = new NodeDescriptor<TypeDef>(TAG, factory);

    registry.put(TAG, descriptor);

    // Only property children are allowed; the namespace and type-container descriptors must
    // already be registered or registry.get returns null.
    descriptor.addValidChild(Property.TAG);
    registry.get("namespace").addValidChild(TAG);
    registry.get(ClassDef.Member.TYPE.getContainerTagName()).addValidChild(TAG);
  }
  // -------------------------------------------------------------------------
}
