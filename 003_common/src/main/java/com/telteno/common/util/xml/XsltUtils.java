package com.telteno.common.util.xml;

import java.nio.charset.Charset;
import java.util.Objects;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

/**
 * Utility methods for using XSLT.
 */
public abstract class XsltUtils {
  
  /**
   * Creates a transformer using the given XSL stylesheet.
   * @param styleSheet XSL stylesheet.
   * @return configured transformer
   */
  public static Transformer createTransformer(Source styleSheet) {
    // -1 means no indentation.
    return createTransformer(styleSheet, -1);
  }
  
  /**
   * Creates a transformer using the given XSL stylesheet.
   * @param styleSheet XSL stylesheet
   * @param indentation if negative, then no indentation is used, other values specify the number of spaces
   * @return configured transformer
   */
  public static Transformer createTransformer(Source styleSheet, int indentation) {
    return createTransformer(styleSheet, Charset.forName("UTF-8"), indentation);
  }

  /**
   * Creates a transformer using the given XSL stylesheet.
   * @param styleSheet XSL stylesheet
   * @param charset output file encoding
   * @param indentation if negative, then no indentation is used, other values specify the number of spaces
   * @return configured transformer
   */
  public static Transformer createTransformer(Source styleSheet, Charset charset, int indentation) {
    Objects.requireNonNull(charset); // we use it below, so it must not be null.
    try {
      final TransformerFactory transformerFactory = TransformerFactory.newInstance();
      if (indentation >= 0) {
        try {
          // This is set on the factory before the transformer is created, since it only affects
          // transformers created afterwards.
          transformerFactory.setAttribute("indent-number", indentation);
        } catch (IllegalArgumentException ex) {
          // Transformer does not support indentation, just ignore this for now and fall back to default
          // which is to not do any indentation.
        }
      }
      final Transformer transformer;
      // A null stylesheet gives an identity transformer, which copies the source unchanged. This
      // is how a DOM gets serialized.
      if (styleSheet != null) {
        transformer = transformerFactory.newTransformer(styleSheet);
      } else {
        transformer = transformerFactory.newTransformer();
      }
      
      if (indentation >= 0) {
        try {
          // Attempt to enabled two known mechanisms for indenting the output file
          transformer.setOutputProperty(OutputKeys.INDENT, "yes");
          // INDENT is already set at this point. If only this property is rejected, indentation
          // stays on with the processor's default amount.
          transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", Integer.toString(indentation));
        } catch (IllegalArgumentException ex) {
          // Configuration property not supported by the transformer, just ignore this
          // for now and fall back to the default which is to not do any indentations.
        }
      }

      // The encoding is set unconditionally, even when indentation was rejected. Whatever writes
      // the result bytes must use the same charset.
      transformer.setOutputProperty(OutputKeys.ENCODING, charset.name());
      return transformer;
    } catch (TransformerConfigurationException ex) {
      // A stylesheet that fails to compile surfaces here as an unchecked exception.
      throw new RuntimeException(ex);
    }
  }

}
