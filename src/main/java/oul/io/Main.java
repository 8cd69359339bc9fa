package oul.io;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.update.UpdateRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;

import oul.execution.DeferredUpdateExecuter;
import oul.execution.IUpdateExecuter;
import oul.execution.ImmediateUpdateExecuter;
import oul.handlerselector.IHandlerSelector;
import oul.handlerselector.MultipleHandlerSelector;
import oul.handlerselector.SingleHandlerSelector;

public class Main
{
	
	static BufferedReader in;
	static String read = "";
	static String ontologyLocation; // Location of the ontology that will be operated on. Can be used for saving after updating the ontology.
	static OntModel ontology;
	static IUpdateExecuter updateExecuter;
	static IHandlerSelector handlerSelector;
	static boolean isLooped;

	public static void main(String[] args)
	{
		System.out.println("Starting");
		in = new BufferedReader(new InputStreamReader(System.in));
		ParseArgs(args);
		int number = 0;
		// 0 means no valid choice yet. Parse failures and values outside 1 to 8 reset it to 0, so
		// the menu is shown again.
		while(number == 0){
			System.out.println("Which execution model do you want to apply?");
			System.out.println("(1) Deferred execution of first matching changehandler");
			System.out.println("(2) Immediate execution of first matching changehandler");
			System.out.println("(3) Deferred execution of all matching changehandlers");
			System.out.println("(4) Immediate execution of all matching changehandlers");
			System.out.println("(5) Looped Deferred execution of first matching changehandler");
			System.out.println("(6) Looped Immediate execution of first matching changehandler");
			System.out.println("(7) Looped Deferred execution of all matching changehandlers");
			System.out.println("(8) Looped Immediate execution of all matching changehandlers");
			try{

				read = in.readLine();
				number = Integer.parseInt(read);
				if(number < 1 || number > 8){
					System.out.println("Choose one of the above options");
					number = 0;}
			} catch (Exception ex){
				System.out.println("Choose one of the above options");
				number = 0;
			}
		}
		SelectExecutionMechanism(number);
		String input = "";
		while(!input.equals("quit")){
            System.out.println("Type the change-event, type 'quit' to quit this program:");
			try {
				input = in.readLine();
                if(input.equals("quit"))
                {
                    // System.exit ends the process here, so the while condition never actually
                    // ends the loop.
                    System.exit(0);
                }else{
                    //Parse the change event into an update request
                    UpdateRequest ur = ParseChangeEvent(input);
                    if(ur != null)
                    {
                        // The request runs at least once. In looped modes it repeats while the
                        // first operation of the request still matches a change handler.
                        boolean repeat = false;
                        do {
                            // A fresh selector on each run keeps matches and indexes from an
                            // earlier run from leaking into this one.
                            String feedback = updateExecuter.execute(handlerSelector.createNewInstance(), ur, ontology);
                            System.out.print(feedback);
                            if(isLooped){
                                repeat = updateExecuter.hasMatchedChangeHandlers(handlerSelector.createNewInstance(), ur.getOperations().get(0), ontology, null);
                            }
                        }while (repeat);

                        // After each event the ontology is written back to the same file it was
                        // read from.
                        OntologyReader.SaveOntology(ontology, ontologyLocation);
                    }
                }
			} catch(Exception ex) {
				// Errors from one event are printed and the prompt repeats for the next event; the
				// program keeps running.
				System.out.println("Something went wrong!");
				System.out.println(ex.toString());
				number = 0;
			}
		}
	}
	
	private static UpdateRequest ParseChangeEvent(String eventString)
	{
		UpdateRequest ur = null;
		oul.compiler.event.Compiler c = new oul.compiler.event.Compiler();
		try
		{
			ur = c.compileString(eventString);
		}catch(Exception ex){
			System.out.println("Something went wrong while parsing the event!");
			System.out.println(ex.toString());
		}
		return ur;
	}
	
	private static void SelectExecutionMechanism(int choice){
		//If choice = 1, 3, 5 or 7, use the deferred update executer
		if(choice % 2 == 1){
			updateExecuter = new DeferredUpdateExecuter();
		}else{
			updateExecuter = new ImmediateUpdateExecuter();
		}

		//If choice = 1, 2, 5 or 6, stop after executing the first changehandler
		if(choice % 4 == 1 || choice % 4 == 2){
			handlerSelector = new SingleHandlerSelector();
		}else{
			handlerSelector = new MultipleHandlerSelector();
		}
		//If choice is in the interval [5, 8] the implementation has to be looped
		isLooped = choice > 4;
	}
	
	private static void ParseArgs(String[] args)
	{
		// Exactly two arguments are required; anything else exits with status 1.
		if(args.length != 2)
		{
			System.out.println("There must be 2 arguments: 1. The path to the ontology 2. The path to the update definitions");
			System.exit(1);
		}
		else
		{
			// The ontology is opened before the handler definitions are read. A failure in either
			// step exits with status 1.
			ontology = OpenOntology(args[0]); //First argument is the ontology
			OpenUpdates(args[1]); //Second argument is the definition document(s)
		}
	}

	/**
	 * Method to open the ontology file, using the OntologyReader class.
	 * @param location The location of the ontology file
	 * @return The opened ontology
	 */
	private static OntModel OpenOntology(String location)
	{
		String kbURI = "";
		ontologyLocation = location;
		OntModel model = null;
		try
		{
			model = OntologyReader.openOntology(new URI(kbURI), new File(ontologyLocation));
        }
        catch(Exception ex)
        {
        	System.out.println(ex.toString());
        	System.exit(1);
        }
        return model;
	}
	
	/**
	 * Read in the definition(s) of the updates.
	 * @param location The location of the definition document
	 */
	private static void OpenUpdates(String location)
	{
		try
		{
			TextReader.loadChangeHandlers(location);
		}
		catch(Exception ex)
		{
			System.out.println(ex.toString());
        	System.exit(1);
		}
	}
}
