package com.telteno.common.util.xml;

import com.telteno.common.lang.AssertionUtils;

import java.io.BufferedWriter;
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
 * Utility to serialize a DOM structure into an {@link OutputStream}.
 */
public final class DomSerializer {

  /* Root node of a structure to serialize. */
  private final Node root;

  /* Indentation to use while serializing. -1 means that no indentation is used. */
  private final int indentation;

  /**
   * Creates a instance of serializer to serialize the tree structure with the given <code>root</code> node with
   * no indentation.
   * 
   * @param root root node of a tree to serialize
   */
  public DomSerializer(final Node root) {
    this(root, -1);
  }

  /**
   * Creates a instance of serializer to serialize the tree structure with the given <code>root</code> node and the
   * given indentation.
   * 
   * @param root root node of a tree to serialize
   * @param indentation indentation to use while serializing. -1 means that no indentation is used.
   */
  public DomSerializer(final Node root, final int indentation) {
    this.root = root;
    this.indentation = indentation;
  }

  /**
   * Serializes the tree with the {@link #DomSerializer(Node) given} root node into the given output
   * <code>stream</code> using the UTF8 charset.
   * 
   * @param stream output stream to serialize DOM structure into.
   */
  public void serialize(final OutputStream stream) throws IOException {
    serialize(stream, Charset.forName("UTF-8"));
  }

  /**
   * Serializes the tree with the {@link #DomSerializer(Node) given} root node into the given output
   * <code>stream</code> using the given <code>charset</code>.
   * 
   * @param stream output stream to serialize DOM structure into.
   * @param charset charset to use while serializing
   */
  public void serialize(final OutputStream stream, final Charset charset) throws IOException {
    AssertionUtils.checkParamIsNotNull(stream);
    AssertionUtils.checkParamIsNotNull(charset);
    try {
      final TransformerFactory transformerFactory = TransformerFactory.newInstance();
      // -1 is the sentinel for no indentation; any other value, including 0, turns indenting on.
      if (indentation != -1) {
        try {
          // Factory-level indent setting understood by some transformer implementations; others
          // reject it, which is tolerated.
          transformerFactory.setAttribute("indent-number", indentation);
        } catch (IllegalArgumentException ex) {
          // attribute not supported by this transformer factory
        }
      }
      final Transformer transformer = transformerFactory.newTransformer();
      if (indentation != -1) {
        try {
          transformer.setOutputProperty(OutputKeys.INDENT, "yes");
          // Indent width for Xalan-based transformers; without it "yes" alone may indent by zero
          // spaces.
          transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount",
              Integer.toString(indentation));
        } catch (IllegalArgumentException ex) {
          // ignore (indentation not supported)
        }
      }
      // The declared encoding must match the writer's charset or the XML declaration would
      // misstate the bytes.
      transformer.setOutputProperty(OutputKeys.ENCODING, charset.name());
      // The writer wrapping the caller's stream is not closed or flushed here, so flushing relies
      // on the transformer writing through.
      transformer.transform(new DOMSource(root), new StreamResult(new BufferedWriter(
          new OutputStreamWriter(stream, charset))));
    } catch (TransformerException ex) {
      // I/O errors raised while writing to the stream are passed on unwrapped
      if (ex.getCause() instanceof IOException) {
        // I/O errors are passed on unwrapped so callers handle them as IOException; other
        // transform failures become unchecked.
        throw (IOException) ex.getCause();
      }
      throw new RuntimeException(ex);
    }
  }

}
