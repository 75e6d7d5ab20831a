/*
 * Keeps a tree of node ids (TNode) next to a map from id to StructureNode, and offers static
 * helpers that walk the tree depth-first, parent before children. The helpers can flatten it into
 * a list of StructureNodes or of TNode copies, collect per-level data for a copy, or render it as
 * nested XML. Every walk starts at the root's children, so the root TNode's own id is never looked
 * up. Each visited id is resolved through getNodes(), so the map must hold an entry for every id
 * in the tree.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeTree {
	private String id;
	private	TNode tree;
	private Map<String, StructureNode> nodes;
    
    public String getId() {
		return id;
	}


	/**
	 * Creates an empty map on first use, so callers can put entries without a null check; after
	 * setNodes(null) the next call creates a fresh map.
	 */
	public Map<String, StructureNode> getNodes() {
    	if (nodes == null) {
			nodes = new HashMap<String, StructureNode>();
		}
    	return nodes;
	}


	/**
	 * Creates an empty root on first use; the static helpers read the field directly and so need
	 * it set, by this getter or by setTree, before they run.
	 */
	public TNode getTree() {
		if (tree == null) {
			tree = new TNode();
		}
		return tree;
	}


	public void setId(String id) {
		this.id = id;
	}


	public void setNodes(Map<String, StructureNode> nodes) {
		this.nodes = nodes;
	}


	public void setTree(TNode tree) {
		this.tree = tree;
	}
	
	/**
	 * Appends nodes depth-first, each before its children; an id with no map entry adds null to
	 * the list.
	 */
	private static void addNodesInList(NodeTree tree, List<TNode> list, List<StructureNode> ret) {
		if (list == null) {
			return;
		}
		for (TNode tNode  : list) {
			StructureNode sNode = tree.getNodes().get(tNode.getId());
			ret.add(sNode);
			addNodesInList(tree, tNode.getTnodes(), ret);
		}
	}
	
	/**
	 * Each copy gets only the id and data of its source and no child links, so the result is a
	 * flat list in the same depth-first order.
	 */
	private static void addTNodesInList(NodeTree tree, List<TNode> list, List<TNode> ret) {
		if (list == null) {
			return;
		}
		for (TNode tNode  : list) {
			TNode newTNode = new TNode();
			newTNode.setId(tNode.getId());
			newTNode.setData(tNode.getData());
			ret.add(newTNode);
			addTNodesInList(tree, tNode.getTnodes(), ret);
		}
	}

	/**
	 * For root children A (with children A1, A2) and B, the result is [A, A1, A2, B]; a null tree
	 * gives null rather than an empty list.
	 */
	public static List<StructureNode> makeNodeList(NodeTree tree) {
		if (tree == null) {
		    return null;	
		}
		
		List<StructureNode> ret = new ArrayList<StructureNode>();
		List<TNode> childs = tree.tree.getTnodes();
		addNodesInList(tree, childs, ret);

		return ret;
	}
	
	public static List<TNode> makeTreeList(NodeTree tree) {
		if (tree == null) {
		    return null;	
		}
		
		List<TNode> ret = new ArrayList<TNode>();
		List<TNode> childs = tree.tree.getTnodes();
		addTNodesInList(tree, childs, ret);

		return ret;
	}
	
	public static String[] pathToBackArr(String path) {
		if (path == null) {
			return null;
		}
		
		// prefixes of the path without its first part, the longest one first
		String[] splitted = path.split(":");
		// With fewer than three parts the path comes back alone and unchanged, e.g. "a:b" gives
		// ["a:b"]; split drops trailing empty parts, so "a:b:" also counts as two.
		if (splitted.length < 3) {
			return new String[] {path};
		}
		
		String[] ret = new String[splitted.length - 1];
		int idx = 0;
		String prev = "";
		// For "a:b:c:d" the loop fills the array from the end: ret[2]=":b", then ret[1]=":b:c",
		// then ret[0]=":b:c:d"; each entry keeps a leading colon because prev starts empty.
		for (int i = 1; i < splitted.length; i++) {
			ret[ret.length - 1 - idx] = prev + ":" + splitted[i]; 
			prev = ret[ret.length - 1 - idx];
			idx++;
		}
		
		return ret;
	}
	
	/**
	 * Walks the subtree depth-first and fills the shared extra map under three keys: "l_<level>"
	 * holds the nodes of each level in visit order, "parents" maps each node to its parent node,
	 * and "maxLevel" holds the highest level seen. Callers read these keys afterwards, so the map
	 * must be mutable.
	 */
	public static void prepareNodesForCopy(NodeTree tree, List<TNode> childs, TNode parent, StructureNode parentNode, Map<String, Object> extra) {
		if (childs == null) {
			return;
		}
		for (TNode tNode  : childs) {
			StructureNode sNode = tree.getNodes().get(tNode.getId());
			List<StructureNode> lst = (List<StructureNode>) extra.get("l_" + sNode.getLevel());
			if (lst == null) {
				lst = new ArrayList<StructureNode>();
				extra.put("l_" + sNode.getLevel(), lst);
			}
			lst.add(sNode);
			
			// A top-level call passes a null parentNode, so the first-level nodes get no "parents"
			// entry.
			if (parentNode != null) {
				Map<StructureNode, StructureNode> parents = (Map<StructureNode, StructureNode>) extra.get("parents");
				if (parents == null) {
					parents = new HashMap<StructureNode, StructureNode>();
					extra.put("parents", parents);
				}
				
				parents.put(sNode, parentNode);
			}
			
			// The maximum starts at 0, so for levels 1, 2, 2 it ends at 2, and levels below 0
			// never lower it.
			Integer maxLevel = (Integer) extra.get("maxLevel");
			if (maxLevel == null) {
				maxLevel = 0;
			}
			
			if (maxLevel < sNode.getLevel()) {
				maxLevel = sNode.getLevel();
			}
			extra.put("maxLevel", maxLevel);
			
			prepareNodesForCopy(tree, tNode.getTnodes(), tNode, sNode, extra);
		}
	}
 
	/**
	 * Writes one snode element: attributes first, then an optional images block, then a name and a
	 * description element for each language, then the already rendered children passed in as
	 * inner.
	 */
	public static String sNodeToXML(StructureNode node, List<Language> languages, String inner) {
		StringBuffer buff = new StringBuffer();
		
		// Null path, key, extId and href become empty attributes, while id and type go through
		// string concatenation as they are.
		buff.append("<snode path=\"" + (node.getPath() == null ? "" : node.getPath()) + "\" id=\"" + node.getId() + "\" type=\"" + node.getType() + "\" key=\"" + (node.getKey() == null ? "" : node.getKey()) + "\" extId=\"" + (node.getExtendedNodeId() == null ? "" : node.getExtendedNodeId()) + "\" href=\"" + (node.getHref() == null ? "" : node.getHref()) + "\">");
    	
		// The images block is left out when the list is null or empty; num holds the image count,
		// and each image lists one element per FileTarget.
		if (node.getImages() != null && node.getImages().size() > 0) {
			buff.append("<images num=\"" + node.getImages().size() + "\">");
			for (ImageFile iFile : node.getImages()) {
				buff.append("<image>");
				for (FileTarget ft  : iFile.getFiles().keySet()) {
					TransferFile tFile = iFile.getFiles().get(ft);
					buff.append("<tagret name=\"" + ft.name() + "\" size=\""+ tFile.getSize() +  "\" url=\"" + tFile.getUrl() + "\" />");
				}
				buff.append("</image>");
			}
			buff.append("</images>");
		}
		
		for (Language key : languages) {
			buff.append("<name language=\"" + key.name() + "\">");
			buff.append(node.getName().get(key));
			buff.append("</name>");
			buff.append("<description language=\"" + key.name() + "\">");
			String desc = node.getDescription().get(key);
    		if (desc != null) {
    			// Turns an unclosed <br> into a closed pair so the output stays well-formed XML; a
    			// null description leaves an empty element.
    			desc = desc.replaceAll("<br>", "<br></br>");
    			buff.append(desc);
    		}
    		buff.append("</description>");			
		}
		
		if (inner != null && inner.length() > 0) {
			buff.append(inner);
		}
		
		buff.append("</snode>");
		
		return buff.toString();
	}
	
	/**
	 * A null tag leaves the snodes block without a wrapper element; an empty tree yields only the
	 * wrapper, or an empty string without a tag.
	 */
	public static String toXMLString(NodeTree tree, List<Language> languages, String tag) {
		StringBuffer buff = new StringBuffer();
		
		if (tag != null) {
			buff.append("<" + tag + ">");
		}
		toXMLString(tree, tree.tree.getTnodes(), languages, buff); 
		
		if (tag != null) {
			buff.append("</" + tag + ">"); 
		}
		
		return buff.toString();
	}
	
	/**
	 * Renders each child's subtree into its own buffer first and passes it as inner, giving snodes
	 * > snode > snodes nesting; a null or empty child list emits nothing, so leaves carry no empty
	 * snodes element.
	 */
	private static void toXMLString(NodeTree tree, List<TNode> childs, List<Language> languages, StringBuffer buff) {
		if (childs == null || childs.size() == 0) {
			return;
		}
		
		buff.append("<snodes>");
			for (TNode tnode : childs) {
				StringBuffer inner = new StringBuffer();
				toXMLString(tree, tnode.getTnodes(), languages, inner); 
				buff.append(sNodeToXML(tree.getNodes().get(tnode.getId()), languages, inner.toString()));
			}
		buff.append("</snodes>");

	}	
    
}
