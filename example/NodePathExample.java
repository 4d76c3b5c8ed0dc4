/*
 * Parses the path given as the second argument and stops early if it is invalid, so the file is
 * only read for a usable path. Both arguments are required. The page is then parsed once and
 * frozen into a snapshot, and the title lookup and the selection both read that snapshot.
 */
import com.miterel.browser.dom.StaticDocumentFactory;
import com.ralsalix.platform.browser.dom.DOMUtils;
import com.ralsalix.platform.browser.dom.IDomNode;
import com.ralsalix.platform.browser.nodepath.NodePath;
import com.ralsalix.platform.browser.nodepath.NodeSelector;
import com.ralsalix.platform.browser.stub.W3CDomNode;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * Usage: NodePathExample FILE PATH. Prints the page's title, then each node that the path selects
 * in a snapshot of the page, with its own path and its text.
 */
public class NodePathExample
{
   public static void main(String[] args) throws Exception
   {
      NodePath path = new NodePath(args[1]);
      // On a parse failure the message is printed with the zero-based character offset where
      // parsing stopped.
      if (!path.isValid())
      {
         System.out.println(path.getException().getMessage() + " at " + path.getException().getPos());
         return;
      }
      // The first argument is the HTML file; the snapshot is built before any query.
      IDomNode document = StaticDocumentFactory.createStatic(W3CDomNode.parse(new File(args[0])));
      System.out.println("title: " + StringUtils.trim(DOMUtils.getDocumentTitle(document)));
      // Every match is printed with the path NodeSelector writes for it, a path that selects that
      // node back.
      for (IDomNode node : NodeSelector.getNode(document, path))
         System.out.println(NodeSelector.getNodePath(node) + "   text: " + StringUtils.trim(node.getDomNodeText()));
   }
}
