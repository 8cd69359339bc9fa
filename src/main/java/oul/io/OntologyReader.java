package oul.io;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.util.FileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class OntologyReader {

	public static OntModel openOntology(URI uri, File path)
	{
		// Inference is attached to the model, so queries against it also see entailed triples.
		OntModel result = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM_MICRO_RULE_INF);
		
		// This will create the result model with OWL_MEM_MICRO_RULE_INF inference.
	    // Now, we'll read in the RDF.
	    InputStream in = FileManager.get().open( path.toString() ); // This will read our source RDF
        // FileManager returns null for a missing file. The exception is caught in Main, which then
        // exits.
        if (in == null) {
	        throw new IllegalArgumentException( "File: " + path + " not found");
	    }
	    // Read in the RDF file with an empty base.
	    result.read(in, "");
	    // A failed close is ignored because the model has already been read.
	    try{
	    	in.close();
	    }catch (IOException ioex){}
        return result;
	}
	
	public static void SaveOntology(OntModel ontology, String path)
	{
		// Only the base model is written, so inferred triples never end up in the saved file.
		Model baseModel = ontology.getBaseModel();
		File fileOut = new File(path);
		// The model is written to memory first, so a failing write neither opens nor empties the file.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		baseModel.write(buffer, "RDF/XML-ABBREV");
		try
		{
			// Opening the stream overwrites the existing file.
			FileOutputStream out = new FileOutputStream(fileOut);
			try
			{
				buffer.writeTo(out);
				out.flush();
				out.close();
			}
			catch(IOException ioe)
			{
				System.out.println("Could not write to file " + fileOut);
				try
				{
					out.flush();
				}
				catch(IOException ioe2)
				{
					System.out.println("Error while flushing file " + fileOut);
				}
				try
				{
					out.close();
				}
				catch(IOException ioe3)
				{
					System.out.println("Error while closing file " + fileOut);
				}
			}
		}
		catch(FileNotFoundException fnfe)
		{
			// The failure is only printed; the caller gets no exception and carries on.
			System.out.println("File " + fileOut + " could not be found; the ontology is not saved");
		}
	}
}
