/*
 * Serializes a list of change handlers into an XML document and writes it, indented, to a file
 * path. saveChangeHandlers builds a RuleSet root holding one ChangeHandler element per handler,
 * each with Name, Description, Prefixes, Request, a Condition tree and an Actions list, and then
 * passes the DOM to writeXmlFile. Two recursive helpers build conditions and actions: Not, And and
 * Or conditions nest child Condition elements, and loop actions nest their own Condition and
 * Actions. Caught failures are logged and reported through the returned status string rather than
 * thrown.
 */
package oul.io;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import oul.core.HandlerController;
import oul.entity.ChangeHandler;
import oul.entity.Prefix;
import oul.entity.actions.IAction;
import oul.entity.actions.LoopAction;
import oul.entity.preconditions.AndPrecondition;
import oul.entity.preconditions.NotPrecondition;
import oul.entity.preconditions.OrPrecondition;
import oul.entity.preconditions.Precondition;

public class XmlWriter {

    /**
     * Returns "Handlers saved!" on success; on a TransformerException or
     * ParserConfigurationException it returns "Handlers not saved!" followed by the exception
     * text.
     */
    public static String saveChangeHandlers(List<ChangeHandler> changeHandlers, String documentPath) {
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();

            // The root is filled first and attached to the document only after the loop; handlers
            // keep the list's order.
            Element root = doc.createElement("RuleSet");

            for (ChangeHandler changeHandler : changeHandlers) {
                Element changeHandlerElement = doc.createElement("ChangeHandler");

                Element nameElement = doc.createElement("Name");
                nameElement.setTextContent(changeHandler.getName());
                changeHandlerElement.appendChild(nameElement);

                Element descriptionElement = doc.createElement("Description");
                descriptionElement.setTextContent(changeHandler.getDescription());
                changeHandlerElement.appendChild(descriptionElement);

                // The Prefixes element is appended before it is filled, so a handler with no
                // prefixes still gets an empty Prefixes element.
                Element prefixesElement = doc.createElement("Prefixes");
                changeHandlerElement.appendChild(prefixesElement);
                for (Prefix prefix : changeHandler.getPrefixes()) {
                    Element prefixElement = doc.createElement("Prefix");

                    Element labelElement = doc.createElement("Label");
                    Element namespaceElement = doc.createElement("Namespace");

                    labelElement.setTextContent(prefix.getLabel());
                    namespaceElement.setTextContent(prefix.getNamespace());

                    prefixElement.appendChild(labelElement);
                    prefixElement.appendChild(namespaceElement);
                    prefixesElement.appendChild(prefixElement);
                }

                // The Request element is always appended; without a request it stays empty with no
                // attributes, otherwise isAdd and isUnique are written as "true" or "false" and
                // the query is its text.
                Element requestElement = doc.createElement("Request");
                if (changeHandler.getRequest() != null) {
                    requestElement.setAttribute("isAdd", String.valueOf(changeHandler.getRequest().isAdd()));
                    requestElement.setAttribute("isUnique", String.valueOf(changeHandler.getRequest().isUnique()));
                    requestElement.setTextContent(changeHandler.getRequest().getQueryString());
                }
                changeHandlerElement.appendChild(requestElement);


                // The condition always comes between Request and Actions; a null precondition
                // still yields an empty Condition element.
                changeHandlerElement.appendChild(createConditionElement(doc, changeHandler.getPrecondition()));

                Element actionsElement = doc.createElement("Actions");
                for (IAction action : changeHandler.getActions()) {
                    actionsElement.appendChild(createActionElement(doc, action));
                }
                changeHandlerElement.appendChild(actionsElement);

                root.appendChild(changeHandlerElement);
            }
            doc.appendChild(root);
            writeXmlFile(doc, documentPath);
            return "Handlers saved!";
        } catch (TransformerException ex) {
            Logger.getLogger(HandlerController.class.getName()).log(Level.SEVERE, null, ex);
            return "Handlers not saved! \n" + ex.toString();
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(HandlerController.class.getName()).log(Level.SEVERE, null, ex);
            return "Handlers not saved! \n" + ex.toString();
        }
    }

    /**
     * Builds one Action element; a null action yields a bare Action with neither type nor text.
     */
    private static Element createActionElement(Document doc, IAction action) {
        Element actionElement = doc.createElement("Action");
        if (action != null) {
            actionElement.setAttribute("type", action.getActionType());
            
            // The text must be set before any children are appended, because setTextContent
            // replaces all existing children of the element.
            actionElement.setTextContent(action.getQueryString());
            
            // Loop actions are recognised by comparing against a fresh LoopAction's type string,
            // and the cast depends on that string belonging only to LoopAction. Each loop then
            // holds its query text, its Condition and a nested Actions list, recursing as deep as
            // the loops are nested.
            if (action.getActionType().equals(new LoopAction().getActionType())) {
                LoopAction loopAction = (LoopAction) action;
                actionElement.appendChild(createConditionElement(doc, loopAction.getPrecondition()));

                Element actionsElement = doc.createElement("Actions");
                for (IAction childAction : loopAction.getActions()) {
                    actionsElement.appendChild(createActionElement(doc, childAction));
                }
                actionElement.appendChild(actionsElement);
            }
        }
        return actionElement;
    }

    /**
     * Builds a Condition element whose shape depends on its type attribute, recursing for
     * composite conditions.
     */
    private static Element createConditionElement(Document doc, Precondition condition) {
        Element conditionElement = doc.createElement("Condition");
        if (condition != null) {
            String conditionType = condition.getPreconditionType();
            conditionElement.setAttribute("type", conditionType);

            // Dispatch uses type strings from fresh instances, as with actions: Not gets one child
            // Condition, while And and Or get one child per subcondition, so an empty subcondition
            // list leaves only the type attribute.
            if (conditionType.equals(new NotPrecondition().getPreconditionType())) {
                NotPrecondition notPrecondition = (NotPrecondition) condition;
                conditionElement.appendChild(createConditionElement(doc, notPrecondition.getSubCondition()));
            } else if (conditionType.equals(new AndPrecondition().getPreconditionType())) {
                AndPrecondition andPrecondition = (AndPrecondition) condition;
                for (Precondition childCondition : andPrecondition.getSubConditions()) {
                    conditionElement.appendChild(createConditionElement(doc, childCondition));
                }
            } else if (conditionType.equals(new OrPrecondition().getPreconditionType())) {
                OrPrecondition orPrecondition = (OrPrecondition) condition;
                for (Precondition childCondition : orPrecondition.getSubConditions()) {
                    conditionElement.appendChild(createConditionElement(doc, childCondition));
                }
            } else {
                // Any other type is a leaf and stores its query as text.
                conditionElement.setTextContent(condition.getQueryString());
            }
        } else {
            // A null condition gets no type attribute, only empty text.
            conditionElement.setTextContent("");
        }
        return conditionElement;
    }

    private static void writeXmlFile(Document doc, String documentPath) throws TransformerFactoryConfigurationError, TransformerException, TransformerConfigurationException {
        // The transformer is created without a stylesheet, so it copies the DOM as-is to the
        // output.
        TransformerFactory tranFactory = TransformerFactory.newInstance();
        Transformer aTransformer = tranFactory.newTransformer();
        aTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // INDENT alone does not fix the indent width; this Apache xslt property sets it to two
        // spaces on transformers that support it.
        aTransformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        Source src = new DOMSource(doc);
        // Writing to the file creates it or overwrites existing content.
        Result dest = new StreamResult(new File(documentPath));
        aTransformer.transform(src, dest);
    }
}
