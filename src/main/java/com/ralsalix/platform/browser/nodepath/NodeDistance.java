/*
 * Records where one DOM node lies relative to another under a common root, so that the same move
 * can be replayed from another start node. getDistance cuts both root paths to the shorter depth
 * and keeps each surplus as a tail. It then counts same-tag nodes between the two ancestors in the
 * level list from NodeUtils.getNodesOfLevel. add climbs the start tail, steps through that level
 * list by the signed count and descends the target tail. sub replays the inverse on a clone.
 * Fields serialize under XStream aliases, and generate emits Java that rebuilds an instance
 * through its setters.
 */
package com.ralsalix.platform.browser.nodepath;

import com.ralsalix.platform.browser.dom.IDomNode;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.commons.utils.DevJavaLangContext;
import com.miterel.commons.utils.IDevSupport;
import com.miterel.commons.utils.IDevSupportContext;
import com.miterel.commons.utils.ZiggyToStringBuilder;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@XStreamAlias("NodeDistance")
public final class NodeDistance implements Cloneable, IDevSupport
{
   /**
    * Tag of the start-side node at the shared depth; after getDistance it belongs to node1's
    * ancestor.
    */
   @XStreamAlias("ltag")
   private String ltag;

   /**
    * Tag of the target-side level node; add counts only nodes with this tag.
    */
   @XStreamAlias("rtag")
   private String rtag;

   /**
    * Signed number of rtag nodes to pass from start to target; a negative value steps leftwards,
    * and 0 means the same level node.
    */
   @XStreamAlias("l2rdist")
   private int l2rdist;

   /**
    * Count of ltag nodes in the other direction; add does not read it, but invert turns it into
    * the step count.
    */
   @XStreamAlias("r2ldist")
   private int r2ldist;

   /**
    * Path below the target's level node, followed by add after stepping.
    */
   @XStreamAlias("ltail")
   private NodePath ltail;

   /**
    * Extra depth of the start node below the shared level; add climbs this many parents before
    * stepping.
    */
   @XStreamAlias("rtail")
   private NodePath rtail;

   public String getLtag()
   {
      return ltag;
   }

   public String getRtag()
   {
      return rtag;
   }

   public int getL2rdist()
   {
      return l2rdist;
   }

   public int getR2ldist()
   {
      return r2ldist;
   }

   public NodePath getLtail()
   {
      return ltail;
   }

   public NodePath getRtail()
   {
      return rtail;
   }

   public static NodeDistance getDistance(IDomNode rootNode, IDomNode node1, IDomNode node2)
   {
      // The same node gives the all-empty distance, which add and sub treat as no move.
      if (node1 == node2)
         return new NodeDistance(); // null distance
      NodePath path1 = new NodePath(rootNode, node1);
      NodePath path2 = new NodePath(rootNode, node2);
      return getDistance(rootNode, path1, path2);
   }

