/*
 * Builds parameter nodes from "param" tags, including dotted names that nest properties under an
 * earlier parameter. A plain name creates a Parameter, makes it the active element and pushes a
 * "param" context, so later tags apply to it until exitContext restores the parent. During
 * auto-detection, _nextParam steps through the documented params alongside the detected ones,
 * reporting undocumented, mismatched and never-detected names.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Builder;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.Location;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.model.Parameter;
import com.sencha.doxi.processor.AutoDetector;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class ParamTag extends DefaultProcessor<Parameter, Node> implements AutoDetector {

    public final static TagDescriptor TAG = TagDescriptor.parse("param", "type?,name=,text?");

    private final static String[] _contexts = {"config", "method", "event", "property", "sass-mixin"};
    private final static TagDescriptor[] _tags = new TagDescriptor[] {TAG};

    /**
     * Cursor over the documented "param" children. It advances once per detected parameter and is
     * left at the first unmatched one.
     */
    private Node _nextParam;

    @Override
    public void exitContext(Parameter param) {
        // Moving back to the parameter's parent makes later tags in the comment apply to the
        // method or event again.
        if (param != null) {
            setActiveElement(param.getParentNode());
        }
    }

    @Override
    public String[] getContexts() {
        return _contexts;
    }

    @Override
    public TagDescriptor[] getTags() {
        return _tags;
    }

    @Override
    public void init(Builder b) {
        super.init(b);

        // Registers the "param" context name that process pushes for each new top-level parameter.
        b.registerContext("param", null);
    }

    @Override
    public void process(Tag t) {
        Builder b = getBuilder();
        Document d = getDocument();

        boolean dup = true;
        String pName = t.getName();

        Node container = getActiveElement();
        String targetTagName = "param";

        // A name without a dot is created only if the container has no "param" child of that name;
        // otherwise it is a duplicate.
        if (pName.indexOf('.') < 0) {
            if (container.getFirstChildByTagAndName(targetTagName, pName) == null) {
                Parameter p = d.createElementType(Parameter.class, "param", t);
                b.populateNode(p, t);
                container.appendChild(p);
                setActiveElement(p);

                pushContext("param", p);
                dup = false;
            }
        }
        else {
            Location loc = t.getNameLocation();

            // For "opts.scope.id", a "param" named opts is found or created, then a "property"
            // named scope under it, and finally a "property" named id is filled from the tag.
            String[] pathParts = pName.split("\\.");
            int pathLen = pathParts.length;
            Node tmp;
            int startCol = loc.getSourceColumn();

            for (int i = 0; i < pathLen - 1; i++) {
                tmp = container.getFirstChildByTagAndName(targetTagName, pathParts[i]);
                if (tmp == null) {
                    tmp = d.createElement(targetTagName, loc);
                    tmp.setAttributeAt("name", pathParts[i], loc);
                    container.appendChild(tmp);
                }
                // Moves the column past the segment and its dot (5 for "opts."). The start column
                // is put back after the final node.
                loc.advanceColumn(pathParts[i].length() + 1);
                container = tmp;
                targetTagName = "property";
            }

            tmp = container.getFirstChildByTagAndName(targetTagName, pathParts[pathLen - 1]);
            if (tmp == null) {
                tmp = d.createElement(targetTagName, loc);
                b.populateNode(tmp, t);
                tmp.setName(pathParts[pathLen - 1]);
                container.appendChild(tmp);
                dup = false;
            }
            loc.setSourceColumn(startCol);
        }

        // Reached when the final node already existed, in either branch.
        if (dup) {
            log(t.getNameLocation(), Message.ParameterNameDuplicated,
                    "\"{0}\"", pName);
        }
    }

    public void beginAutoDetection() {
        super.beginAutoDetection();
        // Documented params are compared with detected ones in the same order.
        _nextParam = getActiveElement().getFirstChildByTagName("param");
    }

    public void processAutoDetection(Tag detected) {
        String name = detected.getName();
        if (_nextParam == null) {
            // Report a detected parameter that isn't documented
            if (getActiveElement()
                    .isEnabled(Message.ParameterNotDocumented)) {
                log(detected.getNameLocation(),
                        Message.ParameterNotDocumented, "\"{0}\"", name);
            }
        }
        else {
            String doced = _nextParam.getName();
            // A name that differs at the same position is logged at the documented name's source.
            // The cursor still advances, so the comparison stays positional.
            if (!doced.equals(name)) {
                Document document = getDocument();
                Location loc = document
                        .getSrcLocation(_nextParam.getAttributeSrc("name"));
                log(loc, Message.ParameterNameMismatch,
                        "Found \"{0}\" expected \"{1}\" from {2}",
                        doced, name, detected.getNameLocation());
            }
            _nextParam = _nextParam.getNextSiblingSameTagName();
        }
    }

    public void validateAutoDetection() {
        if (isEnabled(Message.ParameterNotDetected)) {
            Document d = getDocument();
            Node n = _nextParam;
            // Any params still left were never matched. Nodes on which this message is disabled
            // are skipped.
            while (n != null) {
                if (n.isEnabled(Message.ParameterNotDetected)) {
                    log(d.getSrcLocation(n.getAttributeSrc("name")), Message.ParameterNotDetected, "\"{0}\"",
                            n.getName());
                }
                n = n.getNextSiblingSameTagName();
            }
        }
    }
}
