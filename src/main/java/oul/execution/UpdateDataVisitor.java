package oul.execution;

import com.hp.hpl.jena.graph.Factory;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.core.Substitute;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;
import com.hp.hpl.jena.sparql.modify.submission.UpdateClear;
import com.hp.hpl.jena.sparql.modify.submission.UpdateCreate;
import com.hp.hpl.jena.sparql.modify.submission.UpdateDelete;
import com.hp.hpl.jena.sparql.modify.submission.UpdateDeleteData;
import com.hp.hpl.jena.sparql.modify.submission.UpdateInsert;
import com.hp.hpl.jena.sparql.modify.submission.UpdateInsertData;
import com.hp.hpl.jena.sparql.modify.submission.UpdateModify;
import com.hp.hpl.jena.sparql.modify.submission.UpdateModifyBase;
import com.hp.hpl.jena.sparql.syntax.Template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Gives the change that an update makes, for each update type the executers know. A triple that
 * still holds a variable after instantiation is left out, just as it is not written when the
 * update runs. Null means the update carries no triple-level change.
 */
public class UpdateDataVisitor {

	public UpdateData getData(UpdateInsertData update) {
		return new UpdateData(update.getData(), null);
	}

	public UpdateData getData(UpdateDeleteData update) {
		return new UpdateData(null, update.getData());
	}

	public UpdateData getData(UpdateInsert update) {
		return getDataModify(update, null);
	}

	public UpdateData getData(UpdateDelete update) {
		return getDataModify(update, null);
	}

	public UpdateData getData(UpdateModify update) {
		return getDataModify(update, null);
	}

	/**
	 * CLEAR works on whole graphs, so it has no triple-level change.
	 */
	public UpdateData getData(UpdateClear update) {
		return null;
	}

	/**
	 * CREATE only makes an empty graph, so it has no triple-level change.
	 */
	public UpdateData getData(UpdateCreate update) {
		return null;
	}

	/**
	 * Both templates of a submission update, instantiated with the binding.
	 */
	public UpdateData getDataModify(UpdateModifyBase update, Binding binding) {
		return getData(
				instantiate(update.getInserts(), binding),
				instantiate(update.getDeletes(), binding));
	}

	/**
	 * The insert and delete quads of a SPARQL 1.1 modify, instantiated with the binding.
	 */
	public UpdateData getData(com.hp.hpl.jena.sparql.modify.request.UpdateModify update, Binding binding) {
		return getData(
				instantiate(update.getInsertQuads(), binding),
				instantiate(update.getDeleteQuads(), binding));
	}

	private static UpdateData getData(Graph addData, Graph deleteData) {
		// An update whose templates give no triple at all makes no change.
		if(addData == null && deleteData == null){
			return null;
		}
		return new UpdateData(addData, deleteData);
	}

	private static Graph instantiate(Template template, Binding binding) {
		if(template == null){
			return null;
		}
		List<Triple> triples = new ArrayList<Triple>();
		template.subst(triples, new HashMap<Node, Node>(), nonNull(binding));
		return toGraph(triples);
	}

	private static Graph instantiate(List<Quad> quads, Binding binding) {
		List<Triple> triples = new ArrayList<Triple>();
		for(Quad quad : quads){
			triples.add(Substitute.substitute(quad.asTriple(), nonNull(binding)));
		}
		return toGraph(triples);
	}

	private static Binding nonNull(Binding binding) {
		return binding == null ? new BindingMap() : binding;
	}

	/**
	 * Null when no concrete triple is left.
	 */
	private static Graph toGraph(List<Triple> triples) {
		Graph graph = null;
		for(Triple triple : triples){
			if(triple.isConcrete()){
				if(graph == null) graph = Factory.createDefaultGraph();
				graph.add(triple);
			}
		}
		return graph;
	}
}
