package com.sencha.doxi;

import com.sencha.core.functional.Each;
import com.sencha.core.util.Pair;
import com.sencha.core.util.Strings;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.DefaultVisitor;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.EnumDef;
import com.sencha.doxi.model.Global;
import com.sencha.doxi.model.Property;

/**
 * A visitor that runs after {@code FinisherFirstPass}. For each enum declaring an "aliasPrefix" it adds a
 * {@code String} property for every known alias starting with that prefix.
 */
public class FinisherSecondPass extends DefaultVisitor {

    ///////////////////////////////////////////////////////////////////////////

    public FinisherSecondPass(FinisherFirstPass firstPass) {
        _firstPass = firstPass;
        _document = firstPass.getDocument();
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Allow the {@code FinisherSecondPass} to work its magic.
     */
    public void process() {
        Global global = _document.getGlobal();

        global.accept(this);
    }

    @Override
    public void visit(EnumDef enumDef) {
        // The first pass must already have run, because the aliases are collected during its
        // visit.
        String aliasPrefix = enumDef.getAttributeAs(String.class, "aliasPrefix");
            
        // If the enum claims to contain all the aliases with a same prefix,
        // collect these aliases and use them as placeholders for enum values.
        if (!Strings.empty(aliasPrefix)) {
            // Aliases come from a HashMap key set, so the order of the added properties is not
            // defined.
            _firstPass.eachAlias(new Each<String>() {                
                @Override
                public boolean process(String alias) {
                    if (alias.startsWith(aliasPrefix)) {
                        Pair<String, ClassDef> cls = _firstPass.getClassByAlias(alias);
                        Property prop = new Property();
                        
                        // The prefix is removed from the name, so prefix "x." and alias "x.y" give
                        // property "y".
                        prop.setName(alias.substring(aliasPrefix.length()));
                        
                        // The source location is attached only when the alias had one.
                        if (cls.getLeft() != null) {
                            prop.setAttributeSrc("name", cls.getLeft());
                        }
                        
                        prop.setText("Alias for `" + cls.getRight().getName() + "`");
                        prop.setAttribute("type", "String");
                        
                        enumDef.getProperties().appendChild(prop);
                    }
                    return true;
                }
                
            });
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    private final FinisherFirstPass _firstPass;
    private final Document _document;
}
