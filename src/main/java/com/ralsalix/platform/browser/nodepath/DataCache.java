/*
 * Memoizes node-path query results per root: node arrays by level and text-node flag, distances
 * between node pairs, and NodePathFactory results. Each get and put builds a fresh key object.
 * Keys match nodes by reference but spread them by the nodes' own hashCode. Nothing is evicted, so
 * entries stay until clear is called.
 */
package com.ralsalix.platform.browser.nodepath;

import com.ralsalix.platform.browser.dom.IDomNode;

import java.util.HashMap;
import java.util.Map;

public class DataCache
{

   /**
    * Key for the nodes at one depth below a root, with or without text nodes.
    */
   private static class NodesOfLevel
   {
      IDomNode rootNode;
      int level;
      boolean incTextNodes;

      @Override
      public boolean equals(Object obj)
      {
         if (obj == null || !(obj instanceof NodesOfLevel))
            return false;
         NodesOfLevel k = (NodesOfLevel) obj;
         return (rootNode == k.rootNode) && (level == k.level) && (incTextNodes == k.incTextNodes);
      }

      @Override
      public int hashCode()
      {
         // The flag is left out of the hash, so keys differing only in incTextNodes share a hash
         // but stay unequal; a null root hashes to 0 at every level.
         return rootNode == null ? 0 : rootNode.hashCode() + level;
      }
   }

   
   /**
    * Key for a distance under a root; swapping node1 and node2 gives a different key.
    */
   private static class Distance
   {
      IDomNode rootNode, node1, node2;
      boolean incTextNodes;

      @Override
      public boolean equals(Object obj)
      {
         if (obj == null || !(obj instanceof Distance))
            return false;
         Distance k = (Distance) obj;
         return (rootNode == k.rootNode) && (node1 == k.node1) && (node2 == k.node2) && (incTextNodes == k.incTextNodes);
      }

      @Override
      public int hashCode()
      {
         // Only the root feeds the hash, so every distance under one root hashes alike and equals
         // decides.
         return rootNode == null ? 0 : rootNode.hashCode();
      }
   }
   
   /**
    * nodeSpecification must be non-null, because hashCode and equals dereference it; it is
    * compared with equals, while the root is compared by reference.
    */
   private static class NodeSpec
   {
      NodePathFactory nodeSpecification;
      IDomNode rootNode;

      @Override
      public boolean equals(Object obj)
      {
         if (obj == null || !(obj instanceof NodeSpec))
            return false;
         NodeSpec nodeSpec2 = (NodeSpec) obj;
         return nodeSpec2.nodeSpecification.equals(nodeSpecification) && (nodeSpec2.rootNode == rootNode);
      }

      @Override
      public int hashCode()
      {
         return nodeSpecification.hashCode() + (rootNode == null ? 0 : rootNode.hashCode());
      }
   }

   private Map<NodesOfLevel, IDomNode[]> nodesOfLevelMap = new HashMap<NodesOfLevel, IDomNode[]>();
   private Map<Distance, Integer> distanceMap = new HashMap<Distance, Integer>();
   private Map<NodeSpec, IDomNode[]> nodeResult = new HashMap<NodeSpec, IDomNode[]>();   
   private Map<IDomNode, IDomNode[]> childrenMap = new HashMap<IDomNode, IDomNode[]>();
   
   public void putNodesOfLevel(IDomNode root, int level, boolean incTextNodes, IDomNode[] nodes)
   {
      NodesOfLevel k = new NodesOfLevel();
      k.rootNode = root;
      k.level = level;
      k.incTextNodes = incTextNodes;
      nodesOfLevelMap.put(k, nodes);
   }
   
   public IDomNode[] getNodesOfLevel(IDomNode root, int level, boolean incTextNodes)
   {
      NodesOfLevel k = new NodesOfLevel();
      k.rootNode = root;
      k.level = level;
      k.incTextNodes = incTextNodes;
      // Null on a miss, unlike a cached empty array.
      return nodesOfLevelMap.get(k);
   }

   public Integer getDistance(IDomNode root, IDomNode node1, IDomNode node2, boolean incTextNodes)
   {
      Distance k = new Distance();
      k.rootNode = root;
      k.node1 = node1;
      k.node2 = node2;
      k.incTextNodes = incTextNodes;
      // A null Integer means nothing is cached, which callers can tell apart from a stored 0.
      return distanceMap.get(k);
   }
   
   public void putDistance(IDomNode root, IDomNode node1, IDomNode node2, boolean incTextNodes, int distance)
   {
      Distance k = new Distance();
      k.rootNode = root;
      k.node1 = node1;
      k.node2 = node2;
      k.incTextNodes = incTextNodes;
      distanceMap.put(k, distance);
   }
   
   public IDomNode[] getNodeSpecResult(IDomNode root, NodePathFactory nodeSpec)
   {
      NodeSpec k = new NodeSpec();
      k.rootNode = root;
      k.nodeSpecification = nodeSpec;
      return nodeResult.get(k);
   }
   
   public void putNodeSpecResult(IDomNode root, NodePathFactory nodeSpec, IDomNode[] nodes)
   {
      NodeSpec k = new NodeSpec();
      k.rootNode = root;
      k.nodeSpecification = nodeSpec;
      nodeResult.put(k, nodes);
   }
   
   /**
    * The only way entries are removed.
    */
   public void clear()
   {
      distanceMap.clear();
      nodesOfLevelMap.clear();
      childrenMap.clear();
      nodeResult.clear();
   }
   
   
}
