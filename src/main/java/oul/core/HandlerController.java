package oul.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import oul.entity.ChangeHandler;
import oul.entity.CompileMessageList;
import oul.io.XmlReader;
import oul.io.XmlWriter;

public class HandlerController extends Observable {
	
  static final String DOCUMENT_PATH = "data/updaterules.xml";
  static final String DOCUMENT_PATH_TEST = "data/updaterulesTest.xml";

  private List<ChangeHandler> changeHandlers = new ArrayList<>();

  /**
   * Volatile so that a thread reading a non-null instance also sees it fully constructed.
   */
  private static volatile HandlerController uniqueInstance;

  private HandlerController() {
    super();
  }

  public static HandlerController getInstance() {
    // Reads the volatile field once; the synchronized path runs only while no instance exists yet.
    final HandlerController instance = uniqueInstance;
    return (instance == null) ? tryCreateInstance() : instance;
  }

  private static synchronized HandlerController tryCreateInstance() {
    // Checked again under the lock because two threads can both have seen null.
    if (uniqueInstance == null) {
      uniqueInstance = new HandlerController();
    }
    return uniqueInstance;
  }

  public List<ChangeHandler> getChangeHandlers() {
    // Returns the live list, so changes made through it do not notify observers.
    return changeHandlers;
  }

  public void addChangeHandler(ChangeHandler changeHandler) {
    this.changeHandlers.add(changeHandler);
    // setChanged must come before notifyObservers, or Observable sends nothing.
    setChanged();
    notifyObservers();
  }

  public void removeChangeHandler(ChangeHandler changeHandler) {
    this.changeHandlers.remove(changeHandler);
    setChanged();
    notifyObservers();
  }

  /**
   * Moves a change handler up in the list.
   * 
   * @param inx
   *          Current index of the change handler
   * @return New index of the change handler
   */
  public int moveChangeHandlerUp(int inx) {
    // Index 0 is left where it is and 0 is returned.
    if (inx > 0) {
      ChangeHandler changeHandler = this.changeHandlers.remove(inx);
      this.changeHandlers.add(inx - 1, changeHandler);
      setChanged();
      notifyObservers();
      return inx - 1;
    }
    return 0;
  }

  /**
   * Moves a change handler down in the list.
   * 
   * @param inx
   *          Current index of the change handler
   * @return New index of the change handler
   */
  public int moveChangeHandlerDown(int inx) {
    // The last index is left where it is. On an empty list this returns -1.
    if (inx < this.changeHandlers.size() - 1) {
      ChangeHandler changeHandler = this.changeHandlers.remove(inx);
      this.changeHandlers.add(inx + 1, changeHandler);
      setChanged();
      notifyObservers();
      return inx + 1;
    }
    return this.changeHandlers.size() - 1;
  }

  public boolean hasChangeHandlers() {
    if (this.changeHandlers == null || this.changeHandlers.isEmpty()) {
      return false;
    }
    return true;
  }
  
  /**
   * Compile all handlers
   * @return The compile messages of all handlers
   */
  public CompileMessageList compileHandlers(){
    CompileMessageList compileMessageList = new CompileMessageList();
    if(hasChangeHandlers()){
      for(final ChangeHandler changeHandler : changeHandlers){
        compileMessageList.addCompileMessages(changeHandler.compile());   
      }
    }
    return compileMessageList;
  }
  
  /**
   * Load change handlers from file
   */
  public synchronized void loadChangeHandlers() {
    // Replaces the list object, so lists fetched earlier by getChangeHandlers no longer track the
    // controller.
    this.changeHandlers = XmlReader.loadChangeHandlers(DOCUMENT_PATH);
    setChanged();
    notifyObservers();
  }

  /**
   * Load test change handlers
   */
  public synchronized void loadTestChangeHandlers() {
    this.changeHandlers = XmlReader.loadChangeHandlers(DOCUMENT_PATH_TEST);
    setChanged();
    notifyObservers();
  }

  /**
   * Save current change handlers to file
   * 
   * @return Status message
   */
  public synchronized String saveChangeHandlers() {
    return XmlWriter.saveChangeHandlers(this.changeHandlers, DOCUMENT_PATH);
  }

  /**
   * Save current change handlers to test file
   * 
   * @return Status message
   */
  public synchronized String saveTestChangeHandlers() {
    return XmlWriter.saveChangeHandlers(this.changeHandlers, DOCUMENT_PATH_TEST);
  }

}
