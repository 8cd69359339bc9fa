/*
 * Builds ChangeHandler objects from an XML definition document. loadChangeHandlers parses the file
 * with a DOM parser and walks each ChangeHandler element, reading its name, description, prefixes
 * and request from child elements. It then hands off to getCondition for the precondition tree and
 * to getActions for the action list. Both helpers recurse: And, Or and Not conditions nest
 * Condition children, and Loop actions nest a condition plus their own Actions/Action list. A
 * missing file, or a parse or I/O exception that is caught and logged, yields null instead of a
 * list.
 */
package oul.io;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import oul.core.HandlerController;
import oul.entity.ChangeHandler;
import oul.entity.ChangeRequest;
import oul.entity.Prefix;
import oul.entity.actions.ActionUpdate;
import oul.entity.actions.ApplyRequestAction;
import oul.entity.actions.DeleteAction;
import oul.entity.actions.FeedbackAction;
import oul.entity.actions.InsertAction;
import oul.entity.actions.LoopAction;
import oul.entity.preconditions.AndPrecondition;
import oul.entity.preconditions.ContainsPrecondition;
import oul.entity.preconditions.EntailsChangedPrecondition;
import oul.entity.preconditions.EntailsPrecondition;
import oul.entity.preconditions.NotPrecondition;
import oul.entity.preconditions.OrPrecondition;
import oul.entity.preconditions.Precondition;

public class XmlReader{
    