   public static NodeDistance getDistance(IDomNode rootNode, NodePath path1, NodePath path2)
   {
      NodeDistance nodeDistance;

      if (rootNode == null)
         throw new NullPointerException("root"); ////$NON-NLS-1$

      if (path1.equals(path2))
         return new NodeDistance(); // null distance

      nodeDistance = new NodeDistance();

      int l2len = path2.length();
      int l1len = path1.length();

      // The longer path is cut to the shorter one's depth: path2's surplus goes to ltail, path1's
      // to rtail.
      if (l2len > l1len)
      {
         nodeDistance.ltail = path2.subPath(l1len, l2len);
         path2 = path2.subPath(0, l1len);
      } else if (l1len > l2len)
      {
         nodeDistance.rtail = path1.subPath(l2len, l1len);
         path1 = path1.subPath(0, l2len);
      }

      int level = Math.min(l1len, l2len);
      IDomNode[] nodes = NodeUtils.getNodesOfLevel(rootNode, level, true);
      List<IDomNode> l = Arrays.asList(nodes);
      IDomNode node1 = NodeSelector.getFirstNode(rootNode, path1);
      IDomNode node2 = NodeSelector.getFirstNode(rootNode, path2);
      int index1 = l.indexOf(node1);
      int index2 = l.indexOf(node2);
      // Counting runs left to right through the level list, so if node1 lies after node2 the
      // indices, paths and tails are swapped, and invert below flips the result back.
      boolean invert = index1 > index2;
      if (invert)
      {
         int t = index1;
         index1 = index2;
         index2 = t;
         NodePath tp = path1;
         path1 = path2;
         path2 = tp;
         tp = nodeDistance.ltail;
         nodeDistance.ltail = nodeDistance.rtail;
         nodeDistance.rtail = tp;
      }
      
      nodeDistance.ltag = path1.getItem(level - 1).getTagName();
      nodeDistance.rtag = path2.getItem(level - 1).getTagName();
      // A truncated path that resolves to no node in the level list yields -1; posl and posr name
      // the side after any swap.
      if (index1 == -1)
         throw new IllegalStateException("posl"); ////$NON-NLS-1$
      if (index2 == -1)
         throw new IllegalStateException("posr"); ////$NON-NLS-1$
      if (index1 != index2)
      {
         // distPlus counts rtag nodes in (index1, index2], and distMinus counts ltag nodes in
         // [index1, index2), so each is at least 1. With level tags [div, p, span, p], index1 1
         // and index2 3, both tags are p and both counts are 1. Had node1 been at 3, invert would
         // make both -1.
         int distPlus = 0;
         for (int i = index1 + 1; i <= index2; i++)
            if (StringUtils.equalsIgnoreCase(l.get(i).getTagName(), nodeDistance.rtag))
               distPlus++;
         int distMinus = 0;
         for (int i = index2 - 1; i >= index1; i--)
            if (StringUtils.equalsIgnoreCase(l.get(i).getTagName(), nodeDistance.ltag))
               distMinus++;
         nodeDistance.l2rdist = distPlus;
         nodeDistance.r2ldist = distMinus;
         if (invert)
            nodeDistance.invert();
      } else
      {
         // Both nodes share the level ancestor and differ only in tails; the tags are still set,
         // so the result is not a null distance.
         nodeDistance.l2rdist = 0;
         nodeDistance.r2ldist = 0;
      }

      return nodeDistance;
   }

   public static IDomNode sub(IDomNode rootNode, IDomNode startNode, NodeDistance distance)
   {
      if (distance.isNull())
         return startNode;
      // Cloned so that inverting leaves the caller's distance unchanged; the inverse climbs the
      // target tail, steps back by -r2ldist and descends the start tail.
      distance = distance.clone();
      distance.invert();
      return add(rootNode, startNode, distance);
   }

   /**
    * Swaps tags and tails and negates the counts crosswise; calling it twice restores the original
    * values.
    */
   public void invert()
   {
      String tg = ltag;
      ltag = rtag;
      rtag = tg;
      int r = l2rdist;
      l2rdist = -r2ldist;
      r2ldist = -r;
      NodePath rt = ltail;
      ltail = rtail;
      rtail = rt;
   }

   public static IDomNode add(IDomNode rootNode, IDomNode startNode, NodeDistance distance)
   {
      if (startNode == null)
         return null;

      if (distance.isNull())
         return startNode;

      IDomNode n = startNode;
      // One parent per rtail element; a start that is too shallow stops at null.
      if (distance.getRtail() != null)
      {
         int len = distance.getRtail().length();
         while (len > 0 && n != null)
         {
            n = n.getDomParentNode();
            len--;
         }
      }
      
      NodePath np = new NodePath(rootNode, n);
      IDomNode[] nodes = NodeUtils.getNodesOfLevel(rootNode, np.length(), true);
      List<IDomNode> l = Arrays.asList(nodes);
      int index = l.indexOf(n);
      // The start's level ancestor must appear in the root's level list.
      if (index == -1)
         throw new IllegalStateException("invalid node position"); ////$NON-NLS-1$

      if (distance.l2rdist != 0)
      {
         int k = 0;
         // Steps one node at a time in the direction of the sign. Only rtag nodes advance k, and
         // any other node leaves n null, so running off either end yields null. For tags [div, p,
         // span, p], start index 1, l2rdist 1 and rtag p: index 2 is span, index 3 is p, k reaches
         // 1, and n is that p.
         for (int i = index + ((distance.l2rdist > 0) ? 1 : -1); i >= 0 && i < l.size(); i = i
                  + ((distance.l2rdist > 0) ? 1 : -1))
         {
            n = l.get(i);
            if (StringUtils.equalsIgnoreCase(n.getTagName(), distance.rtag))
            {
               k = k + ((distance.l2rdist > 0) ? 1 : -1);
               if (k == distance.l2rdist)
                  break;
            } else
               n = null;
         }
         if (k != distance.l2rdist)
            n = null;
      }
      
      // Takes the first node matching ltail below the reached node.
      if (n != null && distance.getLtail() != null)
         n = NodeSelector.getFirstNode(n, distance.getLtail());
      
      return n;
   }

