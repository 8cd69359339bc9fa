package oul.execution;

import com.hp.hpl.jena.graph.Graph;

/**
 * The change that one update makes: the triples it adds and the triples it deletes. Either graph
 * is null when the update has no such part.
 */
public class UpdateData {

	private Graph addData;
	private Graph deleteData;

	public UpdateData(Graph addData, Graph deleteData) {
		this.addData = addData;
		this.deleteData = deleteData;
	}

	public Graph getAddData() {
		return addData;
	}

	public Graph getDeleteData() {
		return deleteData;
	}
}
