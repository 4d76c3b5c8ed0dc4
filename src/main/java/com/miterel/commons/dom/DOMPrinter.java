/*
 * Serializes a DOM node by running a JAXP identity transformer from a DOMSource into a writer that
 * wraps the caller's stream. A new factory and transformer are made on every call, so an instance
 * keeps only the margin between calls.
 */
package com.miterel.commons.dom;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes a node as markup, each nesting level indented by the margin, in the platform default
 * charset and without an XML declaration.
 */
public class DOMPrinter {
	/**
	 * Only the length of this string is used, as the number of spaces per level; its characters
	 * are never written.
	 */
	private String margin;

	/**
	 * The margin must be non-null by the time print runs, because print reads its length.
	 */
	public DOMPrinter(String margin) {
		this.margin = margin;
	}

	public void print(Node node, OutputStream out) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Apache Xalan extension property for the indent width, for example a margin of three
			// spaces gives 3.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
					Integer.toString(margin.length()));
			OutputStreamWriter writer = new OutputStreamWriter(out, Charset.defaultCharset());
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			// Flushed but not closed, so the caller's stream stays open and remains the caller's
			// to close.
			writer.flush();
		} catch (TransformerException | IOException e) {
			// Both checked failures are rethrown unchecked, so print declares no exceptions.
			throw new IllegalStateException(e);
		}
	}
}