    public static List<ChangeHandler> loadChangeHandlers(String documentPath){
        try {
            // A missing path gives null, while a readable document with no ChangeHandler elements
            // gives an empty list.
            if(!new File(documentPath).exists())
                return null;
            
            List<ChangeHandler> changeHandlers = new ArrayList<ChangeHandler>();
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or external DTDs
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // setFeature throws ParserConfigurationException when the parser does not support a
            // feature; that lands in the catch below and the whole load returns null.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            docBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder;
            docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(documentPath);

            // getElementsByTagName searches all descendants in document order, so ChangeHandler
            // elements at any depth are collected.
            NodeList changeHandlerNodes = doc.getElementsByTagName("ChangeHandler");
            for(int i = 0; i < changeHandlerNodes.getLength(); ++i){
                Node changeHandlerNode = changeHandlerNodes.item(i);
                if(changeHandlerNode.getNodeType() == Node.ELEMENT_NODE){
                    Element changeHandlerElement = (Element)changeHandlerNode;
                    ChangeHandler changeHandler = new ChangeHandler();
                    // Only the first Name (and below, the first Description) among all descendants
                    // is used; if none exists, item(0) is null and the getTextContent call throws
                    // a NullPointerException, which is not among the caught types and leaves the
                    // method.
                    Element nameElement = (Element)changeHandlerElement.getElementsByTagName("Name").item(0);
                    String nameString = nameElement.getTextContent();
                    changeHandler.setName(nameString);
                    
                    Element descriptionElement = (Element)changeHandlerElement.getElementsByTagName("Description").item(0);
                    String descriptionString = descriptionElement.getTextContent();
                    changeHandler.setDescription(descriptionString);
                    
                    // This descendant-wide search also picks up Prefix elements nested deeper
                    // inside the handler, not only direct children.
                    NodeList prefixesNodes = changeHandlerElement.getElementsByTagName("Prefix");
                    for(int j = 0; j < prefixesNodes.getLength(); ++j){
                        Element prefixElement = (Element)prefixesNodes.item(j);
                        Element labelElement = (Element)prefixElement.getElementsByTagName("Label").item(0);
                        Element namespaceElement = (Element)prefixElement.getElementsByTagName("Namespace").item(0);
                        String label = labelElement.getTextContent();
                        String namespace = namespaceElement.getTextContent();
                        Prefix prefix = new Prefix(label, namespace);
                        changeHandler.addPrefix(prefix);
                    }
                    
                    Element requestElement = (Element)changeHandlerElement.getElementsByTagName("Request").item(0);
                    String requestString = requestElement.getTextContent();
                    // parseBoolean is true only for the text "true" in any letter case, so an
                    // absent or misspelled attribute counts as false.
                    Boolean isAdd = Boolean.parseBoolean(requestElement.getAttribute("isAdd"));
                    Boolean isUnique = Boolean.parseBoolean(requestElement.getAttribute("isUnique"));
                    changeHandler.setRequest(new ChangeRequest(isAdd, isUnique, requestString));
                    
                    //Get the preconditions
					XPathFactory xpathFactory = XPathFactory.newInstance();
					XPath xpath = xpathFactory.newXPath();
					NodeList subConditions = null;
					try
					{
						// The XPath "Condition" matches only direct children, unlike
						// getElementsByTagName; only the first such child becomes the
						// precondition.
						subConditions = (NodeList)xpath.evaluate("Condition", changeHandlerElement, XPathConstants.NODESET);
						changeHandler.setPrecondition(getCondition((Element)subConditions.item(0)));
					}
					catch (XPathExpressionException e)
					{
						// On an XPath failure the precondition stays unset, but the handler is
						// still built and added.
						e.printStackTrace();
					}
                    
                    //Get the actions
                    changeHandler.setActions(getActions(changeHandlerElement));
                    // Handlers keep document order, which is the order the list is returned in.
                    changeHandlers.add(changeHandler);
                }
            }
            
            return changeHandlers;
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(HandlerController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SAXException ex) {
            Logger.getLogger(HandlerController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(HandlerController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(HandlerController.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;

    }
    
    /**
     * Returns the actions under parentElement in document order; an Action whose type matches none
     * of the known kinds is skipped without notice.
     */
    private static List<ActionUpdate> getActions(Element parentElement){
        List<ActionUpdate> actions = new ArrayList<ActionUpdate>();
        XPathFactory xpathFactory = XPathFactory.newInstance();
        XPath xpath = xpathFactory.newXPath();
        NodeList actionNodes = null;
        try
		{
			// The relative path only reaches Action elements of this element's own Actions child,
			// so actions inside a nested loop are not added to this list.
			actionNodes = (NodeList)xpath.evaluate("Actions/Action", parentElement, XPathConstants.NODESET);
               for(int j = 0; j < actionNodes.getLength(); ++j){
                    Element actionElement = (Element)actionNodes.item(j);
                    String actionString = actionElement.getTextContent();
                    String actionType = actionElement.getAttribute("type");
                    // Each branch builds a throwaway instance just to read its type string; the
                    // first match in the order apply, feedback, insert, delete, loop wins.
                    if(actionType.equals(new ApplyRequestAction().getActionType()))
                        actions.add(new ApplyRequestAction());
                    else if(actionType.equals(new FeedbackAction().getActionType()))
                        actions.add(new FeedbackAction(actionString));
                    else if(actionType.equals(new InsertAction().getActionType()))
                        actions.add(new InsertAction(actionString));
                    else if(actionType.equals(new DeleteAction().getActionType()))
                        actions.add(new DeleteAction(actionString));
                    else if(actionType.equals(new LoopAction().getActionType())){
                    	LoopAction loopAction = new LoopAction();
                    	xpath = xpathFactory.newXPath();
                    	NodeList subConditions = null;
                    	try
						{
							// Every direct Condition child of the loop is passed to setCondition
							// in document order.
							subConditions = (NodeList)xpath.evaluate("Condition", actionElement, XPathConstants.NODESET);
							for (int k = 0; k < subConditions.getLength(); k++){
								loopAction.setCondition(getCondition((Element)subConditions.item(k)));
							}
						}
						catch (XPathExpressionException e)
						{
							e.printStackTrace();
						}
                    	// The recursion uses the loop element as parent, so for
                    	// Actions/Action[loop]/Actions/Action[insert] the outer list holds only
                    	// the loop, and the loop's own list holds the insert.
                    	loopAction.setActions(getActions(actionElement));
                    	actions.add(loopAction);
                    }
                }
			
            return actions;
		}
		catch (XPathExpressionException e)
		{
			// evaluate is the only call here that throws this exception, so on failure no action
			// has been added yet and the list returned below is empty.
			e.printStackTrace();
		}
        return actions;
    }

    /**
     * Maps the type attribute to a precondition and recurses for composites; getTextContent
     * concatenates all descendant text, but only the three leaf kinds use it.
     */
    public static Precondition getCondition(Element conditionElement){
        String conditionType = conditionElement.getAttribute("type");
        
        String conditionString = conditionElement.getTextContent();
        if(conditionType.equals(new ContainsPrecondition().getPreconditionType()))
            return new ContainsPrecondition(conditionString);
        else if(conditionType.equals(new EntailsPrecondition().getPreconditionType()))
            return new EntailsPrecondition(conditionString);
        else if(conditionType.equals(new EntailsChangedPrecondition().getPreconditionType()))
            return new EntailsChangedPrecondition(conditionString);
        else if(conditionType.equals(new NotPrecondition().getPreconditionType())){
            NotPrecondition notPrecondition = new NotPrecondition();
            // Not takes the first descendant Condition in document order, which is its first
            // direct Condition child when one exists.
            notPrecondition.setPrecondition(getCondition((Element)conditionElement.getElementsByTagName("Condition").item(0)));
            return notPrecondition;
        }else if(conditionType.equals(new AndPrecondition().getPreconditionType())){
            AndPrecondition andPrecondition = new AndPrecondition();
            XPathFactory xpathFactory = XPathFactory.newInstance();
			XPath xpath = xpathFactory.newXPath();
			NodeList subConditions = null;
			try
			{
				// Only direct children become subconditions; for an And holding a leaf and an Or
				// with two leaves, the And gets two subconditions and the Or gets its two through
				// recursion.
				subConditions = (NodeList)xpath.evaluate("Condition", conditionElement, XPathConstants.NODESET);
                for(int i = 0; i < subConditions.getLength(); ++i){
                    andPrecondition.addSubCondition(getCondition((Element)subConditions.item(i)));
                }
                return andPrecondition;
			}
			catch (XPathExpressionException e)
			{
				// An XPath failure returns the And with whatever subconditions were added before
				// it.
				e.printStackTrace();
			}
            return andPrecondition;
        }else if(conditionType.equals(new OrPrecondition().getPreconditionType())){
            OrPrecondition orPrecondition = new OrPrecondition();
            XPathFactory xpathFactory = XPathFactory.newInstance();
			XPath xpath = xpathFactory.newXPath();
			NodeList subConditions = null;
			try
			{
				subConditions = (NodeList)xpath.evaluate("Condition", conditionElement, XPathConstants.NODESET);
                for(int i = 0; i < subConditions.getLength(); ++i){
                    orPrecondition.addSubCondition(getCondition((Element)subConditions.item(i)));
                }
                return orPrecondition;
			}
			catch (XPathExpressionException e)
			{
				e.printStackTrace();
			}
            return orPrecondition;
        }
        // An unknown or absent type attribute yields null, which the caller stores as the
        // precondition or loop condition.
        return null;
    }
}