   private boolean isNull()
   {
      return ltag == null && rtag == null && ltail == null && rtail == null && l2rdist == 0 && r2ldist == 0;
   }

   public void setLtag(String ltag)
   {
      this.ltag = ltag;
   }

   public void setRtag(String rtag)
   {
      this.rtag = rtag;
   }

   public void setL2rdist(int ltor)
   {
      this.l2rdist = ltor;
   }

   public void setR2ldist(int rtol)
   {
      this.r2ldist = rtol;
   }

   public void setLtail(NodePath ltail)
   {
      this.ltail = ltail;
   }

   public void setRtail(NodePath rtail)
   {
      this.rtail = rtail;
   }

   @Override
   public String toString()
   {
      return ZiggyToStringBuilder.reflectionToString(this);
   }

   @Override
   public boolean equals(Object obj)
   {
      if (obj == null || !(obj instanceof NodeDistance))
         return false;
      NodeDistance nd = (NodeDistance) obj;
      // Tags are not compared, so distances that differ only in ltag or rtag are equal.
      return NodePath.isEquals(nd.ltail, ltail) && NodePath.isEquals(nd.rtail, rtail) && nd.l2rdist == l2rdist
               && nd.r2ldist == r2ldist;
   }

   @Override
   public NodeDistance clone()
   {
      NodeDistance c = new NodeDistance();
      c.l2rdist = l2rdist;
      c.r2ldist = r2ldist;
      c.ltag = ltag;
      c.rtag = rtag;
      // The tails are cloned; the tag strings are shared, since strings are immutable.
      c.ltail = ltail == null ? null : ltail.clone();
      c.rtail = rtail == null ? null : rtail.clone();
      return c;
   }

   /**
    * Emits Java statements that rebuild this object through its setters, recreating the tails from
    * print(NodePath.PRINT_PATH). Returns null for any context other than DevJavaLangContext.
    */
   public String generate(IDevSupportContext context)
   {
      if (context instanceof DevJavaLangContext)
      {
         DevJavaLangContext jctx = (DevJavaLangContext) context;
         StringBuilder b = new StringBuilder();
         String var = jctx.getVar(this);
         
         b.append(jctx.indent() + "NodeDistance " + var + " = new NodeDistance();\n");
         b.append(jctx.indent() + var + ".setLtag(\"" + getLtag() + "\");\n");
         b.append(jctx.indent() + var + ".setRtag(\"" + getRtag() + "\");\n");
         b.append(jctx.indent() + var + ".setL2rdist(" + getL2rdist() + ");\n");
         b.append(jctx.indent() + var + ".setR2ldist(" + getR2ldist() + ");\n");
         if (getLtail() != null)
            b.append(jctx.indent() + var + ".setLtail(new NodePath(\"" + jctx.escapeJava(getLtail().print(NodePath.PRINT_PATH))
                     + "\"));\n");
         if (getRtail() != null)
            b.append(jctx.indent() + var + ".setRtail(new NodePath(\"" + jctx.escapeJava(getRtail().print(NodePath.PRINT_PATH))
                     + "\"));\n");
         return b.toString();
      }
      return null;
   }
}
