/*
 * A visitor whose visit methods for every node kind here do nothing but call descend. descend
 * passes this visitor back to node.descend, so the node decides how the walk continues. Subclasses
 * override only the visit methods for the kinds they handle. They call descend, or super.visit,
 * when the walk should continue past that node.
 */
package com.sencha.doxi.model;

public class DefaultVisitor implements Visitor {

    //------------------------------------------------------------------------- 

    @Override
    public void visit(final ClassDef classDef) {
        descend(classDef);
    }

    //------------------------------------------------------------------------- 

    @Override
    public void visit(final Container container) {
        descend(container);
    }

    //------------------------------------------------------------------------- 

    @Override
    public void visit(final Document document) {
        descend(document);
    }

    //------------------------------------------------------------------------- 

    @Override
    public void visit(final EnumDef enumDef) {
        descend(enumDef);
    }

    //------------------------------------------------------------------------- 

    @Override
    public void visit(final Event event) {
        descend(event);
    }

    //------------------------------------------------------------------------- 

    @Override
    public void visit(final ExceptionDef exception) {
        descend(exception);
    }

    //------------------------------------------------------------------------- 

    @Override
    public void visit(final Method method) {
        descend(method);
    }

    //------------------------------------------------------------------------- 

    @Override
    public void visit(final Namespace namespace) {
        descend(namespace);
    }

    //------------------------------------------------------------------------- 

    @Override
    public void visit(final Parameter parameter) {
        descend(parameter);
    }

    //------------------------------------------------------------------------- 

    @Override
    public void visit(final Property property) {
        descend(property);
    }

    //------------------------------------------------------------------------- 

    @Override
    public void visit(final Return ret) {
        descend(ret);
    }

    //------------------------------------------------------------------------- 

    protected void descend(final Node node) {
        // Every visit method funnels through here, so overriding descend changes how traversal
        // continues for all node kinds at once.
        node.descend(this);
    }
}
