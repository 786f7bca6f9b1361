/*
 * Declares one visit overload per model node class, so each node's accept call dispatches to the
 * overload for its static type.
 */
package com.sencha.doxi.model;

public interface Visitor {

  void visit(ClassDef classDef);


  void visit(Container container);


  void visit(Document document);


  void visit(EnumDef enumDef);


  void visit(Event event);


  void visit(ExceptionDef exceptionDef);


  void visit(Method method);


  void visit(Namespace namespace);


  void visit(Parameter parameter);


  void visit(Property property);


  void visit(Return returnNode);

}
